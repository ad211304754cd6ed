/*
 * Job entry holding a title and a link, filled from JSON. Each setter returns this so calls can be
 * chained.
 */
package com.alverio.ictusocial.vieclam;

public class Work {
    private String title, link;

    public String getTitle() {
        return title;
    }

    public Work setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getLink() {
        return link;
    }

    public Work setLink(String link) {
        this.link = link;
        return this;
    }
}
