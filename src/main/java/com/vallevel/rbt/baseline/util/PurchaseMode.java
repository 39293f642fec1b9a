/*
 * Tells apart the two payment routes a purchase can take.
 */
package com.vallevel.rbt.baseline.util;

/**
 * Purchase type.
 */

public enum PurchaseMode
{
    PAY_TM,
    OPERATOR
}
