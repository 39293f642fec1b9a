/*
 * Request parameters for a name and extra_info pair, filled by setting the Builder's public fields
 * and calling build, which copies both into a new instance.
 */
package com.vallevel.baseline.http.api_action.storeapis;

public class CreateUserDefinedPlaylistQueryParams {
   public String name;
   public String extra_info;

    public String getExtra_info() {
        return extra_info;
    }

    public String getName() {
        return name;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Unset builder fields come through as null, and the setters can still change either field
     * after construction.
     */
    public CreateUserDefinedPlaylistQueryParams(Builder builder){
        this.name = builder.name;
        this.extra_info = builder.extra_info;
    }

    public static class Builder{
        public String name;
        public String extra_info;

        public CreateUserDefinedPlaylistQueryParams build(){
            return new CreateUserDefinedPlaylistQueryParams(this);
        }
    }
}
