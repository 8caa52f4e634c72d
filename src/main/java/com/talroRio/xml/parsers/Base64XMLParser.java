package com.talroRio.xml.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a camera image response, e.g. "<string>BASE64</string>", and returns the root's text
 * still Base64-encoded ("" when the root is empty).
 */
public class Base64XMLParser {

	public Base64XMLParser(){

	}

	public String parse(InputStream in) throws XmlPullParserException, IOException {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();
			String result = "";
			if(parser.next() == XmlPullParser.TEXT) {
				result = parser.getText();
			}
			return result;
		} finally {
			in.close();
		}
	}

	public String parseTablet(InputStream in) throws XmlPullParserException, IOException {
		return parse(in);
	}
}
