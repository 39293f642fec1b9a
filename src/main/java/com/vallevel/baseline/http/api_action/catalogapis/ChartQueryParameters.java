/*
 * Read-only query settings for a chart request, filled from a Builder whose public fields are set
 * directly. The constructor copies each builder field once, so changing the builder after build()
 * does not change an object already built.
 */
package com.vallevel.baseline.http.api_action.catalogapis;

import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.List;

public class ChartQueryParameters {
    private final int offset;
    private final int max;
    private final int itemCount;
    private final int imageWidth;
    private final boolean showContent;
    private final APIRequestParameters.EMode type;
    private final String displayLanguage;
    private final List<String> chartLanguages;

    /**
     * Two fields are renamed along the way: maxCount becomes max and userLanguage becomes
     * displayLanguage. The language list is stored as the same reference, so later edits to that
     * list are seen here.
     */
    protected ChartQueryParameters(Builder builder) {
        offset = builder.offset;
        max = builder.maxCount;
        itemCount = builder.itemCount;
        imageWidth = builder.imageWidth;
        showContent = builder.showContent;
        type = builder.type;
        displayLanguage = builder.userLanguage;
        chartLanguages = builder.chartLanguages;
    }

    public int getOffset() {
        return offset;
    }

    public int getMax() {
        return max;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public APIRequestParameters.EMode getType() {
        return type;
    }

    public String getDisplayLanguage() {
        return displayLanguage;
    }

    public List<String> getChartLanguages() {
        return chartLanguages;
    }

    /**
     * Only chartLanguages has a chaining setter, and the other fields are assigned directly.
     * Fields left unset stay 0, false or null.
     */
    public static class Builder {
        public int offset;
        public int maxCount;
        public int itemCount;
        public int imageWidth;
        public boolean showContent;
        public APIRequestParameters.EMode type;
        public String userLanguage;
        public List<String> chartLanguages;

        public Builder setChartLanguages(List<String> chartLanguages) {
            this.chartLanguages = chartLanguages;
            return this;
        }

        public ChartQueryParameters build() {
            return new ChartQueryParameters(this);
        }
    }
}
