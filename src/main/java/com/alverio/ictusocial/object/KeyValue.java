package com.alverio.ictusocial.object;

/**
 * One choice of a server list (semester, exam session, exam number), as parsed by Gson.
 */
public class KeyValue {
    /**
     * Gson fills these fields by name, so the names must match the server's keys.
     */
    private String title;
    private String value;

    public String getTitle() {
        return title;
    }
}
