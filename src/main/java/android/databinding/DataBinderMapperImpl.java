package android.databinding;

/**
 * Written in place of the data-binding compiler's output: DataBindingUtil loads this mapper, which
 * hands every layout to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Only the app's own mapper is added, so every layout lookup goes through it.
     */
    DataBinderMapperImpl() {
        addMapper(new com.syviza.teleport.DataBinderMapperImpl());
    }
}
