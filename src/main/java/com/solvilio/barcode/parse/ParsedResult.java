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
