package com.vallevel.baseline.http.api_action.catalogapis;

import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.List;

public class DynamicChartQueryParameters {
    private final int offset;
    private final int max;
    private final int dynamicContentSize;
    private final int imageWidth;
    private final boolean showDynamicContent;
    private final APIRequestParameters.EMode type;
    private final String displayLanguage;
    private final List<String> chartLanguages;

    private DynamicChartQueryParameters(Builder builder) {
        offset = builder.offset;
        max = builder.maxCount;
        dynamicContentSize = builder.itemCount;
        imageWidth = builder.imageWidth;
        showDynamicContent = builder.showContent;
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

    public int getDynamicContentSize() {
        return dynamicContentSize;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public boolean isShowDynamicContent() {
        return showDynamicContent;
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

    public static class Builder {
        public int offset;
        public int maxCount;
        public int itemCount;
        public int imageWidth;
        public boolean showContent;
        public APIRequestParameters.EMode type;
        public String userLanguage;
        public List<String> chartLanguages;

        public DynamicChartQueryParameters build() {
            return new DynamicChartQueryParameters(this);
        }
    }
}
