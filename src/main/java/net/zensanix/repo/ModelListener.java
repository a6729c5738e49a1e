/*
 * Callbacks that each receive the LabelItem being acted on, for removal, flag changes, pack or
 * reason code choice, substitution, price override, field alert clicks and quantity updates. The
 * other parameters carry the change, for example two Transactions for a substitute.
 */
package net.zensanix.repo;

import net.zensanix.catalog.FieldAlertData;
import net.zensanix.model.LabelItem;
import net.zensanix.model.Transaction;

public interface ModelListener {
 void onRemove(LabelItem labelItem);

 void onFlagChanged(LabelItem labelItem, int i, boolean z);

 void onSellingPackSelected(LabelItem labelItem, String str);

 void onFieldAlertClicked(LabelItem labelItem, FieldAlertData f);

 void onSubstituteSelected(LabelItem labelItem, Transaction transaction, Transaction transaction2);

 void onOverridePriceClicked(LabelItem labelItem);

 void updateQuantity(LabelItem labelItem, int i, boolean z);

 void onReasonCodeSelected(LabelItem labelItem, String str);
}
