/*
 * Five int tables, indexed by AppSnackBar.Type ordinal, give each type a small case number for a
 * switch. Tables 0 and 1 map CUSTOM to 1 and SUCCESS to 2, tables 2 and 4 reverse that, and table
 * 3 maps only CUSTOM to 1. Any ordinal not set stays 0.
 */
package app.ui.preview;

import com.vallevel.rbt.baseline.widget.AppSnackBar;

/**
 * Ordinal lookup tables for switches over {@link AppSnackBar.Type}.
 */

public final class SnackBarTypeMapping {
    /**
     * This table is allocated in its declaration, which runs before the static block, so the block
     * can fill it in without creating it.
     */
    public static final int[] $EnumSwitchMapping$0 = new int[AppSnackBar.Type.values().length];
    public static final int[] $EnumSwitchMapping$1;
    public static final int[] $EnumSwitchMapping$2;
    public static final int[] $EnumSwitchMapping$3;
    public static final int[] $EnumSwitchMapping$4;

    static {
        $EnumSwitchMapping$0[AppSnackBar.Type.CUSTOM.ordinal()] = 1;
        $EnumSwitchMapping$0[AppSnackBar.Type.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$1 = new int[AppSnackBar.Type.values().length];
        $EnumSwitchMapping$1[AppSnackBar.Type.CUSTOM.ordinal()] = 1;
        $EnumSwitchMapping$1[AppSnackBar.Type.SUCCESS.ordinal()] = 2;
        $EnumSwitchMapping$2 = new int[AppSnackBar.Type.values().length];
        $EnumSwitchMapping$2[AppSnackBar.Type.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$2[AppSnackBar.Type.CUSTOM.ordinal()] = 2;
        $EnumSwitchMapping$3 = new int[AppSnackBar.Type.values().length];
        $EnumSwitchMapping$3[AppSnackBar.Type.CUSTOM.ordinal()] = 1;
        $EnumSwitchMapping$4 = new int[AppSnackBar.Type.values().length];
        $EnumSwitchMapping$4[AppSnackBar.Type.SUCCESS.ordinal()] = 1;
        $EnumSwitchMapping$4[AppSnackBar.Type.CUSTOM.ordinal()] = 2;
    }
}
