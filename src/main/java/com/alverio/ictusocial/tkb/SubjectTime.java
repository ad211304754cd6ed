/*
 * Pairs an ActiveAndroid model record with a TimeTable entry in one holder; both can be passed to
 * the constructor or set through setters that return this for chaining.
 */
package com.alverio.ictusocial.tkb;

import com.activeandroid.Model;

public class SubjectTime {
    private Model model;
    private TimeTable timeTable;

    public SubjectTime() {
    }

    public SubjectTime(Model model, TimeTable timeTable) {
        this.model = model;
        this.timeTable = timeTable;
    }

    public TimeTable getTimeTable() {
        return timeTable;
    }

    public SubjectTime setTimeTable(TimeTable timeTable) {
        this.timeTable = timeTable;
        return this;
    }

    public Model getModel() {
        return model;
    }

    public SubjectTime setModel(Model model) {
        this.model = model;
        return this;
    }
}
