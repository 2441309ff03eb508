package com.belretia.sdk.response;

import android.os.Parcel;

import org.json.JSONObject;

/**
 * A failed outcome. The HTTP status and the server's error body are attached when a reply came.
 */
public class CitrusError extends CitrusResponse {

    private int statusCode;
    private JSONObject errorData;

    public CitrusError(String message, Status status) {
        super(message, status);
    }

    public CitrusError(String message) {
        super(message, Status.FAILED);
    }

    protected CitrusError(Parcel in) {
        super(in);
        this.statusCode = in.readInt();
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setErrorData(JSONObject errorData) {
        this.errorData = errorData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(statusCode);
    }
}
