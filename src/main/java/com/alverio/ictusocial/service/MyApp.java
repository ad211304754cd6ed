/*
 * Holds one app entry with name, description, package name, icon URL and price, all as strings;
 * MyAppActivity parses a JSON list of these.
 */
package com.alverio.ictusocial.service;

public class MyApp {
    private String description;
    private String name;
    private String packageName;
    private String urlIcon;
    private String price;

    public String getDescription() {
        return description;
    }

    /**
     * Each setter returns this so calls chain, e.g. new MyApp().setName(n).setPrice(p) yields one
     * object with both fields set.
     */
    public MyApp setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getName() {
        return name;
    }

    public MyApp setName(String name) {
        this.name = name;
        return this;
    }

    public String getPackageName() {
        return packageName;
    }

    public MyApp setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public MyApp setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
        return this;
    }

    public String getPrice() {
        return price;
    }

    public MyApp setPrice(String price) {
        this.price = price;
        return this;
    }
}
