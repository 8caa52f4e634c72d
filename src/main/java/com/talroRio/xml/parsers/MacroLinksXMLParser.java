package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.MacroLink;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset MacroLinks.xml: any root holding <MacroLink> records. Unknown children are skipped,
 * and an empty number reads as 0.
 */
public class MacroLinksXMLParser {

	public MacroLinksXMLParser(){

	}

	public ArrayList<MacroLink> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<MacroLink> list = new ArrayList<MacroLink>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals("MacroLink")){
					list.add(readMacroLink(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	private MacroLink readMacroLink(XmlPullParser parser) throws XmlPullParserException, IOException {
		MacroLink macroLink = new MacroLink();

		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();

			if(name.equals("Id")) {
				macroLink.setId(readInt(parser));
			}
			else if(name.equals("Name")) {
				macroLink.setName(readText(parser));
			}
			else if(name.equals("Order")) {
				macroLink.setOrder(readInt(parser));
			}
			else if(name.equals("LinkedItemId")) {
				macroLink.setLinkedItemId(readInt(parser));
			}
			else if(name.equals("ParentZoneId")) {
				macroLink.setParentZoneId(readInt(parser));
			}
			else if(name.equals("MacroId")) {
				macroLink.setMacroId(readInt(parser));
			}
			else {
				skip(parser);
			}
		}
		return macroLink;
	}

	private int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = readText(parser).trim();
		return text.length() == 0 ? 0 : Integer.parseInt(text);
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
