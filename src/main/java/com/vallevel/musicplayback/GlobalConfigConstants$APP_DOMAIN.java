package com.vallevel.musicplayback;

/**
 * Enumerations
 * <p>
 * Enumeration class for APP DOMAIN types.
 */
public enum GlobalConfigConstants$APP_DOMAIN {
    /**
     * Three app domain types; ordinals follow this declaration order.
     */
    QA, STAG, PROD
}
