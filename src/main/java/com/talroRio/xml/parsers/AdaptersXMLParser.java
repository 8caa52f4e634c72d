package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.Adapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Adapters.xml: any root holding <Adapter> records. Unknown children are skipped.
 */
public class AdaptersXMLParser {

	public AdaptersXMLParser(){

	}

	public ArrayList<Adapter> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<Adapter> list = new ArrayList<Adapter>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("Adapter")){
					list.add(readAdapter(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	private Adapter readAdapter(XmlPullParser parser) throws XmlPullParserException, IOException {
		Adapter adapter = new Adapter();

		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if(name.equals("Id")) {
				adapter.setAdapterId(readText(parser));
			}
			else if(name.equals("DisplayAs")) {
				adapter.setDisplayAs(readText(parser));
			}
			else if(name.equals("EnrolledList")) {
				adapter.setEnrolledList(readText(parser));
			}
			else if(name.equals("InputOnly")) {
				adapter.setInputOnly(readText(parser));
			}
			else if(name.equals("Loaded")) {
				adapter.setLoaded(readText(parser));
			}
			else if(name.equals("Name")) {
				adapter.setName(readText(parser));
			}
			else if(name.equals("Port")) {
				adapter.setPort(readText(parser));
			}
			else if(name.equals("Protocol")) {
				adapter.setProtocol(readText(parser));
			}
			else if(name.equals("Protocols")) {
				adapter.setProtocols(readText(parser));
			}
			else if(name.equals("Version")) {
				adapter.setVersion(readText(parser));
			}
			else {
				skip(parser);
			}
		}
		return adapter;
	}

	private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		if(parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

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
