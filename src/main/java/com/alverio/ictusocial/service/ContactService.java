/*
 * Holds one service contact: id, name, phone, description, image value, a count, a service type
 * and a group. Setters return this, so values can be chained on the no-argument constructor.
 * toString joins name, phone and description with newlines; AdapterService uses that text both for
 * sharing and for search.
 */
package com.alverio.ictusocial.service;

public class ContactService {
    public static final int GROUP = 0;
    public static final int PERSION = 1;

    /**
     * Service type codes. FragmentPagerService builds one tab for each, and AddServiceActivity
     * falls back to SERVICE_TAXI.
     */
    public static final int SERVICE_TAXI = 1;
    public static final int SERVICE_XEOM = 2;
    public static final int SERVICE_XEKHACH = 3;

    private int id;
    private String name;
    private String phone;
    private String decription;
    private String img;
    private int countLog;
    private int serviceId;

    private int group;

    public ContactService(int id, String name, String phone, String decription, String img, int countLog, int serviceId, int group) {
        this.id = id;
        this.name = name;
        this.phone = phone;
        this.decription = decription;
        this.img = img;
        this.countLog = countLog;
        this.serviceId = serviceId;
        this.group = group;
    }

    /**
     * Leaves strings null and ints 0 until setters fill them.
     */
    public ContactService() {

    }

    public int getId() {
        return id;
    }

    public ContactService setId(int id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public ContactService setName(String name) {
        this.name = name;
        return this;
    }

    public String getPhone() {
        return phone;
    }

    public ContactService setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getDecription() {
        return decription;
    }

    public ContactService setDecription(String decription) {
        this.decription = decription;
        return this;
    }

    public String getImg() {
        return img;
    }

    public ContactService setImg(String img) {
        this.img = img;
        return this;
    }

    public int getCountLog() {
        return countLog;
    }

    public ContactService setCountLog(int countLog) {
        this.countLog = countLog;
        return this;
    }

    public int getServiceId() {
        return serviceId;
    }

    public ContactService setServiceId(int serviceId) {
        this.serviceId = serviceId;
        return this;
    }

    public int getGroup() {
        return group;
    }

    public ContactService setGroup(int group) {
        this.group = group;
        return this;
    }

    @Override
    public String toString() {
        // A null field appears as "null". For example, "Taxi A", "0123", "24h" gives "Taxi
        // A\n0123\n24h\n", with a trailing newline.
        return name + "\n" + phone + "\n" + decription + "\n";
    }
}
