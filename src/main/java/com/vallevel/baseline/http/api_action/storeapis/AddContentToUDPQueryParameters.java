/*
 * Serializable request parameters holding an id, an EMode type and a Subtype, built through the
 * nested Builder whose public fields are copied once into a new instance.
 */
package com.vallevel.baseline.http.api_action.storeapis;

import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;

import java.io.Serializable;

public class AddContentToUDPQueryParameters implements Serializable {

    public String id;
    public EMode type;
    public Subtype subtype;


    /**
     * Copies the builder's three fields at this moment; later changes to the builder do not reach
     * the built object, and unset builder fields arrive as null.
     */
    public AddContentToUDPQueryParameters(Builder builder) {
        this.id = builder.id;
        this.subtype = builder.subtype;
        this.type = builder.type;
    }

    public String getId() {
        return id;
    }

    public Subtype getSubtype() {
        return subtype;
    }

    public EMode getType() {
        return type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubtype(Subtype subtype) {
        this.subtype = subtype;
    }

    public void setType(EMode type) {
        this.type = type;
    }

    public static class Builder{
        public Subtype subtype;
        public EMode type;
        public String id;

        public AddContentToUDPQueryParameters build(){
            return new AddContentToUDPQueryParameters(this);
        }
    }

}
