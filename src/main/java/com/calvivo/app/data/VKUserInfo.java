/*
 * Holds one user record that Gson maps from an external JSON response, and turns its name parts
 * and numeric sex code into display forms.
 */
package com.calvivo.app.data;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class VKUserInfo {


    @SerializedName("id")
    @Expose()
    public String id;

    @SerializedName("first_name")
    @Expose()
    public String firstName;

    @SerializedName("last_name")
    @Expose()
    public String lastName;

    @SerializedName("sex")
    @Expose()
    public String gender;

    @SerializedName("mobile_phone")
    @Expose()
    public String phone;

    @SerializedName("bdate")
    @Expose()
    public Date birthday;

    @SerializedName("photo_400_orig")
    @Expose()
    public String avatarUrl;

    /**
     * Joins the first and last name with a single space.
     */
    public String getName() {
        return firstName + " " + lastName;
    }

    public String getGender() {
        if (TextUtils.isEmpty(gender))
            return "";

        // Only the first character is used: "2" gives "m", "1" gives "f", and any other character
        // is returned as is, so "0" stays "0". Null or empty input gives an empty string, which
        // the check above handles.
        String genderFirstChar = gender.substring(0,1);
        switch (genderFirstChar) {
            case "2":
                return "m";
            case "1":
                return "f";
            default:
                return genderFirstChar;
        }
    }

    public String getId() {
        return id;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Date getBirthday() {
        return birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
