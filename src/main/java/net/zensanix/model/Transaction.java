/*
 * Holds one catalog item, with its prices and deal dates, and passes it between components as a
 * Parcel. Field names differ from the items columns they carry, so each field's comment names its
 * column; go by those comments to map a column to a field. getNetAmount and hasDateRange work out
 * the deal price and whether a deal period applies from the loaded values. writeToParcel and the
 * protected Parcel constructor share one field order.
 */
package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * A catalog item: one row of the items table of a Catalog database, one per sku and selling pack.
 * Each field names the items column it holds.
 */
public class Transaction implements Parcelable {

    /**
     * This CREATOR always returns a plain Transaction built by the protected Parcel constructor.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };

    // sku
    public String number;
    // upc
    public String reference;
    // description
    public String description;
    // pac
    public int quantity;
    // wgt
    public String status;
    // uom
    public String type;
    // srp
    public double tax;
    // prc, the case price
    public double amount;
    // noi
    public double discount;
    // dealStart
    public Date startDate;
    // dealEnd
    public Date endDate;
    // category
    public String method;
    // sellingPack
    public String note;
    // sellingPackIndex
    public int syncState;
    // displaySequence
    public int revision;
    // qoh
    public String code;
    // minQuantity
    public int count;
    // articleextra1
    public String tag;
    // articleextra2
    public String channel;
    // articleextra3
    public String region;
    // articleextra4
    public String zone;
    // assortmentarticleextra1
    public String group;
    // assortmentarticleextra2
    public String sku;
    // assortmentarticleextra3
    public String barcode;
    // assortmentarticleextra4
    public String unit;
    // substituteitem
    public String locale;
    // substitute_reason
    public String batch;
    // custpriceextra1
    public String extra1;
    // custpriceextra2
    public String extra2;
    // custpriceextra3
    public String extra3;
    // custpriceextra4
    public String extra4;
    // maxQuantity
    public int sequence;
    // assortmentarticleextra5
    public String line1;
    // assortmentarticleextra6
    public String line2;
    // assortmentarticleextra7
    public String line3;
    // assortmentarticleextra8
    public String line4;
    // assortmentarticleextra9
    public String line5;
    // assortmentarticleextra10
    public String line6;
    // assortmentarticleextra11
    public String line7;
    // assortmentarticleextra12
    public String line8;
    // assortmentarticleextra13
    public String line9;
    // assortmentarticleextra14
    public String line10;
    // assortmentarticleextra15
    public String line11;
    // assortmentarticleextra16
    public String line12;
    // imageurl
    public String path;

    /**
     * Empty item: strings and dates stay null and numbers stay 0 until set one by one.
     */
    public Transaction() {
    }

    /**
     * Sets every text and date field, in column order; the numbers stay 0.
     */
    public Transaction(String number, String reference, String description, String status, String type, Date
                       startDate, Date endDate, String method, String note, String code, String tag, String
                       channel, String region, String zone, String group, String sku, String barcode, String
                       unit, String locale, String batch, String extra1, String extra2, String extra3, String
                       extra4, String line1, String line2, String line3, String line4, String line5, String
                       line6, String line7, String line8, String line9, String line10, String line11, String
                       line12, String path) {
        this.number = number;
        this.reference = reference;
        this.description = description;
        this.status = status;
        this.type = type;
        this.startDate = startDate;
        this.endDate = endDate;
        this.method = method;
        this.note = note;
        this.code = code;
        this.tag = tag;
        this.channel = channel;
        this.region = region;
        this.zone = zone;
        this.group = group;
        this.sku = sku;
        this.barcode = barcode;
        this.unit = unit;
        this.locale = locale;
        this.batch = batch;
        this.extra1 = extra1;
        this.extra2 = extra2;
        this.extra3 = extra3;
        this.extra4 = extra4;
        this.line1 = line1;
        this.line2 = line2;
        this.line3 = line3;
        this.line4 = line4;
        this.line5 = line5;
        this.line6 = line6;
        this.line7 = line7;
        this.line8 = line8;
        this.line9 = line9;
        this.line10 = line10;
        this.line11 = line11;
        this.line12 = line12;
        this.path = path;
    }

    public String getNumber() {
        return number;
    }

    public String getDescription() {
        return description;
    }

    /**
     * The selling pack is held in note, which is the field the sellingPack column fills.
     */
    public String getSellingPack() {
        return note;
    }

    /**
     * The deal price: the case price less the off-invoice amount (noi).
     */
    public double getNetAmount() {
        // Example: amount 24.00 and discount 3.50 give 20.50. With no deal, discount is 0 and the
        // case price comes back unchanged. A discount larger than amount gives a negative result.
        return amount - discount;
    }

    /**
     * True when the item has a deal period: both dates are set (a NULL column reads as the epoch)
     * and the end is not before the start.
     */
    public boolean hasDateRange() {
        // Example, in epoch ms: start 1000 and end 5000 pass. End equal to start also passes,
        // because before is strict. End 500 fails. A null or epoch date on either side returns
        // false before the dates are compared.
        return startDate != null && endDate != null && startDate.getTime() > 0 && endDate.getTime() > 0
                && !endDate.before(startDate);
    }

    @Override
    public String toString() {
        // Joins the three fields with single spaces; a null field shows as the word "null", e.g.
        // "123 null Widget".
        return number + " " + note + " " + description;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is shared with Transaction(Parcel). Null dates are written as -1.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(number);
        dest.writeString(reference);
        dest.writeString(description);
        // Numbers are written with int, double and long writers. The reader must use the matching
        // type at each position, or every later value shifts.
        dest.writeInt(quantity);
        dest.writeString(status);
        dest.writeString(type);
        // srp, prc and noi travel as doubles in this order, so getNetAmount gives the same result
        // after unparcelling.
        dest.writeDouble(tax);
        dest.writeDouble(amount);
        dest.writeDouble(discount);
        // Because -1 marks a missing date, a Date whose time is exactly -1 ms also reads back as
        // null.
        dest.writeLong(startDate != null ? startDate.getTime() : -1);
        dest.writeLong(endDate != null ? endDate.getTime() : -1);
        dest.writeString(method);
        dest.writeString(note);
        dest.writeInt(syncState);
        dest.writeInt(revision);
        dest.writeString(code);
        dest.writeInt(count);
        dest.writeString(tag);
        dest.writeString(channel);
        dest.writeString(region);
        dest.writeString(zone);
        dest.writeString(group);
        dest.writeString(sku);
        dest.writeString(barcode);
        dest.writeString(unit);
        dest.writeString(locale);
        dest.writeString(batch);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeString(extra3);
        dest.writeString(extra4);
        dest.writeInt(sequence);
        dest.writeString(line1);
        dest.writeString(line2);
        dest.writeString(line3);
        dest.writeString(line4);
        dest.writeString(line5);
        dest.writeString(line6);
        dest.writeString(line7);
        dest.writeString(line8);
        dest.writeString(line9);
        dest.writeString(line10);
        dest.writeString(line11);
        dest.writeString(line12);
        dest.writeString(path);
    }

    /**
     * Protected so a subclass's Parcel constructor can call it. It reads exactly the sequence
     * writeToParcel writes, ending with path.
     */
    protected Transaction(Parcel in) {
        number = in.readString();
        reference = in.readString();
        description = in.readString();
        quantity = in.readInt();
        status = in.readString();
        type = in.readString();
        tax = in.readDouble();
        amount = in.readDouble();
        discount = in.readDouble();
        long tmpStartdate = in.readLong();
        // Only -1 maps back to null. Any other value, including 0, becomes a Date, which
        // hasDateRange then treats as unset.
        startDate = tmpStartdate == -1 ? null : new Date(tmpStartdate);
        long tmpEnddate = in.readLong();
        endDate = tmpEnddate == -1 ? null : new Date(tmpEnddate);
        method = in.readString();
        note = in.readString();
        // The sellingPackIndex and displaySequence values come back as ints in the same slots
        // writeToParcel used.
        syncState = in.readInt();
        revision = in.readInt();
        code = in.readString();
        count = in.readInt();
        tag = in.readString();
        channel = in.readString();
        region = in.readString();
        zone = in.readString();
        group = in.readString();
        sku = in.readString();
        barcode = in.readString();
        unit = in.readString();
        locale = in.readString();
        batch = in.readString();
        extra1 = in.readString();
        extra2 = in.readString();
        extra3 = in.readString();
        extra4 = in.readString();
        // sequence holds maxQuantity and is the only number read between the text fields; it sits
        // between extra4 and line1, exactly as written.
        sequence = in.readInt();
        line1 = in.readString();
        line2 = in.readString();
        line3 = in.readString();
        line4 = in.readString();
        line5 = in.readString();
        line6 = in.readString();
        line7 = in.readString();
        line8 = in.readString();
        line9 = in.readString();
        line10 = in.readString();
        line11 = in.readString();
        line12 = in.readString();
        path = in.readString();
    }
}
