package com.alverio.ictusocial.news;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.alverio.ictusocial.database.Model;

/**
 * A message of the app to its user, as parsed by Gson; a read one is kept until the server has been
 * told. Times are "yyyy-MM-dd HH:mm:ss"; an empty timeRead means unread.
 */
@Table(name = "SmsIS")
public class SmsIS extends Model {
    /**
     * The JSON "id" lands here, kept apart from the row Id of Model.
     */
    @Column(name = "idSms")
    @SerializedName("id")
    private String idSms;
    @Column(name = "title")
    private String title;
    @Column(name = "description")
    private String description;
    @Column(name = "imageUrl")
    private String imageUrl;
    @Column(name = "timeSend")
    private String timeSend;
    /**
     * Null or empty means unread. A set value uses the "yyyy-MM-dd HH:mm:ss" form.
     */
    @Column(name = "timeRead")
    private String timeRead;

    public String getTitle() {
        return title;
    }

    public SmsIS setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTimeSend() {
        return timeSend;
    }

    public String getTimeRead() {
        return timeRead;
    }

    /**
     * Returns this, so the read time can be set and saved in one line.
     */
    public SmsIS setTimeRead(String timeRead) {
        this.timeRead = timeRead;
        return this;
    }
}
