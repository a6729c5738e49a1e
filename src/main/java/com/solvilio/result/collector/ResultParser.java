package com.solvilio.result.collector;

import android.util.Log;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Static utility that parses XML responses to extract metadata.
 */
final class ResultParser {
    /**
     * Static methods only; not instantiable.
     */
    private ResultParser() {
    }


    /**
     * Contains information parsed from an SVG document.
     */
    static final class ParsedGraphics {
        /**
         * Image id this SVG document refers to; or -1 if not found.
         */
        public int graphicId = -1;
        /**
         * Set of result ids this SVG document refers to.
         */
        public HashSet<Integer> groupIds = new HashSet<>();
    }

    /**
     * Result of parsing a Results XML document.
     */
    static final class ParsedResultIds {
        /**
         * Result ids found in the document.
         */
        public HashSet<Integer> resultIds = new HashSet<>();
        /**
         * Image ids found in the document.
         */
        public HashSet<Integer> imageIds = new HashSet<>();
        /***
         * Client results version number parsed; or -1 if not found.
         */
        public int version = -1;
    }

    /**
     * Parses SVG result XML, looking for &lt;g&gt; elements that refer to Code Result id's.
     */
    static ParsedGraphics parseGraphics(String xml) {
        ParsedGraphics pg = new ParsedGraphics();
        int imageId = -1;
        // Any parse error ends the scan, and ids gathered before it are still returned.
        try {
            // The cursor's depth is 0 for the root element and 1 for its direct children.
            XmlCursor r = new XmlCursor(xml);
            // find the svg element
            if (r.advanceToTag("svg")) {
                // catch all exceptions; the element may be missing attributes
                try {
                    // grab image id from the document root
                    if (r.depth == 0) {
                        // Only a root svg supplies the image id. A missing or non-numeric id
                        // attribute throws and is ignored.
                        imageId = Integer.valueOf(r.getAttribute("id"));
                    }
                } catch (Exception e) {
                }

                // find all the g elements inside
                while (r.advanceToTag("g")) {
                    // catch all exceptions; some elements may be missing attributes
                    try {
                        // only the first level g elements represent codes
                        if (r.depth == 1) {
                            // advanceToTag scans on to the end of the document, so nested g
                            // elements also arrive here. The depth test keeps only the direct
                            // children of the root.
                            int codeId = Integer.valueOf(r.getAttribute("id"));
                            pg.groupIds.add(codeId);
                        }
                    } catch (Exception ee) {
                    }
                }
            }
        } catch (Exception e) {
        }

        // Ids of 0 or below count as missing, which leaves graphicId at -1.
        if (imageId > 0) {
            // store image id if parse succeeds
            pg.graphicId = imageId;
        }
        if (imageId <= 0) {
            Log.w(ResultParser.class.getSimpleName(), "Result XML did not contain image id");
        }
        return pg;
    }

    /**
     * Parses a Results XML string, and extracts information about result and image ids, and
     * detects the version of the client results format.
     */
    public static ParsedResultIds parseResults(String xml) {
        // Example without a version attribute: results 7 and 8 with no image_id give version 1 and
        // imageIds {7}, taken from the first positive result id.
        ParsedResultIds pr = new ParsedResultIds();
        int firstResultId = -1;
        try {
            XmlCursor r = new XmlCursor(xml);

            // find every result element in the document
            while (r.advanceToTag("result")) {
                // read meta data (result id, image id, version)
                Integer resultId = -1; // default: not found
                // getInt yields null for a missing or non-integer attribute. Only positive ids are
                // kept.
                resultId = r.getInt("id");
                if (resultId != null && resultId > 0) {
                    // store result id if parse succeeds
                    pr.resultIds.add(resultId);
                    if (firstResultId <= 0) {
                        // store first result id when finding first result
                        firstResultId = resultId;
                    }
                }
                // Image ids come from the image_id attributes of the same result elements.
                Integer imageId = r.getInt("image_id");
                if (imageId != null && imageId > 0) {
                    pr.imageIds.add(imageId);
                }
                // When several result elements carry a version, the last one wins.
                Integer versionVal = r.getInt("version");
                if (versionVal != null) {
                    pr.version = versionVal;
                }
            }
        } catch (Exception e) {
        }


        // Versions other than 2 or 3 are only logged; the parsed ids are still returned.
        if (pr.version != -1) {
            switch (pr.version) {
                case 2:
                case 3:
                    // versions 2 and 3 need no additional work
                    break;
                default:
                    Log.w(ResultParser.class.getSimpleName(), "Result XML did not seem to be a DataMan multipart result XML document");
                    break;
            }
        } else {
            // for version 1 (or unspecified version), images and results have id relation 1:1
            pr.version = 1;
            // if there are no image id's, result id's double as image id's:
            if (pr.resultIds.size() > 0 && pr.imageIds.size() == 0) {
                // copy result id to image list.
                pr.imageIds.add(firstResultId);
            }
        }
        return pr;
    }


    /*** Utility class to allow advancing step by step through an XML document on demand. */
    static final class XmlCursor {
        private XmlPullParser parser;
        int depth = -1;

        /*** Creates and attaches a cursor to a given XML source string. */
        public XmlCursor(String xmlText) throws XmlPullParserException {
            parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(xmlText));
        }

        /*** Advances the cursor to the first element with the given title. Returns true if found. */
        public final boolean advanceToTag(String tagName) throws XmlPullParserException, IOException {
            int endTag = XmlPullParser.END_TAG;
            int startTag = XmlPullParser.START_TAG;
            int endDocument = XmlPullParser.END_DOCUMENT;
            // Depth -1 marks the first call, which reads the current event without moving. Later
            // calls must step past the tag just returned, or the same tag would match again.
            int eventType = depth >= 0 ? parser.next() : parser.getEventType();
            // The search is not limited to the current element; it runs to the end of the
            // document.
            while (eventType != endDocument) {
                if (eventType == startTag) {
                    String tname = parser.getName();
                    // Depth counts every open element, matched or not, so it reflects the real
                    // nesting.
                    depth++;
                    if (tname.equals(tagName)) {
                        return true;
                    }
                } else if (eventType == endTag) {
                    depth--;
                }
                eventType = parser.next();
            }
            return false;
        }

        /** Returns the text of an attribute of the last tag found, or null if not found. */
        public final String getAttribute(String attrTitle) {
            // A null namespace matches the attribute by name alone. The parser has to be on a
            // start tag.
            return parser.getAttributeValue(null, attrTitle);
        }

        /** Returns the int value of an attribute of the last tag found, or null if not found or not an int. */
        public final Integer getInt(String attrTitle) {
            try {
                String v = getAttribute(attrTitle);
                // Integer.valueOf throws on null or non-numeric text, and that case is mapped to
                // null.
                return Integer.valueOf(v);
            } catch (Exception e) {
            }
            return null;
        }

    }
}
