/*
 * Key/value pair shown as one row of a film's details, filled by Gson from item_description.
 */
package com.alverio.ictusocial.service.filmbeta;

public class ItemDesctiption {
    public String key;
    public String value;

    public ItemDesctiption(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
