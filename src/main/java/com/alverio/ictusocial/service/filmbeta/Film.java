/*
 * Gson-mapped model of one film in a day's films array, with chainable setters and a toString that
 * doubles as the search text for AdapterFilm's filter.
 */
package com.alverio.ictusocial.service.filmbeta;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Film {
    private int id;

    @SerializedName("img_url")
    private String imgUrl;

    private String name;

    private String status;

    private String screen;

    // showtimes separated by ';'
    private String time;

    /**
     * The JSON key is spelled descreption, and this field is filled only when the feed uses that
     * exact key.
     */
    @SerializedName("descreption")
    private String description;

    @SerializedName("num_d")
    private String numD;

    @SerializedName("item_description")
    private ArrayList<ItemDesctiption> listItemDescription;

    public ArrayList<ItemDesctiption> getListItemDescription() {
        return listItemDescription;
    }

    /**
     * Setters return this so calls can be chained.
     */
    public Film setListItemDescription(ArrayList<ItemDesctiption> listItemDescription) {
        this.listItemDescription = listItemDescription;
        return this;
    }

    public String getNumD() {
        return numD;
    }

    public Film setNumD(String numD) {
        this.numD = numD;
        return this;
    }

    public int getId() {
        return id;
    }

    public Film setId(int id) {
        this.id = id;
        return this;
    }

    public String getScreen() {
        return screen;
    }

    public Film setScreen(String screen) {
        this.screen = screen;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public Film setStatus(String status) {
        this.status = status;
        return this;
    }

    public String getName() {
        return name;
    }

    public Film setName(String name) {
        this.name = name;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public Film setDescription(String description) {
        this.description = description;
        return this;
    }

    public String getTime() {
        return time;
    }

    public Film setTime(String time) {
        this.time = time;
        return this;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public Film setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
        return this;
    }

    @Override
    public String toString() {
        // Null fields are concatenated as the text null. The description list prints through each
        // ItemDesctiption's default Object.toString, so its keys and values take no part in what
        // the filter matches.
        String s = screen + "\n" + status + "\n" + name + "\n" + description + "\n" + time + "\n" + numD + "\n" + listItemDescription +"\n" + imgUrl;
        return s;
    }
}
