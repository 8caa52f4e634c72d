package com.talroRio.xml.parsers;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads a recorded video list, e.g. "<Videos><Count>2</Count><Video>a.mp4</Video>..</Videos>",
 * into the text of each child of the root, in order. Element 0 is the count, which callers drop.
 */
public class ListVideosXMLParser {

	public ListVideosXMLParser(){

	}

	public ArrayList<String> parseVideoList(InputStream in) throws XmlPullParserException, IOException {
		ArrayList<String> list = new ArrayList<String>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, null);
			parser.nextTag();

			while(parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				list.add(RecordXMLParser.readText(parser));
			}
			return list;
		} finally {
			in.close();
		}
	}
}
