/*
 * Holds a school's name, id code and logo URL as mapped by Gson. The JSON keys id_school and
 * url_logo fill the renamed fields, and name matches directly. Setters return this for chaining.
 */
package com.alverio.ictusocial.school;

import com.google.gson.annotations.SerializedName;

public class School {
    private String name;

    @SerializedName("id_school")
    private String idSchool;

    @SerializedName("url_logo")
    private String urlLogo;

    public String getName() {
        return name;
    }

    public School setName(String name) {
        this.name = name;
        return this;
    }

    public String getIdSchool() {
        return idSchool;
    }

    public School setIdSchool(String idSchool) {
        this.idSchool = idSchool;
        return this;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public School setUrlLogo(String urlLogo) {
        this.urlLogo = urlLogo;
        return this;
    }
}
