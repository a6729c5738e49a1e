/*
 * Single callback that receives the selected Transaction.
 */
package net.zensanix.repo;

import net.zensanix.model.Transaction;

public interface ResultListener {
    void onItemSelected(Transaction transaction);
}
