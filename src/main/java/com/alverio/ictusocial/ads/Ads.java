/*
 * Data model for one advertisement: id, title, text, click, icon and background URLs, and a
 * display model. Gson maps the snake_case JSON keys onto the annotated fields. Every setter
 * returns this, so values can be chained. The constants are the codes sent for click and view
 * events and the model codes that decide how the ad is rendered.
 */
package com.alverio.ictusocial.ads;

import com.google.gson.annotations.SerializedName;

public class Ads {
    public static final String TAG = Ads.class.getName();
    public static final int ACTION_CLICK = 0;
    public static final int ACTION_VIEW = 1;
    public static final int MODEL_ALL = 0;
    public static final int MODEL_TEXT = 1;
    public static final int MODEL_BANNER = 2;
    private int id;
    private String title;
    private String content;
    @SerializedName("url_click")
    private String urlClick;
    @SerializedName("url_icon")
    private String urlIcon;
    @SerializedName("url_background")
    private String urlBackgroud;
    /**
     * One of the MODEL_ constants. AdsView renders only text and banner ads and shows nothing for
     * any other value.
     */
    private int model;

    public int getId() {
        return id;
    }

    public Ads setId(int id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Ads setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Ads setContent(String content) {
        this.content = content;
        return this;
    }

    public String getUrlClick() {
        return urlClick;
    }

    public Ads setUrlClick(String urlClick) {
        this.urlClick = urlClick;
        return this;
    }

    public String getUrlIcon() {
        return urlIcon;
    }

    public Ads setUrlIcon(String urlIcon) {
        this.urlIcon = urlIcon;
        return this;
    }

    public String getUrlBackgroud() {
        return urlBackgroud;
    }

    public Ads setUrlBackgroud(String urlBackgroud) {
        this.urlBackgroud = urlBackgroud;
        return this;
    }

    public int getModel() {
        return model;
    }

    public Ads setModel(int model) {
        this.model = model;
        return this;
    }
}
