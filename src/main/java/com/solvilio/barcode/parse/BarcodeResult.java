/*
 * Turns a ResultBatch into an iterable list of ParsedResult objects. fromBatch prefers the batch's
 * XML entry and hands its text to an XmlResultParser, whose parsedResults list becomes this
 * object's results. Without XML it falls back to the first plain-string entry, wrapped as a
 * ParsedResult with only its text set. The private constructor receives the list and the XML text,
 * which is null on the fallback path.
 */
package com.solvilio.barcode.parse;

import com.solvilio.result.collector.ResponseEntry;
import com.solvilio.result.collector.ResultBatch;
import com.solvilio.dataman.sdk.ResultFlags;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public final class BarcodeResult
   implements Serializable, Iterable<ParsedResult>
 {
   private ArrayList<ParsedResult> results;
   private String rawText;

   BarcodeResult()
   {
     results = new ArrayList<ParsedResult>();
   }

   private BarcodeResult(ArrayList<ParsedResult> results, String rawText)
   {
     this.results = results;
     this.rawText = rawText;
   }

   @Override
   public final Iterator<ParsedResult> iterator()
   {
     return results.iterator();
   }

   public final List<ParsedResult> getAdditional() {
     // The first entry counts as the main result; with zero or one result this returns null rather
     // than an empty list, and otherwise it returns a view backed by the internal list.
     if (results.size() > 1) {
       return results.subList(1, results.size());
     }
     return null;
   }

   public static BarcodeResult fromBatch(ResultBatch result, BarcodeReader.ParserType parserType) throws XmlPullParserException, IOException {
     XmlResultParser parser = new XmlResultParser();
     parser.batch = result;
     parser.parserType = parserType;
     parser.parsedResults = new ArrayList<ParsedResult>();

     List<ResponseEntry> xmlResults = parser.getDataByType(ResultFlags.READ_XML);
     String completeText = null;
     if (xmlResults.isEmpty())
     {
       // no XML result: fall back to the plain string result
       List<ResponseEntry> stringResults = parser
         .getDataByType(ResultFlags.READ_STRING);
       // If the batch has neither XML nor string entries, the list stays empty and iteration
       // yields nothing.
       if (!stringResults.isEmpty()) {
         ParsedResult resultObject = new ParsedResult();
         resultObject.text = ((ResponseEntry)stringResults.get(0)).getText();
         parser.parsedResults.add(resultObject);
       }
     } else {
       completeText = ((ResponseEntry)xmlResults.get(0)).getText();
       parser.parse(completeText, 
         new byte[] { 25, 
         28 });
     }
     return new BarcodeResult(parser.parsedResults, 
       completeText);
   }
 }
