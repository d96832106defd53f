/*
 * Holds one picture entry that Gson maps from JSON: its id, a user id and its URL.
 */
package com.calvivo.app.data.place;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Image {
    public static final String TAG = Image.class.getName();

    @SerializedName("id")
    @Expose
    public String id;

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("url")
    @Expose
    public String url;
}
