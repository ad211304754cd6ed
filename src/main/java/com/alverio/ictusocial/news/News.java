package com.alverio.ictusocial.news;

/**
 * A school news item of a list, as parsed by Gson.
 */
public class News {
    /**
     * Gson fills these fields by name, and a field missing from the JSON stays null.
     */
    private String id, title, time;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getTime() {
        return time;
    }
}
