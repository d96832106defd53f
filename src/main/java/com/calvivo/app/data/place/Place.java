/*
 * Holds one map place that Gson reads from JSON, with its followers, pictures and comments as
 * nested lists, and serves as a clustering marker item. Coordinates and counts arrive as strings.
 * getPosition parses the coordinates and writes "0" into any that are missing, so the fields
 * change on first read. getStartDate reads stored times with the same fixed offset as
 * UserInfo.getLastTime.
 */
package com.calvivo.app.data.place;

import com.calvivo.app.data.BaseResponse;
import com.calvivo.app.data.UserInfo;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class Place extends BaseResponse implements ClusterItem {

    public static final String TAG = Place.class.getName();

    @SerializedName("X")
    @Expose()
    public String xPosition;

    @SerializedName("Y")
    @Expose()
    public String yPosition;

    @SerializedName("userid")
    @Expose()
    public String userId;

    @SerializedName("markid")
    @Expose
    public String markId;

    @SerializedName("sign")
    @Expose
    public String sign;

    @SerializedName("ownerId")
    @Expose
    public String ownerId;

    @SerializedName("Name")
    @Expose()
    public String name;

    @SerializedName("notify")
    @Expose()
    public String notify;

    @SerializedName("dist")
    @Expose()
    public String radius;

    @SerializedName("publc")
    @Expose
    public String isPublic;

    @SerializedName("grouped")
    @Expose
    public String isGrouped;

    @SerializedName("Desc")
    @Expose
    public String description;

    @SerializedName("picUrl")
    @Expose
    public String picUrl;

    @SerializedName("StartDat")
    @Expose
    public Date startDate;

    @SerializedName("EndDate")
    @Expose
    public Date endDate;

    @SerializedName("like")
    @Expose
    public String likeCount;

    @SerializedName("dislike")
    @Expose
    public String dislikeCount;

    @SerializedName("followers")
    @Expose
    public List<UserInfo> followersList;

    @SerializedName("pics")
    @Expose
    public List<Image> picsList;

    @SerializedName("comments")
    @Expose
    public List<Comment> commentsList;

    @Override
    public LatLng getPosition() {

        // Null coordinates become "0" in the fields. Text that is not a number makes
        // Double.valueOf throw NumberFormatException, while "55.75" parses to 55.75. X is used as
        // latitude and Y as longitude.
        if (xPosition == null)
            xPosition = "0";


        if (yPosition == null)
            yPosition = "0";

        return new LatLng(Double.valueOf(xPosition), Double.valueOf(yPosition));
    }

    /**
     * Formats startDate in the default time zone, tags it +0400 and parses it back, so a clock
     * reading of 12:00:00 becomes 08:00:00 UTC. startDate has to be set before this is called.
     */
    public Date getStartDate() {
        // The stored wall-clock time is reinterpreted as UTC+04:00
        String lastTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(startDate) + " +0400";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        Date parsedDateTime = new Date();
        try {
            parsedDateTime = sdf.parse(lastTimeStr);

        } catch (Exception e) {
            // If parsing fails, the current time set above is returned instead.
            e.printStackTrace();
        }

        return parsedDateTime;
    }

    @Override
    public String getTitle() {
        // The marker title is the raw name and may be null, unlike UserInfo.getTitle.
        return name;
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
