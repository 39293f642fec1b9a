/*
 * Immutable parameters of a catalog search request, built from the public fields of the nested
 * Builder. The builder maps keyword to query, maxCount to max, languages to language and
 * categoryType to the search category.
 */
package com.vallevel.baseline.http.api_action.catalogapis;

import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.List;

public class SearchAPIRequestParameters {
    /**
     * How many items each category of a search result holds.
     */
    public static final int RESULT_SET_SIZE = 10;

    private final String query;
    private final int offset;
    private final int max;
    private final int imageWidth;
    private final List<String> language;
    private final APIRequestParameters.SearchCategoryType searchCategoryType;

    private SearchAPIRequestParameters(Builder builder) {
        query = builder.keyword;
        offset = builder.offset;
        max = builder.maxCount;
        imageWidth = builder.imageWidth;
        language = builder.languages;
        searchCategoryType = builder.categoryType;
    }

    /**
     * Static accessor for the same constant, so callers can read the page size without an
     * instance.
     */
    public static int getResultSetSizeForSearchAPI() {
        return RESULT_SET_SIZE;
    }

    public String getQuery() {
        return query;
    }

    public int getOffset() {
        return offset;
    }

    public int getMax() {
        return max;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public List<String> getLanguage() {
        return language;
    }

    public APIRequestParameters.SearchCategoryType getSearchCategoryType() {
        return searchCategoryType;
    }

    /**
     * No value is checked at build. An untouched Builder yields a null query, language list and
     * category, and zero offset, max and image width.
     */
    public static class Builder {
        public String keyword;
        public int offset;
        public int maxCount;
        public int imageWidth;
        public List<String> languages;
        public APIRequestParameters.SearchCategoryType categoryType;

        public SearchAPIRequestParameters build() {
            return new SearchAPIRequestParameters(this);
        }
    }
}
