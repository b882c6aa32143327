/*
 * Stands in for the class that the data-binding compiler (not served here) generates:
 * DataBindingUtil makes one and asks it for the binding of each inflated layout. It hands over to
 * the app's mapper (com.raltalin.lamusica.DataBinderMapperImpl).
 */
package androidx.databinding;

public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.raltalin.lamusica.DataBinderMapperImpl());
    }
}
