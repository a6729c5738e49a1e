// Stand-in for the Manatee Works barcode data parser (com.manateeworks.MWParser), which no registry
// serves. Only the two calls XmlResultParser makes are here. It reads the sealed payload the reader
// SDK builds (hex of AES-128/ECB: 4-byte little-endian length, version byte, header
// "<name><version>|<type hex>|<gs1 flag>|", then the decoded bytes; key: the two key bytes the SDK
// puts first, then zeros) and parses GS1 element strings. Other parser kinds are not carried here:
// for them both calls return null, which the caller treats as "unsupported parser".
package com.manateeworks;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class MWParser {

    /** Parser flag bit for GS1 element strings. */
    public static final int MWP_PARSER_MASK_GS1 = 0x01;

    /** Key bytes the reader SDK seals its payload with. */
    private static final byte[] KEY = {25, 28, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    private static final char GS = 0x1D;

    private MWParser() {
    }

    /** Parses the sealed payload and answers JSON, or null when no enabled parser applies. */
    public static String MWPgetJSON(int parserMask, byte[] sealedHex) {
        List<String[]> elements = parse(parserMask, sealedHex);
        if (elements == null) {
            return null;
        }
        StringBuilder json = new StringBuilder("{\"Parser\":\"GS1\",\"Status\":\"Success\",\"Elements\":[");
        for (int i = 0; i < elements.size(); i++) {
            json.append(i == 0 ? "" : ",").append("{\"AI\":\"").append(elements.get(i)[0])
                    .append("\",\"Value\":\"").append(escape(elements.get(i)[1])).append("\"}");
        }
        return json.append("]}").toString();
    }

    /** Parses the sealed payload and answers "(AI)value" text, or null when no enabled parser applies. */
    public static String MWPgetFormattedText(int parserMask, byte[] sealedHex) {
        List<String[]> elements = parse(parserMask, sealedHex);
        if (elements == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (String[] element : elements) {
            text.append('(').append(element[0]).append(')').append(element[1]);
        }
        return text.toString();
    }

    private static List<String[]> parse(int parserMask, byte[] sealedHex) {
        if ((parserMask & MWP_PARSER_MASK_GS1) == 0 || sealedHex == null) {
            return null;
        }
        try {
            String hex = new String(sealedHex, StandardCharsets.US_ASCII);
            byte[] sealed = new byte[hex.length() / 2];
            for (int i = 0; i < sealed.length; i++) {
                sealed[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] payload = cipher.doFinal(sealed);
            // header after length (4) and version (1): "...|<type>|<gs1>|" then the data
            String rest = new String(payload, 5, payload.length - 5, StandardCharsets.ISO_8859_1);
            int bar1 = rest.indexOf('|');
            int bar2 = rest.indexOf('|', bar1 + 1);
            int bar3 = rest.indexOf('|', bar2 + 1);
            if (bar1 < 0 || bar2 < 0 || bar3 < 0 || !"1".equals(rest.substring(bar2 + 1, bar3))) {
                return null;
            }
            return splitGs1(rest.substring(bar3 + 1));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Splits a GS1 element string into (AI, value) pairs. A leading symbology identifier ("]C1"
     * and the like) or FNC1 is dropped. AIs of fixed length end by length; the others end at a GS
     * separator or at the end of the data.
     */
    static List<String[]> splitGs1(String data) {
        String s = data;
        if (s.startsWith("]") && s.length() >= 3) {
            s = s.substring(3);
        }
        List<String[]> out = new ArrayList<>();
        int pos = 0;
        while (pos < s.length()) {
            if (s.charAt(pos) == GS) {
                pos++;
                continue;
            }
            int aiLength = aiLength(s, pos);
            int fixed = fixedLength(s.substring(pos, Math.min(s.length(), pos + 2)));
            if (aiLength < 0 || pos + aiLength > s.length()) {
                return null;
            }
            String ai = s.substring(pos, pos + aiLength);
            pos += aiLength;
            int end;
            if (fixed > 0) {
                end = Math.min(s.length(), pos + fixed);
            } else {
                end = s.indexOf(GS, pos);
                if (end < 0) {
                    end = s.length();
                }
            }
            out.add(new String[]{ai, s.substring(pos, end)});
            pos = end;
        }
        return out.isEmpty() ? null : out;
    }

    /** Number of digits of the AI that starts at pos, by its first two digits. */
    private static int aiLength(String s, int pos) {
        if (pos + 2 > s.length()) {
            return -1;
        }
        int head;
        try {
            head = Integer.parseInt(s.substring(pos, pos + 2));
        } catch (NumberFormatException e) {
            return -1;
        }
        if (head <= 2 || (head >= 10 && head <= 22) || head == 30 || head == 37 || head >= 90) {
            return 2;
        }
        if ((head >= 23 && head <= 25) || (head >= 40 && head <= 42)) {
            return 3;
        }
        return 4;
    }

    /** Value length of the AIs whose length is fixed by the GS1 table; 0 for variable length. */
    private static int fixedLength(String head) {
        switch (head) {
            case "00":
                return 18;
            case "01":
            case "02":
                return 14;
            case "11":
            case "12":
            case "13":
            case "15":
            case "16":
            case "17":
                return 6;
            case "20":
                return 2;
            case "31":
            case "32":
            case "33":
            case "34":
            case "35":
            case "36":
                return 6;
            default:
                return 0;
        }
    }

    private static String escape(String value) {
        StringBuilder b = new StringBuilder();
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
