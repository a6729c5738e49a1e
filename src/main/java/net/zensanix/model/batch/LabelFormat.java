/*
 * Parses a label template given as text. Lines of the form "; key: value" become key/value pairs
 * that define input fields and the format name and size. The template with comment and empty lines
 * removed is kept as cleaned text. The constructor strips comments and then parses fields, and
 * both steps split source, so source must be non-null.
 */
package net.zensanix.model.batch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a label print format
 */
public final class LabelFormat implements Serializable {
    public String name;
    public String source;
    private String cleanedText;
    /**
     * Keyed by field name, in template order. parseFields replaces this map during construction.
     */
    public Map<String, LabelField> fields = new LinkedHashMap<>();
    public int revision;

    public String formatName;

    public String formatSize;

    public LabelFormat(String name, String source, int revision) {
        this.name = name;
        this.source = source;
        cleanedText = stripComments(source);
        this.revision = revision;

        parseFields();
    }

    public String getCleanedText() {
        return cleanedText;
    }

    /**
     * Only lines with whitespace after the ';' and after the ':' qualify, so "; title: Price"
     * counts while ";title: Price" and "; title:Price" do not. Splitting on the first ": " lets a
     * value contain further ": ".
     */
    private void parseFields() {

        List<String[]> pairs = new ArrayList<>();
        for (String line : source.split("\n")) {
            if (line.matches("\\s*;\\s+[^\\s]+\\s*:\\s+[^\\s]+.*[^\\s]*\\s*")) {
                String[] pair = line.split(": ", 2);
                String[] keyval = null;
                if (pair.length == 2) {
                    // For "; field: sku", pair[0] is "; field"; dropping the ';' and surrounding
                    // whitespace gives key "field" and value "sku".
                    String key = pair[0].trim().substring(1).trim();
                    String value = pair[1].trim();
                    keyval = new String[]{key, value};
                }

                if (keyval != null) {
                    pairs.add(keyval);
                }
            }
        }

        fields = parseFieldMap(pairs);
        applyHeaders(pairs);
    }

    /**
     * Keys are compared case-sensitively, and a later "formatname" or "formatsize" line overwrites
     * an earlier one.
     */
    private void applyHeaders(Iterable<String[]> pairs) {
        for (String[] keyval : pairs) {
            String key = keyval[0];
            String value = keyval[1];
            switch (key) {
                case "formatname":
                    formatName = value;
                    break;
                case "formatsize":
                    formatSize = value;
                    break;
            }
        }
    }

    /**
     * A "field" line selects, or creates, the current field, and the title, pattern, keypad and
     * hint lines after it apply to that field until the next "field" line. For example "; field:
     * sku" then "; title: SKU" gives {sku → title "SKU"}. Lines before any "field" go to a
     * LabelField that is never put in the map. Repeating a field name reopens its existing entry.
     */
    static private Map<String, LabelField> parseFieldMap(Iterable<String[]> pairs) {

        Map<String, LabelField> fields = new LinkedHashMap<>();

        LabelField f = new LabelField();
        for (String[] keyval : pairs) {
            String key = keyval[0];
            String value = keyval[1];
            switch (key) {
                case "field":
                    if (fields.containsKey(value)) {
                        f = fields.get(value);
                    } else {
                        f = new LabelField();
                        f.name = value;
                        fields.put(value, f);
                    }

                    break;
                case "title":
                    f.title = value;
                    break;
                case "pattern":
                    f.pattern = value;
                    break;
                case "keypad":
                    f.keypad = value;
                    break;
                case "hint":
                    f.hint = value;
                    break;
            }
        }

        return fields;
    }

    /**
     * Strip comment and empty lines from the template.
     */
    private static String stripComments(String templateString) {
        StringBuilder sb = new StringBuilder();

        for (String line : templateString.split("\n")) {
            // Only lines whose first character is ';' are dropped, so an indented ';' line stays
            // in the cleaned text even though parseFields reads it as a pair.
            if (line.length() > 0 && !line.matches(";.*")) {
                sb.append(line).append("\n");
            }
        }

        return sb.toString();
    }
}
