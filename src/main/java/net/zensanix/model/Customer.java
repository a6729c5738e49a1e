/*
 * Holds one customer row and passes it between components as a Parcel. Any field can also be read
 * as text by its column name. getFieldValue maps column or field names to values and formats the
 * four amounts with PriceFormat.currencyFormat. getDisplayName falls back to the id and also backs
 * toString. writeToParcel and the private Parcel constructor must handle the same fields in the
 * same order.
 */
package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import net.zensanix.helpers.PriceFormat;

/**
 * A row of the customers table of the User database. The four amounts are read from the
 * surchargethreshold, surchargeamount, discountthreshold and discountamount columns.
 */
public final class Customer implements Parcelable {

    /**
     * Android calls this to rebuild a Customer from a Parcel; it delegates to the private
     * constructor.
     */
    public static final Creator<Customer> CREATOR = new Creator<Customer>() {
        @Override
        public Customer createFromParcel(Parcel in) {
            return new Customer(in);
        }

        @Override
        public Customer[] newArray(int size) {
            return new Customer[size];
        }
    };

    public String custId;
    public String name;
    public String assortment;
    public String extra1;
    public String extra2;
    public String extra3;
    public String extra4;
    public String contactName;
    public String address1;
    public String address2;
    public String city;
    public String state;
    public String zip;
    public String phoneNumber;
    public String paymentTerms;
    public String creditHold;
    public String creditLimit;
    /**
     * Kept as a boolean, so getFieldValue gives "true" or "false" and the Parcel carries it as an
     * int.
     */
    public boolean substitutionEnabled;
    public String email;
    // surchargethreshold
    public double creditBalance;
    // surchargeamount
    public double balance;
    // discountthreshold
    public double lastPayment;
    // discountamount
    public double outstanding;

    public Customer() {
    }

    public String getCustId() {
        return custId;
    }

    /**
     * Returns the same value as getCustId.
     */
    public String getId() {
        return custId;
    }

    public String getName() {
        return name;
    }

    /**
     * The name, or the customer id when the row has no name.
     */
    public String getDisplayName() {
        // An empty name counts as missing, so a customer with name "" shows its custId. If custId
        // is also null, the result is null.
        return name != null && !name.isEmpty() ? name : custId;
    }

    /**
     * Looks a value up by its customers column name (or field name), case-insensitively; unknown
     * keys and a null key give null. Amounts are formatted as currency.
     */
    public String getFieldValue(String field) {
        if (field == null) return null;
        // Lowercasing with Locale.ENGLISH keeps keys matching under every default locale; under
        // Turkish rules "CUSTID" would lowercase to a dotless i and miss "custid".
        switch (field.toLowerCase(Locale.ENGLISH)) {
            // Several keys reach the same field: "id" and "custid" both give custId. "state" and
            // "stateabbrev" work the same way, as do "zip" and "zipcode".
            case "custid": case "id": return custId;
            case "name": return name;
            case "assortment": return assortment;
            case "extra1": return extra1;
            case "extra2": return extra2;
            case "extra3": return extra3;
            case "extra4": return extra4;
            case "contactname": return contactName;
            case "address1": return address1;
            case "address2": return address2;
            case "city": return city;
            case "stateabbrev": case "state": return state;
            case "zipcode": case "zip": return zip;
            case "phonenumber": return phoneNumber;
            case "paymentterms": return paymentTerms;
            case "credithold": return creditHold;
            case "creditlimit": return creditLimit;
            case "substitutionenabled": return Boolean.toString(substitutionEnabled);
            case "email": return email;
            // The amount keys are formatted from doubles, so they give a formatted value even when
            // the amount was never set; 0.0 comes back as the formatted zero.
            case "surchargethreshold": return PriceFormat.currencyFormat.format(creditBalance);
            case "surchargeamount": return PriceFormat.currencyFormat.format(balance);
            case "discountthreshold": return PriceFormat.currencyFormat.format(lastPayment);
            case "discountamount": return PriceFormat.currencyFormat.format(outstanding);
            default: return null;
        }
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is shared with Customer(Parcel).
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(custId);
        dest.writeString(name);
        dest.writeString(assortment);
        dest.writeString(extra1);
        dest.writeString(extra2);
        dest.writeString(extra3);
        dest.writeString(extra4);
        dest.writeString(contactName);
        dest.writeString(address1);
        dest.writeString(address2);
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(zip);
        dest.writeString(phoneNumber);
        dest.writeString(paymentTerms);
        dest.writeString(creditHold);
        dest.writeString(creditLimit);
        // The flag travels as 1 or 0, and the reader treats only 1 as true.
        dest.writeInt(substitutionEnabled ? 1 : 0);
        dest.writeString(email);
        dest.writeDouble(creditBalance);
        dest.writeDouble(balance);
        dest.writeDouble(lastPayment);
        dest.writeDouble(outstanding);
    }

    /**
     * Must read exactly the sequence writeToParcel writes. A field added in one place but not the
     * other, or at a different position, makes every later value come from the wrong slot.
     */
    private Customer(Parcel in) {
        custId = in.readString();
        name = in.readString();
        assortment = in.readString();
        extra1 = in.readString();
        extra2 = in.readString();
        extra3 = in.readString();
        extra4 = in.readString();
        contactName = in.readString();
        address1 = in.readString();
        address2 = in.readString();
        city = in.readString();
        state = in.readString();
        zip = in.readString();
        phoneNumber = in.readString();
        paymentTerms = in.readString();
        creditHold = in.readString();
        creditLimit = in.readString();
        substitutionEnabled = in.readInt() == 1;
        email = in.readString();
        creditBalance = in.readDouble();
        balance = in.readDouble();
        lastPayment = in.readDouble();
        outstanding = in.readDouble();
    }
}
