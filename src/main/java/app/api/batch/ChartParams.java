/*
 * Holds chart query settings that the constructor copies field by field from a mutable
 * ChartParamsBuilder.
 */
package app.api.batch;

import java.util.List;

public class ChartParams {

    public int maxCount;

    public int offset;

    public int imageWidth;

    public List<String> chartLanguages;

    public String userLanguage;

    /**
     * The builder's list reference is assigned, not copied, so later changes to that list show up
     * here.
     */
    public ChartParams(ChartParamsBuilder chartParamsBuilder) {
        this.maxCount = chartParamsBuilder.maxCount;
        this.offset = chartParamsBuilder.offset;
        this.imageWidth = chartParamsBuilder.imageWidth;
        this.chartLanguages = chartParamsBuilder.chartLanguages;
        this.userLanguage = chartParamsBuilder.userLanguage;
    }

    public static class ChartParamsBuilder{
        public int maxCount;
        public int offset;
        public int imageWidth;
        public List<String> chartLanguages;
        public String userLanguage;
    }
}
