/*
 * Holds a department's name, id, owning faculty id and description as a plain data object. The
 * no-argument constructor and the khoa_id annotation let Gson build it from JSON whose faculty key
 * is khoa_id. Setters return the object so calls can be chained, and toString prints all four
 * fields.
 */
package com.alverio.ictusocial.teacher.old;

import com.google.gson.annotations.SerializedName;

public class BoMon {
    private String name;
    private String id;
    /**
     * Without this annotation, Gson would look for a JSON key named khoaId.
     */
    @SerializedName("khoa_id")
    private String khoaId;
    private String decription;

    public BoMon() {
    }

    public BoMon(String name, String id, String khoaId, String decription) {
        this.name = name;
        this.id = id;
        this.khoaId = khoaId;
        this.decription = decription;
    }

    public String getName() {
        return name;
    }

    public BoMon setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public BoMon setId(String id) {
        this.id = id;
        return this;
    }

    public String getKhoaId() {
        return khoaId;
    }

    public BoMon setKhoaId(String khoaId) {
        this.khoaId = khoaId;
        return this;
    }

    public String getDecription() {
        return decription;
    }

    public BoMon setDecription(String decription) {
        this.decription = decription;
        return this;
    }

    @Override
    public String toString() {
        return "BoMon{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", khoaId='" + khoaId + '\'' +
                ", decription='" + decription + '\'' +
                '}';
    }
}
