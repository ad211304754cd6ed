/*
 * Holds a faculty's name, id and description as a plain data object; setters return the object
 * itself so calls can be chained, and the empty constructor allows creation before the fields are
 * known.
 */
package com.alverio.ictusocial.teacher.old;

public class Khoa {
    private String name;
    private String id;
    private String decription;

    public Khoa() {
    }

    public Khoa(String name, String id, String decription) {
        this.name = name;
        this.id = id;
        this.decription = decription;
    }

    public String getName() {
        return name;
    }

    public Khoa setName(String name) {
        this.name = name;
        return this;
    }

    public String getId() {
        return id;
    }

    public Khoa setId(String id) {
        this.id = id;
        return this;
    }

    public String getDecription() {
        return decription;
    }

    public Khoa setDecription(String decription) {
        this.decription = decription;
        return this;
    }
}
