package app.ui.constants;

/**
 * Same boxed Boolean as ENABLED, so both always hold true.
 */
public final class Flags {

    // Boxes zero; the result is not used.
    static {
        Integer.valueOf(0);
    }

    public static final Boolean ENABLED = true;
    public static final Boolean DEFAULT_ENABLED = ENABLED;
}
