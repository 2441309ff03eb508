/*
 * Carries a message and a SUCCESSFUL or FAILED status through an Android Parcel, writing and
 * reading the two as strings in the same order.
 */
package com.belretia.sdk.response;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A message with the outcome's status; also the body of the server's plain acknowledgements.
 */
public class CitrusResponse implements Parcelable {

    public enum Status {
        SUCCESSFUL, FAILED
    }

    private String message;
    private Status status;

    public CitrusResponse(String message, Status status) {
        this.message = message;
        this.status = status;
    }

    protected CitrusResponse(Parcel in) {
        this.message = in.readString();
        String name = in.readString();
        // The status travels as its enum name. A null name, written for a null status, reads back
        // as null instead of making valueOf throw.
        this.status = name == null ? null : Status.valueOf(name);
    }

    public String getMessage() {
        return message;
    }

    public Status getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor: message, then status name. CitrusError
        // appends its status code after these.
        dest.writeString(message);
        dest.writeString(status == null ? null : status.name());
    }

    @Override
    public String toString() {
        return status + ": " + message;
    }
}
