/*
 * Query values for a history request: an EMode type, an image width, a content flag and two int
 * counts named max and offset, set on the Builder; the class has no setters, though its fields
 * stay public.
 */
package com.vallevel.baseline.http.api_action.storeapis;

import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;

public class UserHistoryQueryParameters {

  public EMode type;
  public int imageWidth;
  public boolean showContent;
  public int max;
  public int offset;


    /**
     * Primitive builder fields left unset arrive as 0 or false, e.g. a builder with only max = 20
     * yields imageWidth 0, showContent false, offset 0 and a null type.
     */
    public UserHistoryQueryParameters(Builder builder) {
        this.type = builder.type;
        this.imageWidth = builder.imageWidth;
        this.showContent = builder.showContent;
        this.max = builder.max;
        this.offset = builder.offset;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getMax() {
        return max;
    }

    public int getOffset() {
        return offset;
    }

    public EMode getType() {
        return type;
    }

    public boolean isShowContent() {
        return showContent;
    }

    public static class Builder{
        public EMode type;
        public int imageWidth;
        public boolean showContent;
        public int max;
        public int offset;

        public UserHistoryQueryParameters build(){
            return new UserHistoryQueryParameters(this);
        }
    }


}
