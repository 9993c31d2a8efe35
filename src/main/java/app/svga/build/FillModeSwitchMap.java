/*
 * Maps each FillMode constant's ordinal to a fixed number, Backward 1, Forward 2, Clear 3; the
 * array is sized from values(), and any constant not assigned here reads 0, the int array default.
 */
package app.svga.build;

import com.opensource.svgaplayer.SVGAImageView;

public final class FillModeSwitchMap {
    public static final int[] $SwitchMap$com$opensource$svgaplayer$SVGAImageView$FillMode = new int[SVGAImageView.FillMode.values().length];

    static {
        $SwitchMap$com$opensource$svgaplayer$SVGAImageView$FillMode[SVGAImageView.FillMode.Backward.ordinal()] = 1;
        $SwitchMap$com$opensource$svgaplayer$SVGAImageView$FillMode[SVGAImageView.FillMode.Forward.ordinal()] = 2;
        $SwitchMap$com$opensource$svgaplayer$SVGAImageView$FillMode[SVGAImageView.FillMode.Clear.ordinal()] = 3;
    }
}
