/*
 * A checked exception with no message or fields of its own.
 */
package com.solvilio.dataman.sdk.exceptions;

public class UnsupportedCameraModeException extends Exception {
}
