/*
 * Implements Serializable so it can travel as an intent extra, and UpdateLocationPush reuses its
 * three fields. Gson fills the fields by their annotated keys, and any key missing from the push
 * leaves its field null.
 */
package com.calvivo.app.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A new message push: who sent it (id, name) and the text. It is parsed from the push's "info" with ApiClient's Gson and handed to MainActivity as
 * an intent extra.
 */
public class PushMessage implements Serializable {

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
