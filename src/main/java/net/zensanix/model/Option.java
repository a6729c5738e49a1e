package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog category: name is the category id (child ids start with "<parent id>-"), value the
 * display name and parent the parent's id, null for a top-level category.
 */
public final class Option implements Parcelable {

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public String name;
    public String value;
    public String parent;

    public Option(String name, String value, String parent) {
        this.name = name;
        this.value = value;
        this.parent = parent;
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
        dest.writeString(parent);
    }
}
