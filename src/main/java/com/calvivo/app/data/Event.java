/*
 * Parsed by Gson from the server and fed to a map-utils clusterer through ClusterItem, which reads
 * position, title and snippet. The start date is printed as parsed, without the
 * UserDialog.sentTime step that chat times take.
 */
package com.calvivo.app.data;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Gson-mapped event shown as a marker on the map. Coordinates arrive as strings, as in Place.
 */
public class Event extends BaseResponse implements ClusterItem {

    @SerializedName("userid")
    @Expose
    public String userId;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("Name")
    @Expose
    public String name;

    @SerializedName("Desc")
    @Expose
    public String description;

    @SerializedName("picUrl")
    @Expose
    public String picUrl;

    @SerializedName("X")
    @Expose
    public String xPosition;

    @SerializedName("Y")
    @Expose
    public String yPosition;

    @SerializedName("StartDat")
    @Expose
    public Date startDate;

    public String getName() {
        return name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getViewStartDate() {
        if (startDate == null)
            return "";
        // Prints e.g. 31.12.2020 13:45 in the device's default zone; a missing start date shows as
        // empty text.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.getDefault()).format(startDate);
    }

    @Override
    public LatLng getPosition() {
        // X becomes latitude and Y longitude. A missing value counts as "0", so an event without
        // coordinates sits at 0,0.
        return new LatLng(Double.valueOf(xPosition == null ? "0" : xPosition),
                Double.valueOf(yPosition == null ? "0" : yPosition));
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSnippet() {
        // A null snippet gives the marker no second line under its title.
        return null;
    }
}
