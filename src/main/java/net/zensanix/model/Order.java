/*
 * Database order record that Android can pass between components as a Parcelable. status holds the
 * name of an Operation constant. Every status query goes through Operation.fromString, so a null
 * or unknown status behaves as UNSENT. Together with sendAttempts this decides whether an order is
 * sendable, editable or locked. writeToParcel and the Parcel constructor must handle fields in the
 * same order, with each null date carried as -1.
 */
package net.zensanix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * An order as stored in the database, with some additional information.
 */
public final class Order implements Parcelable {

    /**
     * Android uses this to rebuild Orders from a Parcel through the protected constructor, and to
     * size arrays of them.
     */
    public static final Creator<Order> CREATOR = new Creator<Order>() {
        @Override
        public Order createFromParcel(Parcel in) {
            return new Order(in);
        }

        @Override
        public Order[] newArray(int size) {
            return new Order[size];
        }
    };

    public Long id;

    public String customerId;

    public String clientOrderToken;

    public Date creationDate;

    public String type;

    public String name;

    public String po;

    public String comment;

    public String confirmation;

    // The status of the order.
    public String status;

    // The number of send attempts.
    public int sendAttempts;

    // Date of the last send attempt.
    public Date lastAttemptDate;

    // The byte array representation of the order payload.
    public byte[] payload;

    // Date that we printed the order.
    public Date printedDate;

    // Price Type
    public PriceType priceType;

    public Order() {
    }

    /**
     * The key is matched case-insensitively, so a null key cannot be used. "id" yields null while
     * the order has no id yet, "send_attempts" is rendered in decimal, and unknown keys return
     * null.
     */
    public String getAttribute(String attribute) {
        switch (attribute.toLowerCase()) {
            case "id":
                return id == null ? null : Long.toString(id);
            case "client_order_token":
                return clientOrderToken;
            case "customer.id":
                return customerId;
            case "po":
                return po;
            case "name":
                return name;
            case "type":
                return type;
            case "comment":
                return comment;
            case "confirmation":
                return confirmation;
            case "status":
                return status;
            case "send_attempts":
                return Integer.toString(sendAttempts);
            default:
                return null;
        }
    }

    /**
     * Stores the constant's name, so SENT becomes "SENT", which getStatus maps back to SENT.
     * updateStatus below does the same.
     */
    public void setStatus(Operation operation) {
        status = operation.name();
    }

    /**
     * A null status (none set yet) or an unrecognised string comes back as UNSENT.
     */
    public Operation getStatus() {
        return Operation.fromString(status);
    }

    public void updateStatus(Operation operation) {
        status = operation.name();
    }

    /**
     * Templates are always sendable. An unsent order is sendable only with zero attempts, so a
     * null status with sendAttempts 1 gives false.
     */
    public boolean isSendable() {
        return (isUnsent() && sendAttempts == 0) || isTemplate();
    }

    /**
     * Also true when status is null or holds a name matching no Operation.
     */
    public boolean isUnsent() {
        return Operation.fromString(status) == Operation.UNSENT;
    }

    public boolean isSent() {
        return Operation.fromString(status) == Operation.SENT;
    }

    public boolean isTemplate() {
        return Operation.fromString(status) == Operation.TEMPLATE;
    }

    /**
     * Sent orders are read-only; unsent orders and templates can be changed.
     */
    public boolean isEditable() {
        // Because only SENT counts, a null or unknown status leaves the order editable.
        return !isSent();
    }

    /**
     * An order is locked once a send attempt was made, until the attempts are reset.
     */
    public boolean isLocked() {
        // Depends only on the attempt count, so a template with one attempt is locked yet still
        // sendable through isTemplate.
        return sendAttempts > 0;
    }

    public void setLastAttemptDate(Date date) {
        lastAttemptDate = date;
    }

    /**
     * lastAttemptDate is left as it was.
     */
    public void resetSendAttempts() {
        sendAttempts = 0;
    }

    public String getPo() {
        return po;
    }

    public void setPo(String po) {
        this.po = po;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public void setClientOrderToken(String clientOrderToken) {
        this.clientOrderToken = clientOrderToken;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public Long getId() {
        return id;
    }

    public Date getLastAttemptDate() {
        return lastAttemptDate;
    }

    public void setPrintedDate(Date printedDate) {
        this.printedDate = printedDate;
    }

    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel is read back strictly in write order, so any field added here must be read at
        // the same position in the Parcel constructor. writeValue is used for id so that a null id
        // survives.
        dest.writeValue(this.id);
        dest.writeString(this.customerId);
        dest.writeString(this.clientOrderToken);
        // A null date is written as -1, which the constructor turns back into null. The same holds
        // for the other two dates.
        dest.writeLong(this.creationDate != null ? this.creationDate.getTime() : -1);
        dest.writeString(this.type);
        dest.writeString(this.name);
        dest.writeString(this.po);
        dest.writeString(this.comment);
        dest.writeString(this.confirmation);
        dest.writeString(this.status);
        dest.writeInt(this.sendAttempts);
        dest.writeLong(this.lastAttemptDate != null ? this.lastAttemptDate.getTime() : -1);
        dest.writeByteArray(this.payload);
        dest.writeLong(this.printedDate != null ? this.printedDate.getTime() : -1);
        // Written as the enum name, or null when no price type is set.
        dest.writeString(this.priceType != null ? this.priceType.toString() : null);
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them.
     */
    protected Order(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.customerId = in.readString();
        this.clientOrderToken = in.readString();
        long tmpCreationDate = in.readLong();
        this.creationDate = tmpCreationDate == -1 ? null : new Date(tmpCreationDate);
        this.type = in.readString();
        this.name = in.readString();
        this.po = in.readString();
        this.comment = in.readString();
        this.confirmation = in.readString();
        this.status = in.readString();
        this.sendAttempts = in.readInt();
        long tmpLastAttemptDate = in.readLong();
        this.lastAttemptDate = tmpLastAttemptDate == -1 ? null : new Date(tmpLastAttemptDate);
        this.payload = in.createByteArray();
        long tmpPrintedDate = in.readLong();
        this.printedDate = tmpPrintedDate == -1 ? null : new Date(tmpPrintedDate);
        // A null string gives a null priceType.
        this.priceType = PriceType.fromString(in.readString());
    }

    /**
     * Price basis of an order, parcelled by name.
     */
    public enum PriceType {
        COST,
        RETAIL;

        /**
         * Display text for each constant: "Cost" or "Retail".
         */
        public String getLabel() {
            switch (this) {
                case COST: return "Cost";
                case RETAIL: return "Retail";
                default: return "None";
            }
        }

        /**
         * Null maps to null. Any other value goes to valueOf, which is case-sensitive and throws
         * IllegalArgumentException for a name matching no constant.
         */
        public static PriceType fromString(String name) {
            if (name == null) return null;
            return valueOf(name);
        }
    }
}
