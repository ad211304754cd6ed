package com.alverio.ictusocial.teacher;

/**
 * A teacher of the directory, as parsed by Gson; khoa and boMon are set from the list it came in.
 */
public class Teacher {
    /**
     * khoa and boMon do not come from the server item; the setters fill them from the list the
     * teacher came in.
     */
    private String name, job, phone, email, avatar, khoa, boMon;

    public String getName() {
        return name;
    }

    public String getJob() {
        return job;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getKhoa() {
        return khoa;
    }

    public Teacher setKhoa(String khoa) {
        this.khoa = khoa;
        return this;
    }

    public String getBoMon() {
        return boMon;
    }

    public Teacher setBoMon(String boMon) {
        this.boMon = boMon;
        return this;
    }

    /** The text that is shared and searched. */
    @Override
    public String toString() {
        // The trimmed name comes first, or "" when null. Each non-empty field follows on its own
        // line, in the order job, phone, email, boMon, khoa. A teacher with only a name and a
        // phone gives "name\nphone".
        StringBuilder text = new StringBuilder(name == null ? "" : name.trim());
        for (String part : new String[]{job, phone, email, boMon, khoa}) {
            if (part != null && part.length() > 0) {
                text.append('\n').append(part);
            }
        }
        return text.toString();
    }
}
