package android.databinding;

/**
 * The binding component the data-binding compiler would generate: empty, since the app has no
 * instance binding adapters.
 */
public interface DataBindingComponent {
}
