/*
 * Builds the same query settings through its own Builder and reads two base fields under dynamic
 * names: itemCount as the content size and showContent as the show flag.
 */
package com.vallevel.baseline.http.api_action.catalogapis;

public class DynamicChartQueryParameters extends ChartQueryParameters {

    private DynamicChartQueryParameters(Builder builder) {
        super(builder);
    }

    public int getDynamicContentSize() {
        return getItemCount();
    }

    public boolean isShowDynamicContent() {
        return isShowContent();
    }

    /**
     * Only this builder can create the subclass, because the constructor is private.
     */
    public static class Builder extends ChartQueryParameters.Builder {
        public DynamicChartQueryParameters build() {
            return new DynamicChartQueryParameters(this);
        }
    }
}
