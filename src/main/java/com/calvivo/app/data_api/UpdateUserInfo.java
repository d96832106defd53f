/*
 * Builds a profile-update request body whose JSON keys come from the @SerializedName values. The
 * UserInfo constructor copies the profile fields, signs the id with AppHelper.md5 over the id and
 * a fixed suffix, and leaves pass null. The id-and-password constructor sets only id, pass and a
 * signature from SecurityUtils.sign. If a constructor's null check fails, every field stays null,
 * and the setters never refresh sign, so changing id afterwards keeps the old signature.
 */
package com.calvivo.app.data_api;

import app.security.SecurityUtils;

import app.util.AppHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.calvivo.app.data.UserInfo;

import java.util.Date;

public class UpdateUserInfo {

    @Expose
    @SerializedName("Id")
    public String id;
    @Expose
    @SerializedName("sign")
    public String sign;
    @Expose
    @SerializedName("Name")
    public String name;
    @Expose
    @SerializedName("Gener")
    public String gender;
    @Expose
    @SerializedName("DateOfBirth")
    public Date dateOfBirth;
    @Expose
    @SerializedName("pass")
    public String pass;
    @Expose
    @SerializedName("picUrl")
    public String picUrl;
    @Expose
    @SerializedName("Desc")
    public String description;
    /**
     * Sent under the key VisFl, the same key the visibility request uses, and in both classes it
     * is copied from UserInfo.getVisibilityStatus.
     */
    @Expose
    @SerializedName("VisFl")
    public String visibilityStatus;
    @Expose
    @SerializedName("Status")
    public String status;

    public UpdateUserInfo(UserInfo userInfo) {
        if (userInfo != null) {
            // Only the id feeds this signature, so setting the other profile fields later leaves
            // its inputs unchanged.
            this.sign = AppHelper.md5(userInfo.getId() + "SIGN_SALT_PLACEHOLDER");
            this.id = userInfo.getId();
            this.dateOfBirth = userInfo.getDateOfBirth();
            this.gender = userInfo.getGender();
            this.name = userInfo.getName();
            this.status = userInfo.getStatus();
            this.description = userInfo.getDescription();
            this.picUrl = userInfo.getPicUrl();
            this.visibilityStatus=userInfo.getVisibilityStatus();
         }
    }

    public UpdateUserInfo(String id, String password) {
        // Both values are required: if either is null, nothing is set, not even id.
        if (id != null && password != null) {
            // This path signs through SecurityUtils.sign(id, suffix) instead of the md5 helper
            // that the other constructor uses.
            this.sign = SecurityUtils.sign(id, "SIGN_SALT_PLACEHOLDER");
            this.id = id;
            this.pass = password;
        }
    }

    public Date getDateOfBirth() {
        return dateOfBirth;
    }

    public String getDescription() {
        return description;
    }

    public String getGender() {
        return gender;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPass() {
        return pass;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getStatus() {
        return status;
    }

    public String getVisibilityStatus() {
        return visibilityStatus;
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVisibilityStatus(String visibilityStatus) {
        this.visibilityStatus = visibilityStatus;
    }
}
