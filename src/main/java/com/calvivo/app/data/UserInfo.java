/*
 * Holds one user record that Gson reads from or writes to JSON, and serves as a map clustering
 * marker item. Most server flags are kept as raw strings and turned into booleans or enums when
 * read: friend codes become FRIEND_STATUS, blocked becomes isBlock, and the VisFl text becomes a
 * ShareVisibility. The setters write the same string codes back. Some getters supply defaults
 * instead of null, and getPosition writes zeros into null coordinates, so later getX and getY
 * calls return 0.0.
 */
package com.calvivo.app.data;

import android.text.format.DateUtils;

import app.visibility.ShareVisibility;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.clustering.ClusterItem;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class UserInfo extends BaseResponse implements ClusterItem {

    public static final String TAG = UserInfo.class.getName();

    @SerializedName("Email")
    @Expose()
    public String email;

    @SerializedName("Name")
    @Expose()
    public String name;

    @SerializedName("Desc")
    @Expose()
    public String description;

    @SerializedName("PhNumber")
    @Expose()
    public String phNumber;

    @SerializedName("Gener")
    @Expose()
    public String gender;

    @SerializedName("DateOfBirth")
    @Expose()
    public Date dateOfBirth;

    @SerializedName("X")
    @Expose()
    public Double x;

    @SerializedName("Y")
    @Expose()
    public Double y;

    @SerializedName("premium")
    @Expose()
    public String premium;

    @SerializedName("blocked")
    @Expose()
    public String blocked;

    @SerializedName("LastTime")
    @Expose()
    public Date lastTime;

    @SerializedName("bat")
    @Expose()
    public String bat;

    @SerializedName("friend")
    @Expose()
    public String friend;

    @SerializedName("picUrl")
    @Expose()
    public String picUrl;

    /**
     * This is a plain boolean, so a missing JSON key leaves it false.
     */
    @SerializedName("show")
    @Expose()
    public boolean show;

    @SerializedName("fState")
    @Expose()
    public String fState;

    @SerializedName("Status")
    @Expose()
    public String status;

    @SerializedName("VisMod")
    @Expose()
    public String visMod;

    @SerializedName("timestamp")
    @Expose()
    public Date timestamp;

    @SerializedName("FPush")
    @Expose()
    public String fPush;

    @SerializedName("EPush")
    @Expose()
    public String ePush;

    @SerializedName("HPush")
    @Expose()
    public String hPush;

    @SerializedName("VisFl")
    @Expose()
    public String visibilityStatus;

    @SerializedName("pass")
    @Expose()
    public String pass;

    /**
     * It has no Gson annotations. It starts null and is filled by the first isApprovedFriend call,
     * after which that cached value is returned.
     */
    public Boolean approvedFriend;

    public void invertShow() {
        show = !show;
    }

    public enum FRIEND_STATUS {
        FRIEND, NOT_FRIEND, OUT_REQUEST, IN_REQUEST
    }

    /**
     * "3" gives FRIEND, "2" IN_REQUEST and "1" OUT_REQUEST; "0", null and any other text all give
     * NOT_FRIEND.
     */
    public FRIEND_STATUS getFriendStatus() {
        if (friend == null)
            return FRIEND_STATUS.NOT_FRIEND;
        else {
            switch (friend) {
                case "3":
                    return FRIEND_STATUS.FRIEND;
                case "2":
                    return FRIEND_STATUS.IN_REQUEST;
                case "1":
                    return FRIEND_STATUS.OUT_REQUEST;
                case "0":
                    return FRIEND_STATUS.NOT_FRIEND;
                default:
                    return FRIEND_STATUS.NOT_FRIEND;
            }
        }
    }

    /**
     * The result is worked out from friend only on the first call, so reading "1" then keeps
     * returning true even after setFriend writes "3" or "0".
     */
    public boolean isApprovedFriend() {
        if (approvedFriend == null)
            approvedFriend = "1".equals(friend);
        return approvedFriend;
    }

    public String getFState() {
        return fState;
    }

    /**
     * Only code "3" counts, matching FRIEND in getFriendStatus; both request states count as not
     * friends.
     */
    public boolean isFriend() {

        if (friend == null)
            return false;
        switch (friend) {
            case "3":
                return true;
            default:
                return false;
        }
    }

    /**
     * Writes only "3" or "0", so it can clear a pending request state but never create one.
     */
    public void setFriend(boolean isFriend) {
        friend = isFriend ? "3" : "0";
    }

    public boolean isShow() {
        return show;
    }

    /**
     * Only the exact text "1" counts as blocked, which is the code setBlock writes; null, "0" and
     * anything else do not.
     */
    public boolean isBlock() {
        if (blocked == null) return false;
        return blocked.equals("1") ? true : false;
    }

    public String getBat() {
        return bat;
    }

    public void setBat(String bat) {
        this.bat = bat;
    }

    @Override
    public LatLng getPosition() {

        // Null coordinates are replaced by 0.0 in the fields themselves, putting the marker at
        // latitude 0, longitude 0; x is used as latitude and y as longitude.
        if (x == null)
            x = 0.0;
        if (y == null)
            y = 0.0;

        return new LatLng(x, y);
    }

    public String getName() {
        // Never returns null, so NameComparator and getTitle treat an unnamed user as the empty
        // string.
        return name == null ? "" : name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhNumber() {
        return phNumber;
    }

    public String getGender() {
        return gender;
    }

    /**
     * A missing birth date reads as the current moment, and getCalendarDateOfBirth does the same;
     * getViewStringDateOfBirth checks the field directly to tell the cases apart.
     */
    public Date getDateOfBirth() {
        return dateOfBirth == null ? new Date() : dateOfBirth;
    }

    public Calendar getCalendarDateOfBirth() {
        Calendar calendar = Calendar.getInstance();
        if (dateOfBirth != null)
            calendar.setTime(dateOfBirth);
        return calendar;
    }

    public Double getX() {
        return x;
    }

    public Double getY() {
        return y;
    }

    /**
     * Null counts as 0. Any other text must be a decimal integer or Integer.valueOf throws
     * NumberFormatException; for example, "2" gives 2.
     */
    public int getPremiumAsNumber() {
        return Integer.valueOf(premium == null ? "0" : premium);
    }

    /**
     * Formats lastTime in the default time zone, appends a fixed +0400 and parses it back, so a
     * clock reading of 12:00:00 becomes the instant 08:00:00 UTC. getRelativeLastTime checks
     * lastTime for null before calling this.
     */
    public Date getLastTime() {
        // The stored wall-clock time is reinterpreted as UTC+04:00
        String lastTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(lastTime) + " +0400";

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
        Date parsedDateTime = new Date();
        try {
            parsedDateTime = sdf.parse(lastTimeStr);

        } catch (Exception e) {
            // If parsing fails, the stack trace is printed and the current time set above is
            // returned.
            e.printStackTrace();
        }

        return parsedDateTime;

    }

    /**
     * Returns null when no last time is set. Otherwise the time is measured against now, with one
     * minute as the smallest unit, and the year is included when an absolute date is printed.
     */
    public CharSequence getRelativeLastTime() {
        if (lastTime == null)
            return null;
        return DateUtils.getRelativeTimeSpanString(getLastTime().getTime(), System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_SHOW_YEAR);
    }

    /**
     * Returns an empty string when unset; otherwise two-digit day and month and the year,
     * separated by dots, in the default time zone.
     */
    public String getViewStringDateOfBirth() {
        if (dateOfBirth == null)
            return "";
        Calendar calendar = getCalendarDateOfBirth();
        return new SimpleDateFormat("dd.MM.yyyy").format(calendar.getTime());
    }

    public String getPicUrl() {
        return picUrl;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public String getVisMod() {
        return visMod;
    }

    public String getFPush() {
        return fPush;
    }

    public String getEPush() {
        return ePush;
    }

    public String getHPush() {
        return hPush;
    }

    public String getVisibilityStatus() {
        return visibilityStatus;
    }

    public String getPass() {
        return pass;
    }

    public String getEmail() {
        return email;
    }

    public String getPremiumAsString() {
        return premium;
    }

    public void setVisibilityStatus(String visibilityStatus) {
        this.visibilityStatus = visibilityStatus;
    }

    /**
     * Compares visibilityStatus with each ShareVisibility code, ignoring case, and returns the
     * first match in declaration order. Null or unknown text gives NONE.
     */
    public ShareVisibility getVisibilityStatusEnum() {
        if (visibilityStatus != null)
            for (ShareVisibility sh : ShareVisibility.values())
                if (sh.code.equalsIgnoreCase(visibilityStatus))
                    return sh;
        return ShareVisibility.NONE;
    }

    public void setVisMod(String visMod) {
        this.visMod = visMod;
    }

    public void setFPush(String fPush) {
        this.fPush = fPush;
    }

    public void setEPush(String ePush) {
        this.ePush = ePush;
    }

    public void setHPush(String hPush) {
        this.hPush = hPush;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setLastTime(Date lastTime) {
        this.lastTime = lastTime;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setX(Double x) {
        this.x = x;
    }

    public void setFState(String fState) {
        this.fState = fState;
    }

    public void setY(Double Y) {
        this.y = Y;
    }

    public void setDateOfBirth(int year, int month, int day) {

        // The month is zero-based as in Calendar, so 0 is January, and the time of day comes from
        // the current moment. The lenient default Calendar rolls an overflowing day forward, so
        // month 3, day 31 becomes the first day of month 4.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.YEAR, year);
        myCalendar.set(Calendar.MONTH, month);
        myCalendar.set(Calendar.DAY_OF_MONTH, day);
        dateOfBirth = new Date(myCalendar.getTimeInMillis());
    }

    public void setDateOfBirth(Date dateOfBirth) {
        this.dateOfBirth = dateOfBirth;

    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhNumber(String phNumber) {
        this.phNumber = phNumber;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setBlock(boolean isBlocked) {
        this.blocked = isBlocked ? "1" : "0";
    }

    /**
     * Sorts by getName with String.compareTo, so unnamed users come first and the order is
     * case-sensitive: "Zed" sorts before "amy".
     */
    public static class NameComparator implements Comparator<UserInfo> {

        @Override
        public int compare(UserInfo first, UserInfo second) {

            return first.getName().compareTo(second.getName());
        }
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getSnippet() {
        return null;
    }
}
