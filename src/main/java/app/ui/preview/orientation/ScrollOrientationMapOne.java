/*
 * Holds three lookup tables from a StackLayoutManager.ScrollOrientation ordinal to a small case
 * number, filled once in the static block. Each array has one slot per orientation, so indexing by
 * ordinal() stays in range, and orientations not assigned keep Java's default 0.
 */
package app.ui.preview.orientation;

import com.vallevel.rbt.baseline.widget.cardswiper.StackLayoutManager;

public final class ScrollOrientationMapOne {
    /**
     * Created in its declaration, which runs before the static block, so it already exists when
     * the block writes to it.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[StackLayoutManager.ScrollOrientation.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;

    static {
        // Only the two horizontal orientations are set: left-to-right is 1, right-to-left 2, and
        // the vertical ones read 0.
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 1;
        $EnumSwitchMapping$0[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 2;
        // This table and the next give the four listed orientations right-to-left 1, left-to-right
        // 2, bottom-to-top 3, top-to-bottom 4.
        $EnumSwitchMapping$1 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$1[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
        $EnumSwitchMapping$2 = new int[StackLayoutManager.ScrollOrientation.values().length];
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.RIGHT_TO_LEFT.ordinal()] = 1;
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.LEFT_TO_RIGHT.ordinal()] = 2;
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.BOTTOM_TO_TOP.ordinal()] = 3;
        $EnumSwitchMapping$2[StackLayoutManager.ScrollOrientation.TOP_TO_BOTTOM.ordinal()] = 4;
    }
}
