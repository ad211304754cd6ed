package com.alverio.ictusocial.support;

/**
 * A question of the FAQ with its HTML answer, as parsed by Gson.
 */
public class Question {
    /**
     * content is HTML. Gson fills both fields by name, so the names must match the server's keys.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
