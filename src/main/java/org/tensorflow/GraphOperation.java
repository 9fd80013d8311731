/*
 * Wraps a native operation handle that belongs to a Graph and reads its name, type, output data
 * types and output shapes through native calls. Each of these reads first takes a Graph.Reference
 * and closes it in a finally block, so the reference is released whether the native call returns
 * or throws. Equality checks that both operations share the same Graph instance and then compares
 * handle values.
 */
package org.tensorflow;

public final class GraphOperation
  extends AbstractOperation
{
  private final Graph graph;
  private final long handle;
  
  GraphOperation(Graph graph, long handle)
  {
    this.graph = graph;
    this.handle = handle;
  }
  
  private static native int dtype(long graphHandle, long opHandle, int outputIndex);
  
  private static native String name(long opHandle);
  
  private static native long[] shape(long graphHandle, long opHandle, int outputIndex);
  
  private static native String type(long opHandle);
  
  /**
   * Reuses outputIndex to hold the native data-type code, which DataType.fromC converts into a
   * DataType.
   */
  DataType b(int outputIndex)
  {
    Graph.Reference reference = this.graph.ref();
    try
    {
      outputIndex = dtype(reference.nativeHandle(), getHandle(), outputIndex);
      return DataType.fromC(outputIndex);
    }
    finally
    {
      reference.close();
    }
  }
  
  /**
   * Returns the operation's own handle whatever outputIndex is passed.
   */
  long c(int outputIndex)
  {
    return getHandle();
  }
  
  /**
   * Returns the dimensions from the native shape call for the given output, read while the graph
   * reference is held.
   */
  long[] d(int outputIndex)
  {
    Graph.Reference reference = this.graph.ref();
    try
    {
      long[] dims = shape(reference.nativeHandle(), getHandle(), outputIndex);
      return dims;
    }
    finally
    {
      reference.close();
    }
  }
  
  long getHandle()
  {
    return this.handle;
  }
  
  public boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    boolean fallback = false;
    boolean result = fallback;
    if ((other instanceof GraphOperation))
    {
      other = (GraphOperation)other;
      result = fallback;
      // Operations from different Graph instances are never equal, even when their handle values
      // match.
      if (this.graph == ((GraphOperation)other).graph)
      {
        Graph.Reference reference = this.graph.ref();
        try
        {
          long ownHandle = getHandle();
          long otherHandle = ((GraphOperation)other).getHandle();
          result = ownHandle == otherHandle;
        }
        finally
        {
          reference.close();
        }
      }
    }
    return result;
  }
  
  /**
   * Hashes only the handle, so operations that equals treats as equal always share a hash code.
   */
  public int hashCode()
  {
    return Long.valueOf(getHandle()).hashCode();
  }
  
  public String name()
  {
    Graph.Reference reference = this.graph.ref();
    try
    {
      String result = name(getHandle());
      return result;
    }
    finally
    {
      reference.close();
    }
  }
  
  public String type()
  {
    Graph.Reference reference = this.graph.ref();
    try
    {
      String result = type(getHandle());
      return result;
    }
    finally
    {
      reference.close();
    }
  }
}
