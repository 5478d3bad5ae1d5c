// Stands in for the RongCloud IM SDK: the base of every message's content. Content travels as
// objects inside this process, so nothing is encoded; Parcelable and encode are here only so that
// the app's own content classes may override them.
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public byte[] encode() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
