/*
 * Wraps one LabelItem in a final field, so the reference cannot be replaced.
 */
package net.zensanix.events2;

import net.zensanix.model.LabelItem;

public final class ModelHolder {
 public final LabelItem model;

 public ModelHolder(LabelItem model2) {
  model = model2;
 }
}
