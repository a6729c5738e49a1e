/*
 * Serializable description of one label input field, filled in while LabelFormat parses a
 * template.
 */
package net.zensanix.model.batch;

import java.io.Serializable;

public final class LabelField implements Serializable {
    public String name;

    public String title;

    public String pattern;

    public String keypad;

    String hint;

    public LabelField() {
    }
}
