package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A location answer push: whose location arrived (id, name) and the text shown for it. It is parsed from the push's "info" with ApiClient's Gson and handed to MainActivity as
 * an intent extra.
 */
public class UpdateLocationPush implements Serializable {

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("name")
    @Expose
    public String name;

    @SerializedName("message")
    @Expose
    public String message;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
