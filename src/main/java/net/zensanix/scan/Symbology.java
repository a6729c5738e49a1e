/*
 * Reads AIM code identifiers: a "]" followed by a symbology character, a modifier character and
 * the data. stripPrefix returns only the data. getSymbologyName turns the symbology character into
 * a name and falls back to the caller's source string when there is no prefix or the code is
 * unknown.
 */
package net.zensanix.scan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Symbology {
    // AIM code identifier prefix: "]" + symbology code + modifier + data
    private final static Pattern PATTERN = Pattern.compile("^\\](.)(.)(.+)");

    public static String stripPrefix(String barcode) {
        final Matcher m = PATTERN.matcher(barcode.trim());
        if (m.matches()) {
            // For example, "]E0123" yields "123". At least one data character is required, so
            // "]C1" alone does not match and is returned trimmed.
            return m.group(3);
        }

        return barcode.trim();
    }

    public static String getSymbologyName(String barcode, String source) {
        final Matcher m = PATTERN.matcher(barcode.trim());
        if (!m.matches()) {
            // Unprefixed input keeps the source name the caller gave, such as "EltaLia input".
            return source;
        }

        final String symbolCode = m.group(1);
        final String modifier = m.group(2);

        switch (symbolCode) {
            case "A":
                return "Code 39";
            case "C":
                return "Code 128";
            case "E":
                // "]E4" gives "EAN 8"; any other modifier after E gives "UPC/EAN".
                switch (modifier) {
                    case "4":
                        return "EAN 8";
                    default:
                        return "UPC/EAN";
                }
            case "F":
                return "Codabar";
            case "G":
                return "Code 93";
            case "H":
                return "Code 11";
            case "I":
                return "I2of5";
            case "M":
                return "MSI";
            case "P":
                return "Plessey";
            case "Q":
                return "QR";
            case "S":
                return "IATA2of5";
            case "e":
                return "GS1 DataBar";
            // The switch is case-sensitive, so "e" and "E" map to different names, while "X" and
            // any unlisted code return source.
            case "X":
            default:
                return source;
        }
    }
}
