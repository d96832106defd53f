/*
 * Extends BaseResponse, so an alert also carries the id, error and success fields of a plain
 * reply. Gson matches keys exactly, which is why name reads the capitalised "Name" while the other
 * keys are lowercase. The getters only return the parsed values.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped alert the server keeps for a user until it is shown: its type says which buttons
 * InfoDialog offers, href is the link they open.
 */
public class Alert extends BaseResponse {

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("type")
    @Expose
    public String type;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("body")
    @Expose
    public String body;

    @SerializedName("href")
    @Expose
    public String href;

    public String getUserId() {
        return userId;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getBody() {
        return body;
    }

    public String getHref() {
        return href;
    }
}
