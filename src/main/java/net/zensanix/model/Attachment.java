/*
 * Carries a download's source URL, target file and title across a Parcel, sending the URL and file
 * as strings and rebuilding them on read. Any of the three may be null.
 */
package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A file to download: where it comes from, where it goes and the title shown for it.
 */
public final class Attachment implements Parcelable {

    /**
     * Android rebuilds an Attachment from a Parcel through this, using the private Parcel
     * constructor.
     */
    public static final Creator<Attachment> CREATOR = new Creator<Attachment>() {
        @Override
        public Attachment createFromParcel(Parcel in) {
            return new Attachment(in);
        }

        @Override
        public Attachment[] newArray(int size) {
            return new Attachment[size];
        }
    };

    public URL url;
    public File file;
    public String title;

    public Attachment(URL url, File file, String title) {
        this.url = url;
        this.file = file;
        this.title = title;
    }

    private Attachment(Parcel in) {
        // Reads in the order writeToParcel writes: URL text, file path, then title.
        String spec = in.readString();
        String path = in.readString();
        title = in.readString();
        try {
            url = spec == null ? null : new URL(spec);
        } catch (MalformedURLException e) {
            url = null;
        }
        file = path == null ? null : new File(path);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url == null ? null : url.toString());
        dest.writeString(file == null ? null : file.getPath());
        dest.writeString(title);
    }
}
