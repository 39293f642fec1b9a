package app.pricing;

/**
 * Display choices for PricingDisplay. PricingDisplay is built with null for the defaults and
 * reads none yet.
 */
public class PricingDisplayOptions {
}
