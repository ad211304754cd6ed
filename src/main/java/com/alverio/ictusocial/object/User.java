/*
 * Describes a user as mapped by Gson, with renamed JSON keys for class, job and HeDaoTao, plus a
 * user type that defaults to student. Two values are derived from the id. getIdSchool takes its
 * first three characters. For teachers, getNganh takes the part before the "_T_" separator that
 * updateIdTeacherVersionCode40 inserts.
 */
package com.alverio.ictusocial.object;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class User {
    private String phone, id, name, academicYear, email, tokenLogin;
    /**
     * The JSON key is class, which is a Java keyword, so the field carries another name.
     */
    @SerializedName("class")
    private String className;
    @SerializedName("job")
    private String nganh;
    @SerializedName("HeDaoTao")
    private String heDaoTao;

    /**
     * Starts as student; a JSON document without typeUser leaves it that way.
     */
    private int typeUser = VAL_TYPE_STUDENT;


    public static final int VAL_TYPE_STUDENT = 0;
    public static final int VAL_TYPE_TEACHER = 1;

    public static final String TEST_TEACHER_NOTE_40 = "test_teacher";//test
    public static final String SPACE_TEACHER_NAME_AND_ID = "_T_"; //dùng để thêm vào cho id giáo viên khi dùng chung nó thêm vào id họ lưu trong email, để phân biệt và check

    public String getPhone() {
        return phone;
    }

    public User setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public String getId() {
        return id;
    }

    public User setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public User setName(String name) {
        this.name = name;
        return this;
    }


    public String getClassName() {
        return className;
    }

    public User setClassName(String className) {
        this.className = className;
        return this;
    }

    /**
     * For a teacher with an id, this overwrites the stored nganh. An id of "abc_T_xyz" splits to
     * ["abc", "xyz"] and gives "abc", and an id with no separator is returned whole. Students get
     * the stored value unchanged.
     */
    public String getNganh() {
        //nếu là giáo viên thì từ id lấy ra tên ngành(nghia là bộ môn)
        if (typeUser == VAL_TYPE_TEACHER && getId() != null) {
            String[] listString = getId().split(SPACE_TEACHER_NAME_AND_ID);
            if (listString.length > 0) {
                nganh = listString[0];
            }
        }
        return nganh;
    }

    public User setNganh(String nganh) {
        this.nganh = nganh;
        return this;
    }

    public String getAcademicYear() {
        return academicYear;
    }

    public User setAcademicYear(String academicYear) {
        this.academicYear = academicYear;
        return this;
    }

    public String getHeDaoTao() {
        return heDaoTao;
    }

    public User setHeDaoTao(String heDaoTao) {
        this.heDaoTao = heDaoTao;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public User setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getTokenLogin() {
        return tokenLogin;
    }

    public User setTokenLogin(String tokenLogin) {
        this.tokenLogin = tokenLogin;
        return this;
    }

    //lấy ra idSchool từ id
    public String getIdSchool() {
        // Returns null for a null, empty or shorter-than-three id; "ABC123" gives "ABC".
        if (TextUtils.isEmpty(id) || id.length() < 3) {
            return null;
        }
        return id.substring(0, 3);
    }

    public int getTypeUser() {
        return typeUser;
    }

    public User setTypeUser(int typeUser) {
        this.typeUser = typeUser;
        return this;
    }

    //cộng thêm vào email chuỗi "_T_name" và trả ra kết quả
    public static String updateIdTeacherVersionCode40(String email, String name) {
        // For "abc" and "xyz" this returns "abc_T_xyz", the form getNganh splits back.
        return email + SPACE_TEACHER_NAME_AND_ID + name;
    }
}
