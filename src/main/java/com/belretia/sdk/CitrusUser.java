/*
 * Holds a user's email, mobile number, server id and mobile-verification flag. The app builds one
 * from email and mobile, or fromJSONObject fills it from the server's JSON profile through Gson.
 * The Parcel constructor and writeToParcel move the same four fields in the same order, so both
 * must change together.
 */
package com.belretia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import org.json.JSONObject;

/**
 * The paying customer, as the app names them and as the server's profile describes them.
 */
public class CitrusUser implements Parcelable {

    /**
     * Gson reads and writes these two fields under the JSON keys "email" and "mobile" rather than
     * under the field names.
     */
    @SerializedName("email")
    private String emailId;
    @SerializedName("mobile")
    private String mobileNo;
    /**
     * Only the Gson path fills uuid and mobileVerified; the public constructor leaves them null
     * and false.
     */
    private String uuid;
    private boolean mobileVerified;

    public CitrusUser(String emailId, String mobileNo) {
        this.emailId = emailId;
        this.mobileNo = mobileNo;
    }

    protected CitrusUser(Parcel in) {
        emailId = in.readString();
        mobileNo = in.readString();
        uuid = in.readString();
        // The flag travels as an int, and any value other than 1 reads back as false.
        mobileVerified = in.readInt() == 1;
    }

    /** null for a null object. */
    public static CitrusUser fromJSONObject(JSONObject json) {
        // Going through toString and Gson, rather than reading the JSONObject by hand, applies the
        // SerializedName key mapping.
        return json == null ? null : new Gson().fromJson(json.toString(), CitrusUser.class);
    }

    public String getEmailId() {
        return emailId;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isMobileVerified() {
        return mobileVerified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor, or fields come back swapped.
        dest.writeString(emailId);
        dest.writeString(mobileNo);
        dest.writeString(uuid);
        dest.writeInt(mobileVerified ? 1 : 0);
    }

    public static final Creator<CitrusUser> CREATOR = new Creator<CitrusUser>() {
        @Override
        public CitrusUser createFromParcel(Parcel source) {
            return new CitrusUser(source);
        }

        @Override
        public CitrusUser[] newArray(int size) {
            return new CitrusUser[size];
        }
    };
}
