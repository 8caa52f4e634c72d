/*
 * parse walks the stream to its end and turns each start tag that has the record name into an
 * object through readRecord. readRecord makes an empty object with newRecord and hands each child
 * element to the subclass's readField. readText, readInt and skip are static so the other parsers
 * in this package can use them on their own pull parsers. The stream is closed on every path,
 * including when parsing throws.
 */
package com.talroRio.xml.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * What the demo asset parsers share: any root holding records of one element name, each read
 * child by child. Unknown children are skipped, and an empty number reads as 0.
 */
public abstract class RecordXMLParser<T> {
	private final String recordName;

	RecordXMLParser(String recordName){
		this.recordName = recordName;
	}

	public ArrayList<T> parse(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<T> list = new ArrayList<T>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			// Records must be direct children of the root, because any other element is skipped
			// together with its subtree. Looping to END_DOCUMENT lets the root's closing tag pass
			// by.
			while (parser.next() != XmlPullParser.END_DOCUMENT) {
				if(parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				if (parser.getName().equals(recordName)){
					list.add(readRecord(parser));
				} else {
					skip(parser);
				}
			}
			return list;
		} finally {
			in.close();
		}
	}

	abstract T newRecord();

	/** Reads the child element into the record; false when the record has no such field. */
	abstract boolean readField(T record, String name, XmlPullParser parser) throws XmlPullParserException, IOException;

	private T readRecord(XmlPullParser parser) throws XmlPullParserException, IOException {
		T record = newRecord();
		// readField or skip consumes each child up to that child's own end tag, so the first
		// END_TAG reached at this level belongs to the record.
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
				continue;
			}
			if (!readField(record, parser.getName(), parser)) {
				skip(parser);
			}
		}
		return record;
	}

	static int readInt(XmlPullParser parser) throws IOException, XmlPullParserException {
		String text = readText(parser).trim();
		// Trimmed first so that whitespace-only text also gives 0. " 12 " gives 12, and "x" throws
		// NumberFormatException.
		return text.length() == 0 ? 0 : Integer.parseInt(text);
	}

	static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = "";
		// An empty element returns "" with the parser already on its end tag. Otherwise nextTag
		// moves past the text to the end tag. Either way the caller is left on the element's
		// closing tag.
		if(parser.next() == XmlPullParser.TEXT) {
			result = parser.getText();
			parser.nextTag();
		}
		return result;
	}

	static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
			throw new IllegalStateException();
		}
		// Depth counts nesting from the current start tag. For <a><b/></a> it goes 1, then 2 at
		// <b>, 1 at </b> and 0 at </a>, so the parser stops on the matching end tag.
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
