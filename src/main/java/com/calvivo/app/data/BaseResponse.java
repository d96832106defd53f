/*
 * Base of Alert, ChatMessage and Event, which inherit its three keys. A reply without "Success"
 * leaves success at its default of false, and a missing key leaves id or error null.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson-mapped reply shared by most calls. The server puts the value it hands back (a new id, a
 * code, a count) in id, and the reason of a failure in error.
 */
public class BaseResponse {

    @SerializedName("Id")
    @Expose
    public String id;

    @SerializedName("Error")
    @Expose
    public String error;

    @SerializedName("Success")
    @Expose
    public boolean success;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getError() {
        return error;
    }

    public boolean isSuccess() {
        return success;
    }
}
