/*
 * Holds ten lookup tables, each mapping a StackLayoutManager.ScrollOrientation ordinal to a case
 * number, all filled once when the class is initialized. Each array is sized from values().length,
 * so any ordinal indexes inside it, and any orientation a table does not name reads 0. The tables
 * differ in which orientations they cover and in the number each one gets.
 */
package app.ui.preview.orientation;

import com.vallevel.rbt.baseline.widget.cardswiper.StackLayoutManager;

public final class ScrollOrientationMapThree {
    /**
     * Allocated in its declaration, before the static block writes to it; the other nine are
     * allocated inside the block just before their first write.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[StackLayoutManager.ScrollOrientation.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;
    public static final int[] $EnumSwitchMapping$5;
    public static final int[] $EnumSwitchMapping$6;
    public static final int[] $EnumSwitchMapping$7;
    public static final int[] $EnumSwitchMapping$8;
    public static final int[] $EnumSwitchMapping$9;

    static {
        // Full four-way table: right-to-left 1, left-to-right 2, bottom-to-top 3, top-to-bottom 4.
        // $EnumSwitchMapping$7, $EnumSwitchMapping$8 and $EnumSwitchMapping$9 repeat this exact
        // mapping.
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
        $EnumSwitchMapping$1 = new int[StackLayoutManager.ScrollOrientation.values().length];
        // Mixes axes: right-to-left 1 and bottom-to-top 2, so left-to-right and top-to-bottom both
        // read 0 here.
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[StackLayoutManager.ScrollOrientation.values().length];
        // Horizontal only, with right-to-left 1 and left-to-right 2; $EnumSwitchMapping$6 holds
        // the same values.
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[StackLayoutManager.ScrollOrientation.values().length];
        // Reverse order of the previous table: left-to-right 1, right-to-left 2, as in
        // $EnumSwitchMapping$5.
        $EnumSwitchMapping$3[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 1;
        $EnumSwitchMapping$3[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 2;
        $EnumSwitchMapping$4 = new int[StackLayoutManager.ScrollOrientation.values().length];
        // Vertical only, with top-to-bottom 1 and bottom-to-top 2; both horizontal orientations
        // read 0.
        $EnumSwitchMapping$4[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 1;
        $EnumSwitchMapping$4[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 2;
        $EnumSwitchMapping$5 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$5[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 1;
        $EnumSwitchMapping$5[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 2;
        $EnumSwitchMapping$6 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$6[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$6[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$7 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$7[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$7[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$7[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$7[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
        $EnumSwitchMapping$8 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$8[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$8[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$8[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$8[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
        $EnumSwitchMapping$9 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$9[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$9[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$9[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$9[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
    }
}
