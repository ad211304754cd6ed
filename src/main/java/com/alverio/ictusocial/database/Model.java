package com.alverio.ictusocial.database;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Base of the app's stored rows. Firebase's JSON mapper writes only the row's own fields: the local
 * row id and derived values stay out, and unknown fields are skipped when read back.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class Model extends com.activeandroid.Model {

    /**
     * The local row id is left out of the JSON. Firebase rows are matched by keyFirebase, never by
     * Id.
     */
    @JsonIgnore
    @Override
    public Long getId() {
        return super.getId();
    }
}
