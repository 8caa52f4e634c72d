/*
 * Fills one MeterCurrentData from an XML string by matching the names of the root's direct
 * children, such as FlowRateNow or UsageToday, to setters. Unknown children are skipped with their
 * contents, so known names nested inside them are ignored, and a name that appears twice calls its
 * setter twice. readTag reads the same way but checks the tag name before and after reading the
 * text.
 */
package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.structures.MeterCurrentData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MeterXMLParser {
	
	String TAG = "MeterXMLParser";
	
	public MeterCurrentData parse(String deviceXML) throws XmlPullParserException, IOException {
			
		MeterCurrentData meterCurrentData = new MeterCurrentData();
		// The string is encoded with the platform default charset and wrapped in memory; the
		// finally block closes the stream however parse exits.
		InputStream in = new ByteArrayInputStream(deviceXML.getBytes());
		try {
			
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			// Moves onto the root start tag, so the loop below sees only the root's children and
			// never matches the root itself.
			parser.nextTag();
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					
					
	            	continue;
				}
				String name = parser.getName();
				
				if (name.equals("Timestamp")){
					meterCurrentData.setTimestamp(readText(parser));
				} 
				else if (name.equals("IsDataValid"))
				{
					meterCurrentData.setIsDataValid(readText(parser));
				}
				else if (name.equals("InvalidStatus")){
					meterCurrentData.setInvalidStatus(readText(parser));
				} 
				else if (name.equals("FlowRateNow")){
					meterCurrentData.setFlowRateNow(readText(parser));
				} 
				else if (name.equals("FlowRatePeakToday")){
					meterCurrentData.setFlowRatePeakToday(readText(parser));
				} 
				else if (name.equals("FlowRatePeakThisBillingCycle")){
					meterCurrentData.setFlowRatePeakThisBillingCycle(readText(parser));
				} 
				else if (name.equals("UsageToday")){
					meterCurrentData.setUsageToday(readText(parser));
				} 
				else if (name.equals("UsageThisBillingCycle")){
					meterCurrentData.setUsageThisBillingCycle(readText(parser));
				} 
				else if (name.equals("UsageTotal")){
					meterCurrentData.setUsageTotal(readText(parser));
				} 
				else if (name.equals("PriceNow")){
					meterCurrentData.setPriceNow(readText(parser));
				} 
				else if (name.equals("CostToday")){
					meterCurrentData.setCostToday(readText(parser));
				} 
				else if (name.equals("CostThisBillingCycle")){
					meterCurrentData.setCostThisBillingCycle(readText(parser));
				} 
				else {
					
					skip(parser);
					
				}
			}
			return meterCurrentData;
		} finally {
			in.close();
		}
	}

	private String readText(XmlPullParser parser) throws IOException,XmlPullParserException {
	    String result = "";
	   // Returns "" for an empty element; after text, nextTag leaves the parser on the element's
	   // end tag, which the main loop then steps past.
	   if(parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
		}
		return result;
	}
	
	/**
	 * parser.require throws XmlPullParserException unless the parser sits on a start tag named
	 * tagName, and the null namespace means no namespace check. readText leaves the parser on the
	 * end tag whether or not the element has text, so for <Timestamp>x</Timestamp> the second
	 * check passes.
	 */
	private String readTag(XmlPullParser parser, String tagName) throws IOException, XmlPullParserException{

        // Expect the opening tag
        parser.require(XmlPullParser.START_TAG, null, tagName);
        String tagVal = "";

        // Read the inner text, if any
        tagVal = readText(parser);

        parser.require(XmlPullParser.END_TAG, null, tagName);
        return tagVal;
    }

	/**
	 * Requires a START_TAG and counts depth down to zero; <A><B/></A> goes 1, 2, 1, 0 and ends on
	 * </A>.
	 */
	private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
	         throw new IllegalStateException();
	     }
	     int depth = 1;
	     while (depth != 0) {
	         switch (parser.next()) {
	         case XmlPullParser.END_TAG:
	             depth--;
	             break;
	         case XmlPullParser.START_TAG:
	             depth++;
	             break;
	         }
	     }
	}
}
