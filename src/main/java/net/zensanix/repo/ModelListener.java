package net.zensanix.repo;

import net.zensanix.catalog.FieldAlertData;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Transaction;

/**
 * Change notifications for a LabelItem. The changed and cleared callbacks come in matching pairs
 * with the same parameters.
 */
public interface ModelListener {
 void onModelChanged(LabelItem labelItem);

 void onFlagChanged(LabelItem labelItem, int i, boolean z);

 void onTextChanged(LabelItem labelItem, String str);

 void onFieldAlert(LabelItem labelItem, FieldAlertData f);

 void onTransactionChanged(LabelItem labelItem, Transaction transaction, Transaction transaction2);

 void onItemRemoved(LabelItem labelItem);

 void onFlagCleared(LabelItem labelItem, int i, boolean z);

 void onTextCleared(LabelItem labelItem, String str);
}
