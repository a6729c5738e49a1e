/*
 * Holds either one value or none: empty() leaves the field null, of() rejects null through
 * Objects.requireNonNull, and getValue returns whatever is held.
 */
package net.zensanix.catalog;

import java.util.Objects;

public final class OptionalValue<T> {
 private T value;

 private OptionalValue() {
  this.value = null;
 }

 private OptionalValue(T t) {
  this.value = Objects.requireNonNull(t);
 }

 public static <T> OptionalValue<T> empty() {
  return new OptionalValue<>();
 }

 public static <T> OptionalValue<T> of(T t) {
  return new OptionalValue<>(t);
 }

 public final T getValue() {
  return this.value;
 }
}
