/*
 * Turns an XML stream into a list of DeviceModule objects, one per DeviceModule element directly
 * under the root. parse hands each DeviceModule child to readDeviceModule and passes any other
 * element to skip, which discards its whole subtree, so DeviceModule elements nested deeper are
 * not found. readDeviceModule feeds each known child's text through readText to the matching
 * setter. The stream is closed when parse ends, whether it returns or throws.
 */
package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.DeviceModule;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DeviceModulesXMLParser {

	public DeviceModulesXMLParser(){
		
	}
	
	
	public ArrayList<DeviceModule> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<DeviceModule> deviceModuleList = new ArrayList<DeviceModule>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			// A null encoding lets the parser take the encoding from the document; nextTag then
			// moves onto the root start tag, so the loop below starts with its children.
			parser.setInput(in, null);
			parser.nextTag();
			
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
	            	continue;
				}
				String name = parser.getName();
				if (name.equals("DeviceModule")){
					DeviceModule deviceModule = readDeviceModule(parser);
					deviceModuleList.add(deviceModule);
					
				} else {
					skip(parser);
				}
			}
			return deviceModuleList;
		} finally {
			in.close();
		}
	}

	private DeviceModule readDeviceModule(XmlPullParser parser) throws XmlPullParserException, IOException {
		DeviceModule deviceModule = new  DeviceModule();  
		
		// Stops at the DeviceModule's own end tag, because readText and skip each leave the parser
		// on the child's end tag. A repeated child calls its setter again.
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
         		continue;
			}
         		
			String name = parser.getName();
			
			if(name.equals("AreCmdCompsCaseSensitive")) {
				deviceModule.setAreCmdCompsCaseSensitive(readText(parser));
			} 		      
			else if(name.equals("Name")) {
				deviceModule.setName(readText(parser));
			} 
			else if(name.equals("Class")) {
				deviceModule.setDMClass(readText(parser));
			} 
			else if(name.equals("ConditionGrpName")) {
				deviceModule.setConditionGrpName(readText(parser));
			} 
			else if(name.equals("DefaultImage")) {
				deviceModule.setDefaultImage(readText(parser));
			} 
			else if(name.equals("DisplayAs")) {
				deviceModule.setDisplayAs(readText(parser));
			} 
			else if(name.equals("FieldsGroup")) {
				deviceModule.setFieldsGroup(readText(parser));
			} 
			else if(name.equals("Id")) {
				deviceModule.setId(readText(parser));
			} 
			else if(name.equals("Loaded")) {
				deviceModule.setLoaded(readText(parser));
			} 
			else if(name.equals("MProtocol")) {
				deviceModule.setMProtocol(readText(parser));
			} 
			else if(name.equals("CmdBtnGrp")) {
				deviceModule.setCmdBtnGrp(readText(parser));
			} 
			else if(name.equals("ClientControlInterface")) {
				deviceModule.setClientControlInterface(readText(parser));
			} 
			else if(name.equals("ClientStatusInterface")) {
				deviceModule.setClientStatusInterface(readText(parser));
			} 
			else {
				skip(parser);
			}
			
		}
		
		return deviceModule;
	}


	/**
	 * Returns "" for an empty element such as <Name/>, where next() lands straight on the end tag;
	 * otherwise nextTag moves past the text, so both cases leave the parser on the element's end
	 * tag.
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
	 * Must start on a START_TAG and counts depth back to zero; for <A><B/></A> the depth goes 1,
	 * 2, 1, 0, leaving the parser on </A>.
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
