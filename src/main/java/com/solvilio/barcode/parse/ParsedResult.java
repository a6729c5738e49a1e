package com.solvilio.barcode.parse;

import java.io.Serializable;

 /**
  * Fields are package-private and set by the parsers in this package. An entry built from a plain
  * string result has only its text set, so isValid returns false.
  */
 public class ParsedResult implements Serializable {
   String format;
   String label;
   String description;
   String text;
   byte[] rawData;
   BarcodeReader.Symbology symbology;
   boolean truncated;
   boolean valid;
   int index;
   String encoding;
   /** The result's XML: the whole document for the first result, its own fragment for others. */
   String xml;
   /** The result's id attribute. */
   int id;
   /** The result's image as PNG bytes, when the batch held one. */
   byte[] image;
   /** The SVG graphics drawn over the image, when the batch held them. */
   String imageGraphics;
   boolean isGS1;
   /** Output of the optional data parser (parserType other than NONE). */
   String formattedText;
   String parsedJson;

   ParsedResult() {}

   public final boolean isValid()
   {
     return valid;
   }

   public final String getText()
   {
     return text;
   }

   public final BarcodeReader.Symbology getSymbology() {
     return symbology;
   }
 }
