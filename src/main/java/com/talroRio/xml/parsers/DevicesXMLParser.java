/*
 * Turns an XML stream into a list of Device objects, one per Device element directly under the
 * root. Other root children are skipped together with their contents. Known fields of each Device
 * are read as text and handed to setters, and the stream is closed however parse ends.
 */
package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.Device;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DevicesXMLParser {

	public DevicesXMLParser(){
		
	}
	
	
	public ArrayList<Device> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Device> deviceList = new ArrayList<Device>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
	            	continue;
				}
				String name = parser.getName();
				if (name.equals("Device")){
					Device device = readDevice(parser);
					deviceList.add(device);
					
				} else {
					skip(parser);
				}
			}
			return deviceList;
		} finally {
			in.close();
		}
	}

	private Device readDevice(XmlPullParser parser) throws XmlPullParserException, IOException {
		Device device = new Device();  
		
		// Ends at the Device's own end tag, since readText and skip leave the parser on each
		// child's end tag; unknown children are skipped whole.
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
         		continue;
			}
         		
			String name = parser.getName();
			
			
			if(name.equals("Id")) {
				// Id, Order and ZoneID go through Integer.parseInt, so an empty element (read as
				// "") or non-numeric text throws NumberFormatException out of parse, after the
				// stream is closed.
				device.setId(Integer.parseInt(readText(parser)));
			} 
			else if(name.equals("Name")) {
				device.setName(readText(parser));
			} 
			else if(name.equals("Order")) {
				device.setOrder(Integer.parseInt(readText(parser)));
			} 
			else if(name.equals("Adapter")) {
				device.setAdapter(readText(parser));
			}
			else if(name.equals("Address")) {
				device.setAddress(readText(parser));
			}
			else if(name.equals("NotifyFlags")) {
				device.setNotifyFlags(readText(parser));
			}
			else if(name.equals("Image")) {
				device.setImage(readText(parser));
			}
			else if(name.equals("Module")) {
				device.setModule(readText(parser));
			}
			else if(name.equals("Protocol")) {
				device.setProtocol(readText(parser));
			}
			else if(name.equals("Options")) {
				device.setOptions(readText(parser));
			}
			else if(name.equals("Status")) {
				device.setStatus(readText(parser));
			}
			else if(name.equals("Visible")) {
				device.setVisible(readText(parser));
			}
			else if(name.equals("ZoneID")) {
				device.setZoneID(Integer.parseInt(readText(parser)));
			}
			else {
				skip(parser);
			}
			
		}
		
		return device;
	}


	/**
	 * Gives "" for an element with no text; otherwise it returns the text and leaves the parser on
	 * the element's end tag.
	 */
	private String readText(XmlPullParser parser) throws IOException,XmlPullParserException {
	    String result = "";
	   if(parser.next() == XmlPullParser.TEXT) {
	        result = parser.getText();
	        parser.nextTag();
		}
		return result;
	}


	/**
	 * Throws IllegalStateException unless the parser is on a START_TAG, then tracks nesting depth;
	 * <A><B/></A> runs 1, 2, 1, 0 and stops on </A>.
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
