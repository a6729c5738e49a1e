/*
 * Holds one decoded barcode as three strings. The constructor trims the raw text, names the
 * symbology from an AIM prefix or falls back to the source, and formats a label through app
 * settings. Parcel writing and reading use the same field order.
 */
package net.zensanix.scan;

import android.os.Parcel;
import android.os.Parcelable;

import net.zensanix.app.ZensaNixApp;
import net.zensanix.app.activities.ScanSettingsActivity;
import net.zensanix.repo.AppSettings;

/**
 * Class that represents a Scan result.
 */
public final class ScanResult implements Parcelable {
    private static final String TAG = ScanSettingsActivity.class.getSimpleName();

    public final String data;
    public final String label;
    public final String symbology;

    public ScanResult(String data, String source) {
        final AppSettings settings = ZensaNixApp.component.appSettings();

        // A null data argument throws here. For example, "]C1ABC" from "EltaLia input" gives
        // symbology "Code 128" and a label made from "ABC"; data itself keeps the prefix.
        this.data = data.trim();
        this.symbology = Symbology.getSymbologyName(this.data, source);

        label = settings.formatLabel(Symbology.stripPrefix(this.data), symbology);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(data);
        dest.writeString(label);
        dest.writeString(symbology);
    }

    public static final Creator<ScanResult> CREATOR = new Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel source) {
            return new ScanResult(source);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    /**
     * Reads fields in writeToParcel's order and skips trimming and settings, so the label comes
     * back exactly as sent.
     */
    protected ScanResult(Parcel in) {
        this.data = in.readString();
        this.label = in.readString();
        this.symbology = in.readString();
    }
}
