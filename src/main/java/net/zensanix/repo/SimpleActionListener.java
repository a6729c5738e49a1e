/*
 * One no-argument callback, onAction, that returns nothing.
 */
package net.zensanix.repo;

public interface SimpleActionListener {
 void onAction();
}
