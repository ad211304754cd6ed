/*
 * Persists a note as a row of the Note table through ActiveAndroid annotations, with title,
 * content, creation and edit times, and a keyFirebase value. Setters return this so calls can
 * chain, which copy uses to take over all five fields from another note.
 */
package com.alverio.ictusocial.note;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.alverio.ictusocial.database.Model;

import java.util.Calendar;

@Table(name = "Note")
public class Note extends Model {

    @Column(name = "title")
    private String title;

    @Column(name = "content")
    private String content;

    @Column(name = "timeCreate")
    private Calendar timeCreate;

    /**
     * Both list screens sort on this column, newest first.
     */
    @Column(name = "timeEdit")
    private Calendar timeEdit;

    @Column(name = "keyFirebase")
    private String keyFirebase;

    public String getTitle() {
        return title;
    }

    public Note setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getContent() {
        return content;
    }

    public Note setContent(String content) {
        this.content = content;
        return this;
    }

    public Calendar getTimeCreate() {
        return timeCreate;
    }

    public Note setTimeCreate(Calendar timeCreate) {
        this.timeCreate = timeCreate;
        return this;
    }

    public Calendar getTimeEdit() {
        return timeEdit;
    }

    public Note setTimeEdit(Calendar timeEdit) {
        this.timeEdit = timeEdit;
        return this;
    }

    public String getKeyFirebase() {
        return keyFirebase;
    }

    public Note setKeyFirebase(String keyFirebase) {
        this.keyFirebase = keyFirebase;
        return this;
    }

    /**
     * Copies references only, so the Calendar objects end up shared by both notes and changing one
     * note's Calendar in place changes the other's too.
     */
    public void copy(Note note) {
        setTitle(note.getTitle())
                .setContent(note.getContent())
                .setTimeCreate(note.getTimeCreate())
                .setTimeEdit(note.getTimeEdit())
                .setKeyFirebase(note.getKeyFirebase());
    }
}
