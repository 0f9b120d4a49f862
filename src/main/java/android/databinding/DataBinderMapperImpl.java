package android.databinding;

/**
 * The app-level mapper the data-binding compiler would generate; DataBindingUtil loads it by this
 * name and asks it for the bindings of the app's layouts.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lanlaza.app.singplay.DataBinderMapperImpl());
    }
}
