/*
 * Callbacks for clicking, printing and deleting a BatchLabel. NO_OP implements all three as empty
 * methods, for callers that must supply a listener but want no reaction.
 */
package net.zensanix.repo;

import net.zensanix.model.batch.BatchLabel;

public interface ChangeListener {
 public static final ChangeListener NO_OP = new ChangeListener() {
  @Override
  public final void onLabelClicked(BatchLabel batchLabel) {
  }

  @Override
  public final void onPrintLabel(BatchLabel batchLabel) {
  }

  @Override
  public final void onDeleteLabel(BatchLabel batchLabel) {
  }
 };
 public static final String TAG = "g";

 void onLabelClicked(BatchLabel batchLabel);

 void onPrintLabel(BatchLabel batchLabel);

 void onDeleteLabel(BatchLabel batchLabel);
}
