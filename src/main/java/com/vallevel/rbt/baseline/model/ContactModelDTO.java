/*
 * Serializable contact record with plain getters and setters, where hashing and equality depend
 * only on the id and mobile number, never on name, photo, play rule or selection state.
 */
package com.vallevel.rbt.baseline.model;

import java.io.Serializable;

public class ContactModelDTO implements Serializable {
    public String id;

    public String mobileNumber;

    public String name;

    public String photoURI;

    public String playRuleId;

    public boolean isSelected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoURI() {
        return photoURI;
    }

    public void setPhotoURI(String photoURI) {
        this.photoURI = photoURI;
    }

    public String getPlayRuleId() {
        return playRuleId;
    }

    public void setPlayRuleId(String playRuleId) {
        this.playRuleId = playRuleId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // The hash uses only mobileNumber; since equals also requires equal mobile numbers, equal
        // contacts always hash alike, while contacts sharing a number but differing in id land in
        // the same bucket and are told apart by equals.
        result = prime * result + ((mobileNumber == null) ? 0 : mobileNumber.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of any subclass never equals a ContactModelDTO.
        if (ContactModelDTO.class != obj.getClass())
            return false;
        ContactModelDTO other = (ContactModelDTO) obj;
        // Two null ids count as equal; because isSelected is ignored, toggling selection keeps a
        // contact findable in a hash set or map.
        if (id == null ? other.id != null : !id.equals(other.id))
            return false;
        if (mobileNumber == null)
        {
            if (other.mobileNumber != null)
                return false;
        }
        else if (!mobileNumber.equals(other.mobileNumber))
            return false;
        return true;
    }
}
