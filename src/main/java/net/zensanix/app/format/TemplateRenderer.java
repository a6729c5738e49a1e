/*
 * Builds a ZPL print job from a ReportDocument. The master template's {source.field} tokens are
 * resolved against the order, and the detail template is rendered once per report line and spliced
 * in at the details placeholder. If the order carries a signature image, it is scaled, binarized
 * and sent as PNG-based ZPL commands in place of the signature placeholder. Two header lines in
 * the master template, sig-max-width-px and px-to-unit-ratio, drive that signature step.
 */
package net.zensanix.app.format;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.zensanix.helpers.BitmapUtils;
import net.zensanix.model.batch.DeviceInfo;
import net.zensanix.model.batch.ReportDocument;
import net.zensanix.model.batch.ReportLine;

/**
 * Merges templates with an order to create a ZPL document.
 */
public final class TemplateRenderer {

    public static String FOR_EACH_START = "<for-each-detail>", FOR_EACH_END = "</for-each-detail>",
            DETAILS_PLACEHOLDER = "<details-placeholder/>", SIGNATURE_PLACEHOLDER = "<signature-placeholder/>";

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private BitmapUtils helper = new BitmapUtils();

    /**
     * Reads a header line such as "; sig-max-width-px: 400" and returns the trimmed text after the
     * colon, here "400", or null when no line matches; the key goes into the regex unescaped.
     */
    private static String findHeaderValue(String key, String template) {
        Matcher m = Pattern.compile("\\s*;\\s*" + key + "\\s*:\\s*(\\S.*?)\\s*?(?:\\n|$)").matcher(template);
        if (m.find())
            return m.group(1);
        else
            return null;
    }

    /**
     * The master template is resolved with no line, so only order and device tokens belong in it.
     */
    public static String render(ReportDocument doc) {
        byte[] sigBytes = doc.order.payload;
        String result = replacePlaceholders(doc.masterTemplate, doc, null);
        StringBuilder detailsBuilder = new StringBuilder();
        String detailsHolder = DETAILS_PLACEHOLDER;
        for (ReportLine line : doc.lines) {
            detailsBuilder.append(replacePlaceholders(doc.detailTemplate, doc, line));
        }
        result = result.replace(detailsHolder, detailsBuilder.toString());

        // When a signature is present, both header values must exist, since a null from
        // findHeaderValue makes the parse calls throw.
        if (sigBytes != null) {
            Bitmap sigSrc = BitmapFactory.decodeByteArray(sigBytes, 0, sigBytes.length);
            int newBmpWidth = Integer.parseInt(findHeaderValue("sig-max-width-px", doc.masterTemplate));
            // Only wider images are shrunk, keeping the aspect ratio: 800x300 with a 400 px limit
            // becomes 400x150, with the height rounded down by integer division.
            if (sigSrc.getWidth() > newBmpWidth) {
                int newBmpHeight = newBmpWidth * sigSrc.getHeight() / sigSrc.getWidth();
                sigSrc = Bitmap.createScaledBitmap(sigSrc, newBmpWidth, newBmpHeight, true);
            }

            Bitmap bmp = BitmapUtils.toBinarized(sigSrc);

            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, outputStream);
            byte[] png = outputStream.toByteArray();

            // Append ZPL to download the image as a ZPL-encoded asset
            String sigDownload = "^XA~DYR:SIG.PNG,P,P," + png.length + ",," + toHex(png) + "^FS^XZ";
            // ^LL sets the label length to the bitmap height times the ratio, so 150 px at 2.0
            // gives 300. The image is stored as R:SIG.PNG by ~DY, printed with ^IM and then
            // removed with ^ID.
            String sigPrint = "^XA^LL" + (int)(bmp.getHeight() * Double.parseDouble(findHeaderValue("px-to-unit-ratio", doc.masterTemplate))) + "^FO0,0^IMR:SIG.PNG^FS^XZ";
            String sigDelete = "^XA^ID" + "R:SIG.PNG" + "^FS^XZ";
            String sigZpl = sigDownload + "\n" + sigPrint + "\n" + sigDelete + "\n";
            result = result.replace(SIGNATURE_PLACEHOLDER, sigZpl);
        }

        return result;
    }

    /**
     * Emits two uppercase hex digits per byte, high nibble first, so 0xA7 becomes "A7"; masking
     * with 0xFF keeps negative bytes from sign-extending.
     */
    private static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    private static String replacePlaceholders(String template, ReportDocument doc, ReportLine line) {
        String newDoc = template;
        // The lazy groups split at the first dot, so {item.a.b} gives source "item" and field
        // "a.b". Tokens are found in the untouched template, and replaceAll swaps every copy at
        // once, while quoteReplacement keeps $ and backslashes in values literal.
        Matcher matcher = Pattern.compile("\\{(.+?)\\.(.+?)\\}").matcher(template);
        while (matcher.find()) {
            String from = matcher.group(1);
            String what = matcher.group(2);
            String replaced = resolveToken(from, what, doc, line);
            newDoc = newDoc.replaceAll("\\{" + from + "\\." + what + "\\}", Matcher.quoteReplacement(replaced));
        }

        return newDoc;
    }

    /**
     * An unknown source, or a null device value, resolves to an empty string.
     */
    private static String resolveToken(String from, String what, ReportDocument doc, ReportLine line) {
        switch (from) {
            case "order":
                return doc.resolveField(what);
            case "line":
                return line.resolveLineField(what);
            case "item":
                return line.resolveItemField(what);
            case "device":
                return DeviceInfo.getDeviceInfo(what) != null ? DeviceInfo.getDeviceInfo(what) : "";
            default:
                return "";
        }
    }
}
