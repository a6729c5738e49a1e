package net.zensanix.repo;

import net.zensanix.model.batch.BatchLabel;

public interface ChangeListener {
 /**
  * Ignores change, create and delete notifications; use it where a listener is required but
  * nothing should react.
  */
 public static final ChangeListener NO_OP = new ChangeListener() {
  @Override
  public final void onChanged(BatchLabel batchLabel) {
  }

  @Override
  public final void onCreated(BatchLabel batchLabel) {
  }

  @Override
  public final void onDeleted(BatchLabel batchLabel) {
  }
 };
 public static final String TAG = "g";

 void onChanged(BatchLabel batchLabel);

 void onCreated(BatchLabel batchLabel);

 void onDeleted(BatchLabel batchLabel);
}
