/*
 * Builds two tables that map nexEngine enum constants, by ordinal, to fixed case numbers, filled
 * once when the class is initialized. One covers FastPreviewOption with values 1 to 9 and the
 * other OverlayCommand with values 1 to 4; a constant not listed keeps 0.
 */
package app.collage.title;

import com.lanlaza.nexeditorsdk.nexEngine;

/**
 * Cache for enum switches
 */
public class EnumSwitchMaps {
    /**
     * Sized from values(), so every ordinal is a valid index; whatever ordinal brightness has, for
     * example, that slot holds 2.
     */
    public static final int[] fastPreviewOptionCases = new int[nexEngine.FastPreviewOption.values().length];
    public static final int[] overlayCommandCases;

    static {
        // Each assignment has its own try, so a constant missing at run time (NoSuchFieldError)
        // leaves only its slot at 0 and class initialization carries on.
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.brightness.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.contrast.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.saturation.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.adj_brightness.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.adj_contrast.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.adj_saturation.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.tintColor.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            fastPreviewOptionCases[nexEngine.FastPreviewOption.cts.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block, after the preview table is filled.
        overlayCommandCases = new int[nexEngine.OverlayCommand.values().length];
        try {
            overlayCommandCases[nexEngine.OverlayCommand.clear.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            overlayCommandCases[nexEngine.OverlayCommand.upload.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            overlayCommandCases[nexEngine.OverlayCommand.lock.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            overlayCommandCases[nexEngine.OverlayCommand.unlock.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
