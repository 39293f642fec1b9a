/*
 * Serializable row model holding a type code, id, title, a parent object and a list of child
 * items. A null parent is replaced by an empty RingBackToneDTO at construction, and getItems
 * creates the list on demand, so addItem never meets a null list even after setItems(null).
 */
package com.vallevel.rbt.baseline.model;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SimpleAdapterItem implements Serializable {
    public String id;
    public String title;
    public Object parent;
    public List<Object> items;
    public int itemType;

    public SimpleAdapterItem(int type,String id, String title, Object parent) {
        this.itemType = type;
        this.id = id;
        this.title = title;
        // Substituting a blank RingBackToneDTO means getParent never returns null for a freshly
        // built item; only a later setParent(null) can store null.
        this.parent = parent == null ? new RingBackToneDTO() : parent;
        this.items = new ArrayList<Object>();
    }

    public SimpleAdapterItem(int type,String id, String title, Object parent, List<Object> items) {
        this.itemType = type;
        this.id = id;
        this.title = title;
        this.parent = parent == null ? new RingBackToneDTO() : parent;
        // The caller's list is kept as is and may be null; itemCount then reports 0 and getItems
        // replaces it with an empty list.
        this.items = items;
    }

    public void addItem(RingBackToneDTO item) {
        getItems().add(item);
    }

    public int itemCount() {
        return items == null ? 0 : items.size();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(RingBackToneDTO parent) {
        this.parent = parent;
    }

    public List<Object> getItems() {
        if (this.items == null) {
            this.items = new ArrayList<Object>();
        }
        return items;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
