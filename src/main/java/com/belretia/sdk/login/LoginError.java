/*
 * Android-parcelable login error that adds an error code to CitrusError; the code is written after
 * the superclass's own parcel fields and read back in the same order.
 */
package com.belretia.sdk.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.belretia.sdk.response.CitrusError;

public class LoginError extends CitrusError {
    private String errorCode = null;

    public LoginError(String errorCode, String errorMsg) {
        super(errorMsg);
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.errorCode);
    }

    /**
     * Must read super fields before errorCode, mirroring writeToParcel; changing either order
     * alone would misread every field.
     */
    protected LoginError(Parcel in) {
        super(in);
        this.errorCode = in.readString();
    }

    /**
     * Both required Creator methods simply delegate to fromParcel and newErrorArray.
     */
    public static final Parcelable.Creator<LoginError> CREATOR = new Parcelable.Creator<LoginError>() {
        public LoginError fromParcel(Parcel source) {
            return new LoginError(source);
        }

        public LoginError[] newErrorArray(int size) {
            return new LoginError[size];
        }

        @Override
        public LoginError createFromParcel(Parcel source) {
            return this.fromParcel(source);
        }

        @Override
        public LoginError[] newArray(int size) {
            return this.newErrorArray(size);
        }
    };
}
