/*
 * Holds one course record stored as a row of the Subject table. The Column annotations map each
 * field to a column, with the teacher stored under teacherName, and Gson reads and writes sbd
 * under the name studentId. Setters return the same object so fields can be set in one chain.
 * toString and textToast render every field as newline-separated text, the latter with Vietnamese
 * labels.
 */
package com.alverio.ictusocial.tkb;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.alverio.ictusocial.database.Model;

@Table(name = "Subject")
public class Subject extends Model {

    @Column(name = "subjectId")
    private String subjectId;

    @Column(name = "subjectName")
    private String subjectName;

    @Column(name = "subjectTC")
    private int subjectTC;

    @Column(name = "teacherName")
    private String subjectTeacher;

    @Column(name = "subjectType")
    private String subjectType;

    @Column(name = "sbd")
    @SerializedName("studentId")
    private String sbd;

    /**
     * These constants equal the column names, for building queries on those columns.
     */
    public static final String SUBJECT_ID = "subjectId";

    public static final String SUBJECT_TYPE = "subjectType";

    public Subject() {
    }

    public String getSubjectTeacher() {
        return subjectTeacher;
    }

    public Subject setSubjectTeacher(String subjectTeacher) {
        this.subjectTeacher = subjectTeacher;
        return this;
    }

    public String getSbd() {
        return sbd;
    }

    public Subject setSbd(String sbd) {
        this.sbd = sbd;
        return this;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public Subject setSubjectId(String subjectId) {
        this.subjectId = subjectId;
        return this;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public Subject setSubjectName(String subjectName) {
        this.subjectName = subjectName;
        return this;
    }

    public int getSubjectTC() {
        return subjectTC;
    }

    public Subject setSubjectTC(int subjectTC) {
        this.subjectTC = subjectTC;
        return this;
    }

    public String getSubjectType() {
        return subjectType;
    }

    public Subject setSubjectType(String subjectType) {
        this.subjectType = subjectType;
        return this;
    }
    /**
     * Fields are joined by newlines in column order, with null fields printed as "null".
     */
    public String toString(){
        return subjectId + "\n" + subjectName + "\n" + subjectTC + "\n" + subjectTeacher + "\n" + subjectType + "\n" + sbd;
    }
    public String textToast(){
        return "Môn: " + subjectName + "\nTín chỉ: " + subjectTC + "\nGV/Lớp: " + subjectTeacher + "\nLoại: " + subjectType + "\nSBD: " + sbd;
    }
}
