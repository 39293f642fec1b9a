/*
 * Three pricing kinds; no JSON mapping or behaviour is attached here.
 */
package com.vallevel.baseline.http.api_action.dtos;

public enum PricingType {
    NORMAL,
    OFFER,
    UDS
}
