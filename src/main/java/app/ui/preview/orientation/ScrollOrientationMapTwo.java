/*
 * Holds five lookup tables from a StackLayoutManager.ScrollOrientation ordinal to 1 or 2, filled
 * once in the static block and alternating between horizontal and vertical pairs. Each array has
 * one slot per orientation, and an orientation a table does not set reads 0.
 */
package app.ui.preview.orientation;

import com.vallevel.rbt.baseline.widget.cardswiper.StackLayoutManager;

public final class ScrollOrientationMapTwo {
    public static final int[] $EnumSwitchMapping$0 = new int[StackLayoutManager.ScrollOrientation.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        // The horizontal tables, $EnumSwitchMapping$0, $EnumSwitchMapping$2 and
        // $EnumSwitchMapping$4, give right-to-left 1 and left-to-right 2, so vertical orientations
        // read 0 in them.
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[StackLayoutManager.ScrollOrientation.values().length];
        // The vertical tables, $EnumSwitchMapping$1 and $EnumSwitchMapping$3, give bottom-to-top 1
        // and top-to-bottom 2, so horizontal orientations read 0 in them.
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 1;
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$3[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 1;
        $EnumSwitchMapping$3[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 2;
        $EnumSwitchMapping$4 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$4[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$4[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
    }
}
