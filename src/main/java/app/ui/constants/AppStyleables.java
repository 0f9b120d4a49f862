/*
 * Gives each custom view's styleable attribute array from the generated R class a shorter holder.
 * Each field refers to the same array object as its R.styleable counterpart, so these arrays must
 * not be written to.
 */
package app.ui.constants;

import com.lanlaza.app.singplay.R;

/**
 * Attribute arrays of the custom views, declared in res/values/attrs.xml; the views read them by
 * index, in the order given there.
 */
public final class AppStyleables {
    /**
     * The values are set when the class loads, so they always match the R class built with the
     * app.
     */
    public static final int[] AlignableTextView = R.styleable.AlignableTextView;
    public static final int[] AspectFitImageView = R.styleable.AspectFitImageView;
    public static final int[] AspectFitLayout = R.styleable.AspectFitLayout;
    public static final int[] BlurImageView = R.styleable.BlurImageView;
    public static final int[] CircleImageView = R.styleable.CircleImageView;
    public static final int[] ColorMaskImageView = R.styleable.ColorMaskImageView;
    public static final int[] CoverFrameLayout = R.styleable.CoverFrameLayout;
    public static final int[] DiscImageView = R.styleable.DiscImageView;
    public static final int[] DiscView = R.styleable.DiscView;
    public static final int[] FastScroller = R.styleable.FastScroller;
    public static final int[] KaraokeSeekBar = R.styleable.KaraokeSeekBar;
    public static final int[] RangeSeekBar = R.styleable.RangeSeekBar;
    public static final int[] SquareImageView = R.styleable.SquareImageView;
}
