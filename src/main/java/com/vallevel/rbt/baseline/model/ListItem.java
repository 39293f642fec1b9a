package com.vallevel.rbt.baseline.model;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A list of tones together with the chart, banner, recommendation or tone they belong to.
 * Items are the tones shown; bulk items are the whole list that pre-buy pages through.
 */
public class ListItem implements Serializable {

    public Object parent;
    public List<RingBackToneDTO> items;
    public List<RingBackToneDTO> bulkItems;

    public ListItem(Object parent) {
        this(parent, new ArrayList<RingBackToneDTO>());
    }

    public ListItem(Object parent, List<RingBackToneDTO> items) {
        this.parent = parent;
        this.items = items != null ? items : new ArrayList<RingBackToneDTO>();
    }

    public Object getParent() {
        return parent;
    }

    public List<RingBackToneDTO> getItems() {
        return items;
    }

    public void setItems(List<RingBackToneDTO> items) {
        this.items = items != null ? items : new ArrayList<RingBackToneDTO>();
    }

    public List<RingBackToneDTO> getBulkItems() {
        return bulkItems != null ? bulkItems : items;
    }

    public void setBulkItems(List<RingBackToneDTO> bulkItems) {
        this.bulkItems = bulkItems;
    }

    public List<RingBackToneDTO> getFilteredItems(APIRequestParameters.EMode mode) {
        List<RingBackToneDTO> filtered = new ArrayList<>();
        for (RingBackToneDTO item : items) {
            if (isOfMode(item, mode)) {
                filtered.add(item);
            }
        }
        return filtered;
    }

    /**
     * A tone that came without a type (one fetched alone, say) counts as a ringback.
     */
    public static boolean isOfMode(RingBackToneDTO item, APIRequestParameters.EMode mode) {
        if (item == null) {
            return false;
        }
        return item.getType() == null ? mode == APIRequestParameters.EMode.RINGBACK : mode.value().equals(item.getType());
    }

    /**
     * The playable tones of the bulk list, the list a pre-buy page is opened on.
     */
    public List<RingBackToneDTO> getBigItemList() {
        List<RingBackToneDTO> tones = new ArrayList<>();
        for (RingBackToneDTO item : getBulkItems()) {
            if (isOfMode(item, APIRequestParameters.EMode.RINGBACK)) {
                tones.add(item);
            }
        }
        return tones;
    }

    /**
     * Maps an adapter position to the index of the same tone in getBigItemList().
     */
    public int getBulkPosition(int position, RingBackToneDTO item) {
        List<RingBackToneDTO> tones = getBigItemList();
        for (int i = 0; i < tones.size(); i++) {
            RingBackToneDTO tone = tones.get(i);
            if (tone == item || (item != null && tone.getId() != null && tone.getId().equals(item.getId()))) {
                return i;
            }
        }
        return position;
    }

    /**
     * The display type of the list's tones, for parents that carry none themselves.
     */
    public String getOtherType() {
        for (RingBackToneDTO item : items) {
            if (item != null && item.getChildType() != null) {
                return item.getChildType();
            }
        }
        return null;
    }
}
