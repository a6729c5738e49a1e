package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A row of the searchfilters table of the User database: a search filter template offered to a
 * customer. The template's items are in the file "Searchfilter-<templateId>".
 */
public final class SearchFilter implements Parcelable {

    public static final Creator<SearchFilter> CREATOR = new Creator<SearchFilter>() {
        @Override
        public SearchFilter createFromParcel(Parcel in) {
            return new SearchFilter(in.readString(), in.readString(), in.readString());
        }

        @Override
        public SearchFilter[] newArray(int size) {
            return new SearchFilter[size];
        }
    };

    public String custId;
    public String templateName;
    public String templateId;

    public SearchFilter() {
    }

    public SearchFilter(String custId, String templateName, String templateId) {
        this.custId = custId;
        this.templateName = templateName;
        this.templateId = templateId;
    }

    @Override
    public String toString() {
        return templateName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(custId);
        dest.writeString(templateName);
        dest.writeString(templateId);
    }
}
