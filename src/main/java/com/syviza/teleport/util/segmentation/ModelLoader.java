/*
 * Decrypts an encrypted model asset with AesDecryptor. It combines a caller-supplied signature, a
 * short string cut from the tail of another asset's text, and three strings fetched from
 * SecureEnvironment. The companion initializes SecureEnvironment with a Context, and
 * loadModelBytes reads values from it. Any exception raised while loading, checked ones included,
 * is rethrown unchanged through sneakyThrow.
 */
package com.syviza.teleport.util.segmentation;

import android.content.Context;
import android.content.res.AssetManager;

import com.syviza.teleport.util.crypto.AesDecryptor;
import com.u.securekeys.SecureEnvironment;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class ModelLoader {
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final void initSecureEnvironment(Context context) {
            Intrinsics.checkParameterIsNotNull(context, "context");
            SecureEnvironment.initialize(context);
        }
    }

    public final byte[] loadModelBytes(AssetManager assetManager, byte[] signature) {
        try {
            Intrinsics.checkParameterIsNotNull(assetManager, "assetManager");
            Intrinsics.checkParameterIsNotNull(signature, "signature");
            InputStream isWatermark = assetManager.open("watermark2.png");
            Charset charset = Charsets.UTF_8;
            // The whole watermark asset is decoded as UTF-8 text.
            Reader reader = new InputStreamReader(isWatermark, charset);
            BufferedReader bufferedReader = reader instanceof BufferedReader ? (BufferedReader) reader
                    : new BufferedReader(reader, 8192);
            String text;
            try {
                text = kotlin.io.TextStreamsKt.readText(bufferedReader);
            } catch (Exception readError) {
                // Close quietly so the read error is the one reported.
                try {
                    bufferedReader.close();
                } catch (Exception ignored) {
                }
                // The original read error is rethrown once the reader has been closed.
                throw readError;
            } catch (Throwable fatal) {
                bufferedReader.close();
                throw fatal;
            }
            bufferedReader.close();
            // Keeps the last 17 characters and drops the final one. For a 100-character text, this
            // leaves zero-based positions 83–98, which is 16 characters. A text shorter than 17
            // characters yields all but its last character.
            String strWatermark = StringsKt.dropLast(StringsKt.takeLast(text, 17), 1);
            InputStream inputStream = assetManager.open("graph.af");
            AesDecryptor aesDecryptor = AesDecryptor.INSTANCE;
            Intrinsics.checkExpressionValueIsNotNull(inputStream, "inputStream");
            String key = SecureEnvironment.getString("key1");
            Intrinsics.checkExpressionValueIsNotNull(key, "SecureEnvironment.getString(\"key1\")");
            String encoding = SecureEnvironment.getString("encoding");
            Intrinsics.checkExpressionValueIsNotNull(encoding, "SecureEnvironment.getString(\"encoding\")");
            String encodingType = SecureEnvironment.getString("encodingType");
            Intrinsics.checkExpressionValueIsNotNull(encodingType, "SecureEnvironment.getString(\"encodingType\")");
            // The argument order is the one decrypt expects: stream, key, signature, watermark
            // slice, encoding, encoding type.
            return aesDecryptor.decrypt(inputStream, key, signature, strWatermark, encoding, encodingType);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable propagates as is. The
        // declared return type lets callers write throw sneakyThrow(...).
        throw (T) thrown;
    }
}
