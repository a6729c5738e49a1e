/*
 * Receives the chosen SearchFilter; NO_OP discards it for callers that must supply a listener.
 */
package net.zensanix.repo;

import net.zensanix.model.SearchFilter;

public interface StatusListener {
 public static final StatusListener NO_OP = new StatusListener() {
  @Override
  public final void onSearchFilterSelected(SearchFilter searchFilter) {
  }
 };
 public static final String TAG = "o";

 void onSearchFilterSelected(SearchFilter searchFilter);
}
