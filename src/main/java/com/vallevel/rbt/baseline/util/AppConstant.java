/*
 * Holds app-wide layout sizes, phone number and OTP lengths, and enums for web view pages, player
 * states, dialog kinds, coach mark screens and pre-buy button actions. The numeric fields are
 * public static and not final, so any code can change them at runtime and every reader sees the
 * change.
 */
package com.vallevel.rbt.baseline.util;

public abstract class AppConstant
{
    public static int itemSpacing   = 10;
    public static int listSpacing   = 10;
    public static int columnCount   = 4;
    public static int imageSize     = 144;
    public static int thumbnailSize = 64;
    public static int iconSize      = 32;
    public static float scaleFactor = 2;
    public static int largeImageSize = 540;
    public static int mediumImageSize = 540;
    public static int smallImageSize = 144;
    public static int bannerWidthDivisor = 1;
    public static int minMsisdnLength = 8;
    public static int maxMsisdnLength = 12;
    public static int otpLength = 4;

    public enum WebViewType
    {
        ABOUT_US,
        TNC,
        KNOW_WHY,
        FAQ
    }

    /**
     * These constants are lower case, so their name() strings are lower case as well.
     */
    public enum PlayerStatus
    {
        loading,
        playing,
        stop
    }

    public enum DialogType
    {
        UPGRADE_DIALOG,
        NEW_USER_DIALOG,
        ACTIVE_DIALOG
    }

    public enum CoachMarkType
    {
        DISCOVER,
        STORE,
        AUDIO_SET
    }

    public enum PreBuyScreenButtonClick
    {
        ALL_CALLERS,
        SPL_CALLERS,
        SIGN_UP,
        SINGLE_CONTACT_DEL
    }
}
