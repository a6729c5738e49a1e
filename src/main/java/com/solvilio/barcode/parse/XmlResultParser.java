/*
 * Turns one device result batch into ParsedResult objects. parse walks the READ_XML document and
 * creates a ParsedResult per result element, the first being the root and nested ones keeping
 * their own XML fragment. It attaches PNG bytes and graphics text from the batch's IMAGE and
 * IMAGE_GRAPHICS entries by image_id, and fills status, text, symbology and the GS1 flag from the
 * general section. When a parser type other than NONE is set and both the base64 full string and
 * the symbology are known, the data is framed and AES-encrypted by encryptToHex and handed to
 * MWParser for JSON and formatted text. Callers must set batch, parsedResults and parserType
 * before calling parse.
 */
package com.solvilio.barcode.parse;

import android.graphics.Bitmap;
import android.util.Base64;

import com.solvilio.dataman.sdk.ResultFlags;
import com.solvilio.result.collector.ResponseEntry;
import com.solvilio.result.collector.ResultBatch;
import com.manateeworks.MWParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All state lives in package-private fields; parse only appends to parsedResults, so the list must
 * already exist and is never cleared here.
 */
final class XmlResultParser {
    /**
     * Searched by getItem, getDataByType and findDecodedText; it must be set before parse, which
     * fails on the first result element's add otherwise only if parsedResults is also missing.
     */
    ResultBatch batch;
    ArrayList<ParsedResult> parsedResults;

    /**
     * Null or NONE skips the encryption and MWParser step entirely.
     */
    BarcodeReader.ParserType parserType;

    /**
     * Scans the first READ_STRING entry's XML for a result whose id outside decode/symbol equals
     * imageId and returns the text of the id inside that result's decode/symbol; for example, with
     * imageId 3, a result whose id is 3 and whose symbol id is ]d2 returns ]d2. Returns null when
     * there is no READ_STRING entry, no match, or the XML fails to parse.
     */
    private String findDecodedText(final int imageId) {
        List<ResponseEntry> strings = getDataByType(ResultFlags.READ_STRING);
        if (strings.size() > 0) {
            try {
                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();

                xmlPullParser.setInput(new StringReader(strings.get(0).getText()));
                int eventType = xmlPullParser.getEventType();
                boolean inResult = false;
                boolean inId = false;
                boolean inDecode = false;
                boolean inSymbol = false;
                // Separate flags let the same id tag name mean the image number outside
                // decode/symbol and the identifier text inside it.
                boolean inIdInSymbol = false;
                // Set by each id read outside a symbol and kept until the next such id.
                boolean imageFound = false;
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        String startTag = xmlPullParser.getName();
                        if ("result".equals(startTag)) {
                            inResult = true;
                        }
                        else if("id".equals(startTag) && inResult) {
                            if(inDecode && inSymbol) {
                                inIdInSymbol = true;
                            } else {
                                inId = true;
                            }
                        }
                        else if("decode".equals(startTag) && inResult) {
                            inDecode = true;
                        }
                        else if("symbol".equals(startTag) && inResult && inDecode) {
                            inSymbol = true;
                        }
                    }
                    else if (eventType == XmlPullParser.END_TAG) {
                        String endTag = xmlPullParser.getName();
                        if ("result".equals(endTag)) {
                            inResult = false;
                        }
                        else if("id".equals(endTag) && inResult) {
                            if(inDecode && inSymbol) {
                                inIdInSymbol = false;
                            } else {
                                inId = false;
                            }
                        }
                        else if("decode".equals(endTag) && inResult) {
                            inDecode = false;
                        }
                        else if("symbol".equals(endTag) && inResult && inDecode) {
                            inSymbol = false;
                        }
                    }
                    else if (eventType == XmlPullParser.TEXT) {
                        if(inResult && inId) {
                            try {
                                // Whitespace or other non-numeric text inside an id throws
                                // NumberFormatException, which is printed and leaves imageFound as
                                // it was.
                                int id = Integer.valueOf(xmlPullParser.getText());
                                imageFound = (imageId == id);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }

                        }
                        if (inResult && inDecode && inSymbol && inIdInSymbol && imageFound) {
                            // Returned on the first matching text event, so only the first
                            // matching symbol counts.
                            return xmlPullParser.getText();
                        }
                    }
                    eventType = xmlPullParser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    final List<ResponseEntry> getDataByType(ResultFlags type) {
        // Returns a new list in batch order; it is empty, never null, when no entry has the type.
        List<ResponseEntry> output = new ArrayList<>();
        for (ResponseEntry e : batch.entries) {
            if (e.key.type.equals(type)) {
                output.add(e);
            }
        }
        return output;
    }

    private ResponseEntry getItem(ResultFlags type, int id) {
        // First entry matching both type and id, or null; used to pair a result's image_id with
        // its IMAGE and IMAGE_GRAPHICS entries.
        for (ResponseEntry e : batch.entries) {
            if (e.key.type.equals(type) && e.key.id == id) {
                return e;
            }
        }
        return null;
    }

    /**
     * rawParseData supplies the first two bytes of the AES key and must hold at least two bytes
     * whenever a parser type other than NONE is set. Results are appended in document order, root
     * first. XML and IO errors from the pull parser propagate to the caller, while errors inside a
     * single text value are swallowed.
     */
    final void parse(String xml, byte[] rawParseData) throws XmlPullParserException, IOException {

        XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = xmlPullParserFactory.newPullParser();
        xmlPullParser.setInput(new StringReader(xml));

        // currentResult returns to root after each nested result closes, so general data that
        // follows a nested result lands on the root.
        ParsedResult root = null;
        ParsedResult currentResult = null;
        String currentTag = null;
        // Re-read on every start tag, so when full_string's text arrives it holds that element's
        // encoding attribute, or null when the attribute is absent.
        String encoding = null;

        boolean inGeneral = false;
        boolean inValidation = false;
        boolean inResult = false;

        StringBuilder resultStringBuilder = new StringBuilder();

        String symbology = null;
        byte[] fullStringByteData = null;
        // These three gather one result's full string, symbology and GS1 flag; isGS1 is cleared at
        // each new result element.
        String isGS1 = null;

        int eventType = xmlPullParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                currentTag = xmlPullParser.getName();
                encoding = xmlPullParser.getAttributeValue(null, "encoding");
                if ("general".equals(currentTag)) {
                    inGeneral = true;
                } else if ("validation".equals(currentTag)) {
                    inValidation = true;
                } else if ("result".equals(currentTag)) {
                    currentResult = new ParsedResult();
                    isGS1 = null;
                    // The first result keeps the whole document as its xml; every later one
                    // rebuilds its own fragment from the events between its start and end tag.
                    if (root == null) {
                        root = currentResult;
                        currentResult.xml = xml;
                    } else {
                        // nested results collect their own xml fragment
                        resultStringBuilder.setLength(0);
                        inResult = true;
                    }

                    // Result id from the "id" attribute
                    try {
                        // A missing or non-numeric id attribute throws and is ignored, leaving id
                        // as it was; findDecodedText later searches for that value.
                        currentResult.id = Integer.valueOf(xmlPullParser.getAttributeValue(null, "id"));
                    } catch (Exception e) {
                        String tag = getClass().getSimpleName();
                    }

                    try {
                        // A missing image_id makes Integer.valueOf throw, which skips both the
                        // image and the graphics lookups for this result.
                        String imageId = xmlPullParser.getAttributeValue(null, "image_id");
                        int currentId = Integer.valueOf(imageId);

                        ResponseEntry entry = getItem(ResultFlags.IMAGE, currentId);
                        if (entry != null) {
                            try {
                                Bitmap bitmap = (Bitmap) entry.data;
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                if (bitmap != null) {
                                    // PNG is lossless, so the quality argument of 100 has no
                                    // effect; the stored bytes are a re-encoding of the bitmap.
                                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                                    currentResult.image = stream.toByteArray();
                                }
                            } catch (Throwable t) {
                                String tag = getClass().getSimpleName();
                            }
                        }

                        entry = getItem(ResultFlags.IMAGE_GRAPHICS, currentId);
                        if (entry != null) {
                            currentResult.imageGraphics = entry.getText();
                        }
                    } catch (Exception e) {
                        String tag = getClass().getSimpleName();
                    }

                    // Every result element is added, including ones whose id or image lookup
                    // failed.
                    parsedResults.add(currentResult);
                }

                // Runs after the result branch, so a nested result's own start tag is the first
                // thing in its fragment; each attribute is written followed by a space.
                if (inResult) {
                    resultStringBuilder.append("<" + xmlPullParser.getName() + " ");
                    for (int i = 0; i < xmlPullParser.getAttributeCount(); i++) {
                        resultStringBuilder.append(xmlPullParser.getAttributeName(i) + "=\"" + xmlPullParser.getAttributeValue(i) + "\" ");
                    }
                    resultStringBuilder.append(">");
                }

            } else if (eventType == XmlPullParser.END_TAG) {
                String endTag = xmlPullParser.getName();
                // Appended before the result branch clears inResult, so the fragment includes its
                // closing result tag.
                if (inResult) {
                    resultStringBuilder.append("</" + xmlPullParser.getName() + ">");
                }

                if ("general".equals(endTag)) {
                    inGeneral = false;
                } else if ("validation".equals(endTag)) {
                    inValidation = false;
                } else if ("result".equals(endTag)) {
                    // Only a nested result has a fragment to store; closing the root leaves its
                    // xml as the whole document.
                    if (inResult) {
                        currentResult.xml = resultStringBuilder.toString();
                        inResult = false;
                    }
                    currentResult = root;
                }

                // Clearing currentTag keeps whitespace text between elements from being read as
                // the previous element's value.
                currentTag = null;
            } else if (eventType == XmlPullParser.TEXT) {

                if (inResult) {
                    resultStringBuilder.append(xmlPullParser.getText());
                }

                try {
                    if (inGeneral) {
                        if ("status".equals(currentTag)) {
                            // Any status text other than exactly GOOD READ marks the result
                            // invalid.
                            if ("GOOD READ".equals(xmlPullParser.getText())) {
                                currentResult.valid = true;
                            } else {
                                currentResult.valid = false;
                            }
                        } else if ("full_string".equals(currentTag)) {
                            String fullString = xmlPullParser.getText();
                            // full_string is used only when encoding is base64. Other encodings
                            // leave text and fullStringByteData unset, so no parser call
                            // happens for that result. The decoded bytes become a String in the
                            // platform default charset.
                            if (encoding != null) {
                                if ("base64".equals(encoding)) {
                                    fullStringByteData = Base64.decode(fullString.getBytes(), Base64.DEFAULT);
                                    currentResult.text = new String(fullStringByteData);
                                }
                            }
                        } else if ("symbology".equals(currentTag)) {
                            symbology = xmlPullParser.getText();
                            currentResult.symbology = symbologyFromName(symbology);
                        } else if ("isGS1".equals(currentTag)) {
                            isGS1 = xmlPullParser.getText();
                            // Sets the result flag directly; the same value also decides below
                            // whether findDecodedText is consulted.
                            currentResult.isGS1 = xmlPullParser.getText().equals("1");

                        }

                        // Checked on every text event inside general and acts once both
                        // full_string and symbology are known, in either order. The variables are
                        // cleared afterwards, so a later isGS1 element still sets the result flag
                        // but no longer affects the parser call.
                        if (fullStringByteData != null && symbology != null) {
                            if (isGS1 == null) {
                                // Without an explicit isGS1, GS1 is inferred from the symbol
                                // identifier: ]C1 for Code 128, ]e0 for Databar, ]d2 for Data
                                // Matrix, ]Q3 for QR and ]J1 for DotCode count as GS1, and every
                                // other symbology gives false. If findDecodedText returns null,
                                // isGS1 stays null.
                                String decoded = findDecodedText(currentResult.id);
                                if (decoded != null) {
                                    BarcodeReader.Symbology s = symbologyFromName(symbology);
                                    boolean isgs1 = (s == BarcodeReader.Symbology.C128) ? ("]C1".equals(decoded)) :
                                            (s == BarcodeReader.Symbology.DATABAR) ? ("]e0".equals(decoded)) :
                                                    (s == BarcodeReader.Symbology.DATAMATRIX) ? ("]d2".equals(decoded)) :
                                                            (s == BarcodeReader.Symbology.QR) ? ("]Q3".equals(decoded)) :
                                                                    (s == BarcodeReader.Symbology.DOTCODE) && ("]J1".equals(decoded));

                                    isGS1 = (isgs1) ? "1" : "0";
                                    currentResult.isGS1 = isGS1.equals("1");
                                }
                            }
                            if (parserType != null && parserType != BarcodeReader.ParserType.NONE) {
                                // placeholder key material
                                byte[] key = new byte[16];
                                key[0] = (byte) 0x00;
                                key[1] = (byte) 0x00;
                                key[2] = (byte) 0x00;
                                key[3] = (byte) 0x00;
                                key[4] = (byte) 0x00;
                                key[5] = (byte) 0x00;
                                key[6] = (byte) 0x00;
                                key[7] = (byte) 0x00;
                                key[8] = (byte) 0x00;
                                key[9] = (byte) 0x00;
                                key[10] = (byte) 0x00;
                                key[11] = (byte) 0x00;
                                key[12] = (byte) 0x00;
                                key[13] = (byte) 0x00;
                                key[14] = (byte) 0x00;
                                key[15] = (byte) 0x00;
                                // Only the first two key bytes come from rawParseData; a shorter
                                // array throws here, the catch below swallows it, and this result
                                // gets no parsedJson.
                                key[0] = rawParseData[0];
                                key[1] = rawParseData[1];
                                // The type code written into the encrypted header; symbologies
                                // without a case, such as UNKNOWN or PHARMACODE, send 0, and C39
                                // and C39_CONVERT_TO_C32 share 2.
                                int barcodeTypeInt = 0;
                                BarcodeReader.Symbology s = symbologyFromName(symbology);
                                switch (s) {
                                    case DATAMATRIX:
                                        barcodeTypeInt = 1;
                                        break;
                                    case C39:
                                    case C39_CONVERT_TO_C32:
                                        barcodeTypeInt = 2;
                                        break;
                                    case DATABAR:
                                        barcodeTypeInt = 3;
                                        break;
                                    case I2O5:
                                        barcodeTypeInt = 15;
                                        break;
                                    case C25:
                                        barcodeTypeInt = 16;
                                        break;
                                    case MICROPDF417:
                                        barcodeTypeInt = 34;
                                        break;
                                    case UPC_EAN:
                                        barcodeTypeInt = 10;
                                        break;
                                    case C128:
                                        barcodeTypeInt = 11;
                                        break;
                                    case PDF417:
                                        barcodeTypeInt = 12;
                                        break;
                                    case QR:
                                        barcodeTypeInt = 13;
                                        break;
                                    case AZTECCODE:
                                        barcodeTypeInt = 14;
                                        break;
                                    case CODABAR:
                                        barcodeTypeInt = 18;
                                        break;
                                    case C93:
                                        barcodeTypeInt = 17;
                                        break;
                                    case DOTCODE:
                                        barcodeTypeInt = 19;
                                        break;
                                    case FOUR_STATE_IMB:
                                        barcodeTypeInt = 32;
                                        break;
                                    case FOUR_STATE_RMC:
                                        barcodeTypeInt = 33;
                                        break;
                                    case FOUR_STATE_AUS:
                                        barcodeTypeInt = 36;
                                        break;
                                    case MSI:
                                        barcodeTypeInt = 23;
                                        break;
                                    case C11:
                                        barcodeTypeInt = 22;
                                        break;
                                    case MAXICODE:
                                        barcodeTypeInt = 29;
                                        break;
                                    case POSTNET:
                                        barcodeTypeInt = 30;
                                        break;
                                    case PLANET:
                                        barcodeTypeInt = 31;
                                        break;
                                    case TELEPEN:
                                        barcodeTypeInt = 37;
                                        break;
                                    default:
                                        break;
                                }

                                // An unknown GS1 state is sent as GS1: both null and "1" give
                                // true, and only other text such as "0" gives false.
                                boolean isGS1Bool = (isGS1 == null) || (isGS1.equals("1"));

                                // encryptToHex returns an empty string on any failure, which skips
                                // both MWParser calls and leads to the fallback JSON.
                                String encrypted = encryptToHex(fullStringByteData, fullStringByteData.length, barcodeTypeInt, isGS1Bool, "fh4Fd6AD", "MWP002", "|", key);

                                String parsed = "";
                                final String formattedText;
                                if (!encrypted.equals("")) {
                                    // Both calls receive the bytes of the hex string and the flag
                                    // from parserFlag; formattedText is stored even when the JSON
                                    // comes back empty.
                                    parsed = MWParser.MWPgetJSON(parserFlag(parserType), encrypted.getBytes());
                                    formattedText = MWParser.MWPgetFormattedText(parserFlag(parserType), encrypted.getBytes());
                                    currentResult.formattedText = formattedText;
                                }

                                // A null or empty JSON reply is replaced by a fixed Failed status
                                // JSON with error code -1, so parsedJson is set whenever this
                                // block completes.
                                if (parsed != null && !"".equals(parsed)) {
                                    currentResult.parsedJson = parsed;
                                } else {
                                    // failed to parse or unsupported parser
                                    parsed = "{\n    \"Parser\":    \"Unknown\",\n    \"Version\":   \"Unkown\",\n    \"Status\":    \"Failed\",\n    \"Error\":    {\n        \"ErrorMessage\":    \"Unsupported barcode parser.\",\n        \"ErrorCode\":    -1\n    }\n}";
                                    currentResult.parsedJson = parsed;
                                }
                            }
                            // Cleared even when no parser ran, so a nested result after this one
                            // starts with no carried-over data.
                            fullStringByteData = null;
                            symbology = null;
                            isGS1 = null;

                        }
                    } else if (inValidation) {
                        if ("status".equals(currentTag)) {

                        } else if ("error".equals(currentTag)) {

                        }
                    }
                } catch (Exception e) {
                    // Any exception while handling one text value is dropped here, and parsing
                    // goes on with the next event; for instance, text in general before any result
                    // element finds currentResult null.
                    String tag = ParsedResult.class.getSimpleName();
                    StringBuilder message = new StringBuilder();
                    message.append("Failed to parse xml result value ").append(currentTag).append(":").append(xmlPullParser.getText());
                }
            }
            eventType = xmlPullParser.next();
        }
    }

    /**
     * Matches on label, the display name such as Data Matrix, not on symbolCode; Direct Mark QR is
     * folded into QR, and null or unmatched text gives UNKNOWN.
     */
    private static BarcodeReader.Symbology symbologyFromName(String symbology) {
        if ("Direct Mark QR".equals(symbology)) {
            return BarcodeReader.Symbology.QR;
        }
        for (BarcodeReader.Symbology current : BarcodeReader.Symbology.values()) {
            if (current.label.equals(symbology)) {
                return current;
            }
        }
        return BarcodeReader.Symbology.UNKNOWN;
    }

    /**
     * Builds a payload of a 4-byte length, one version byte, the header string and the data,
     * encrypts it with AES/ECB/PKCS7Padding under aesKey, and returns the ciphertext as uppercase
     * hex with two digits per byte; any exception yields an empty string.
     */
    private static String encryptToHex(byte[] data, int dataLength, int barcodeType, boolean isGS1, String imageFileName, String strVersion, String delimiter, byte[] aesKey) {
        // payload: 4-byte length, version byte, header string, data
        byte[] payload;
        int fileLength;
        byte[] fileFormat;
        int version = 8;
        int i;
        byte[] embed = new byte[4];

        int headersLength = 12;
        // The length field is dataLength plus a fixed 12, not the header's measured length; for
        // example, 20 data bytes give 32.
        int fullLength = dataLength + headersLength;

        // Stored low byte first, so 32 becomes the bytes 20 00 00 00 in hex.
        for (i = 0; i < 4; i++) {
            embed[i] = (byte) ((fullLength >> (8 * i)) & 0xFF);
        }

        fileFormat = new byte[1];
        // Only the low byte of barcodeType is kept, and the loop below runs once to turn it into
        // two uppercase hex digits; for example, 11 gives 0B and 37 gives 25.
        fileFormat[0] = (byte) (barcodeType & 0xFF);
        String formatHex = "";

        for (i = 0; i <= 0; i++) {
            int num = (fileFormat[i] & 0xFF);
            String hexFrag = Integer.toHexString(num).toUpperCase();
            if (hexFrag.length() == 1) hexFrag = "0" + hexFrag;
            formatHex += hexFrag;
        }
        String encryptedString = "";
        int[] encrypted;
        try {
            fileFormat = new byte[1];
            // fileFormat is reused to hold the version byte 8, which goes at payload offset 4.
            fileFormat[0] = (byte) ((version) & 0xFF);

            // The header is imageFileName, then strVersion, then |, formatHex, |, 0 or 1 for GS1,
            // and a final |; type 11 with GS1 therefore adds |0B|1| after the two name strings.
            String headersString = "";
            headersString += imageFileName;
            headersString += strVersion;
            headersString += delimiter;
            headersString += formatHex;
            headersString += delimiter;
            int gs1Format = 0;
            if (isGS1) {
                gs1Format = 1;
            }
            headersString += gs1Format;
            headersString += delimiter;
            byte[] headersStringBytes = headersString.getBytes();

            fileLength = 0 + headersStringBytes.length;

            // Payload size is 5 plus the header bytes plus dataLength; data must hold at least
            // dataLength bytes, or arraycopy throws and the method returns an empty string.
            payload = new byte[4 + 1 + fileLength + dataLength];

            System.arraycopy(embed, 0, payload, 0, 4);
            System.arraycopy(fileFormat, 0, payload, 4, 1);
            System.arraycopy(headersStringBytes, 0, payload, 5, headersStringBytes.length);
            System.arraycopy(data, 0, payload, 5 + headersStringBytes.length, dataLength);

            SecretKeySpec secretKeySpec = new SecretKeySpec(aesKey, "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            // PKCS7 padding rounds the ciphertext up to a multiple of 16 bytes and adds a full
            // block when the payload is already aligned; a 45-byte payload gives 48 bytes and 96
            // hex characters.
            byte[] encryptedData = cipher.doFinal(payload);

            encrypted = new int[encryptedData.length];

            encryptedString = "";

            for (i = 0; i < encryptedData.length; i++) {
                encrypted[i] = (encryptedData[i] & 0xFF);

                String hexFrag = Integer.toHexString(encrypted[i]).toUpperCase();
                // Integer.toHexString drops leading zeros, so single digits are padded; 0x0A
                // becomes 0A.
                if (hexFrag.length() == 1) hexFrag = "0" + hexFrag;
                encryptedString += hexFrag;
            }
        } catch (Exception e) {
            encryptedString = "";
            e.printStackTrace();
        }
        return encryptedString;
    }

    /**
     * Each concrete parser gets its own bit, AUTO sets all eight low bits, and NONE gives 0.
     */
    private static int parserFlag(BarcodeReader.ParserType parserType) {
        switch (parserType) {
            case NONE:
                return 0;
            case GS1:
                return 0x01;
            case IUID:
                return 0x02;
            case ISBT128:
                return 0x04;
            case AAMVA:
                return 0x08;
            case HIBC:
                return 0x10;
            case SCM:
                return 0x20;
            case AUTO:
                return 0xFF;
        }
        // Reached only for a constant without a case; every constant listed in ParserType has one.
        return 0;
    }

}
