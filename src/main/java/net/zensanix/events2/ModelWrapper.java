/*
 * Wraps one LabelItem in a public non-final field that holders may replace.
 */
package net.zensanix.events2;

import net.zensanix.model.LabelItem;

public final class ModelWrapper {
 public LabelItem model;

 public ModelWrapper(LabelItem model2) {
  model = model2;
 }
}
