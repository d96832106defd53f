/*
 * Holds profile data from a social sign-in, and Gson reads and writes it under the keys in each
 * @SerializedName rather than under the field names. It has only the implicit no-argument
 * constructor, so it is filled either by Gson or field by field through the setters or the public
 * fields.
 */
package com.calvivo.app.data_api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class SocAuthUserInfo {
    @Expose
    @SerializedName("picUrl")
    public String picUrl;
    @Expose
    @SerializedName("name")
    public String name;
    /**
     * The JSON key is spelled gener, and the getter and setter keep that spelling, so renaming the
     * field alone does not change the key on the wire.
     */
    @Expose
    @SerializedName("gener")
    public String gener;
    /**
     * The JSON form of this Date depends on the date handling of the Gson instance that serializes
     * it.
     */
    @Expose
    @SerializedName("date")
    public Date date;
    @Expose
    @SerializedName("email")
    public String email;
    @Expose
    @SerializedName("vktoken")
    public String vktoken;
    @Expose
    @SerializedName("vkId")
    public String vkId;
    @Expose
    @SerializedName("fbId")
    public String fbId;
    /**
     * phone has no getter or setter, so it is read and written only through the public field.
     */
    @Expose
    @SerializedName("phone")
    public String phone;
    @Expose
    @SerializedName("sign")
    public String sign;

    public Date getDate() {
        return date;
    }

    public String getEmail() {
        return email;
    }

    public String getFbId() {
        return fbId;
    }

    public String getGener() {
        return gener;
    }

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getVkId() {
        return vkId;
    }

    public String getVktoken() {
        return vktoken;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public void setGener(String gener) {
        this.gener = gener;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPicUrl(String mPicUrl) {
        this.picUrl = mPicUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setVkId(String vkId) {
        this.vkId = vkId;
    }

    public void setVktoken(String vktoken) {
        this.vktoken = vktoken;
    }
}
