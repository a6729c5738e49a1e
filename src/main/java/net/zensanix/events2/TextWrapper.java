/*
 * Wraps one string in a public final field that the constructor sets.
 */
package net.zensanix.events2;

public final class TextWrapper {
 public final String text;

 public TextWrapper(String str) {
  this.text = str;
 }
}
