package net.zensanix;

import java.util.List;

import net.zensanix.catalog.ItemFlag;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Order;
import net.zensanix.model.OrderInfo;
import net.zensanix.model.Transaction;

/**
 * What one row of an order or catalog list shows. The kind selects the row layout; list adapters
 * use it as their view type, so every kind lies between 0 and 6.
 */
public abstract class RowType {

    public static final int KIND_ITEM = 0;
    public static final int KIND_EDITABLE_ITEM = 1;
    public static final int KIND_UNAVAILABLE_PACK = 2;
    public static final int KIND_UNAVAILABLE_ITEM = 3;
    public static final int KIND_SUBSTITUTE_REQUIRED = 4;
    public static final int KIND_SUBSTITUTE_NOT_FOUND = 5;
    public static final int KIND_DETAIL = 6;

    private final int kind;

    RowType(int kind) {
        this.kind = kind;
    }

    public final int getKind() {
        return kind;
    }

    public final int getViewType() {
        return kind;
    }

    /** A catalog item not in the order, with the customer's history of it and its UPCs. */
    public static final class ItemDisplay extends RowType {
        private final Transaction transaction;
        private final List<OrderInfo> orderInfos;
        private final List<String> upcs;

        public ItemDisplay(Transaction transaction, List<OrderInfo> orderInfos, List<String> upcs) {
            super(KIND_ITEM);
            this.transaction = transaction;
            this.orderInfos = orderInfos;
            this.upcs = upcs;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        public List<OrderInfo> getOrderInfos() {
            return orderInfos;
        }

        public List<String> getUpcs() {
            return upcs;
        }
    }

    /** An order line whose pack is in the catalog; its quantity can be edited. */
    public static final class EditableItemRow extends RowType {
        private final Order order;
        private final LabelItem label;
        private final Transaction transaction;
        private final List<OrderInfo> orderInfos;
        private final List<String> packOptions;
        private final List<String> reasonCodes;
        private final List<ItemFlag> flags;
        private final List<String> upcs;

        public EditableItemRow(Order order, LabelItem label, Transaction transaction, List<OrderInfo> orderInfos,
                               List<String> packOptions, List<String> reasonCodes, List<ItemFlag> flags, List<String> upcs) {
            super(KIND_EDITABLE_ITEM);
            this.order = order;
            this.label = label;
            this.transaction = transaction;
            this.orderInfos = orderInfos;
            this.packOptions = packOptions;
            this.reasonCodes = reasonCodes;
            this.flags = flags;
            this.upcs = upcs;
        }

        public Order getOrder() {
            return order;
        }

        public LabelItem getLabel() {
            return label;
        }

        public Transaction getTransaction() {
            return transaction;
        }

        public List<OrderInfo> getOrderInfos() {
            return orderInfos;
        }

        public List<String> getPackOptions() {
            return packOptions;
        }

        public List<ItemFlag> getFlags() {
            return flags;
        }

        public List<String> getUpcs() {
            return upcs;
        }

        /** The order type's reason codes, offered for the line. */
        public List<String> getReasonCodes() {
            return reasonCodes;
        }
    }

    /** An order line whose pack the catalog no longer sells; the packs it does sell are offered. */
    public static final class UnavailablePackRow extends RowType {
        private final LabelItem label;
        private final List<String> packOptions;

        public UnavailablePackRow(LabelItem label, List<String> packOptions) {
            super(KIND_UNAVAILABLE_PACK);
            this.label = label;
            this.packOptions = packOptions;
        }

        public LabelItem getLabel() {
            return label;
        }

        public List<String> getPackOptions() {
            return packOptions;
        }
    }

    /** An order line whose item is not in the catalog at all. */
    public static final class UnavailableItemRow extends RowType {
        private final LabelItem label;

        public UnavailableItemRow(LabelItem label) {
            super(KIND_UNAVAILABLE_ITEM);
            this.label = label;
        }

        public LabelItem getLabel() {
            return label;
        }
    }

    /** An order line whose item must be replaced by its substitute. */
    public static final class SubstituteRequiredRow extends RowType {
        private final LabelItem label;
        private final Transaction original;
        private final Transaction substitute;

        public SubstituteRequiredRow(LabelItem label, Transaction original, Transaction substitute) {
            super(KIND_SUBSTITUTE_REQUIRED);
            this.label = label;
            this.original = original;
            this.substitute = substitute;
        }

        public LabelItem getLabel() {
            return label;
        }

        public Transaction getOriginal() {
            return original;
        }

        public Transaction getSubstitute() {
            return substitute;
        }
    }

    /** An order line that needs a substitute the catalog does not have. */
    public static final class SubstituteNotFoundRow extends RowType {
        private final LabelItem label;
        private final Transaction transaction;

        public SubstituteNotFoundRow(LabelItem label, Transaction transaction) {
            super(KIND_SUBSTITUTE_NOT_FOUND);
            this.label = label;
            this.transaction = transaction;
        }

        public LabelItem getLabel() {
            return label;
        }

        public Transaction getTransaction() {
            return transaction;
        }
    }

    /** An order line shown without catalog data (blind ordering). */
    public static final class DetailDisplay extends RowType {
        public final LabelItem item;
        public final Transaction transaction;

        public DetailDisplay(LabelItem item, Transaction transaction) {
            super(KIND_DETAIL);
            this.item = item;
            this.transaction = transaction;
        }
    }
}
