/*
 * parse and parseMacro both call read and differ only in whether the Id is stored as the device id
 * or the macro id of the returned Status. read encodes the string as UTF-8 bytes, steps into the
 * root element and walks its children until the root's end tag. Id and Status are read with
 * RecordXMLParser's helpers, and every other child is skipped with its subtree.
 */
package com.talroRio.xml.parsers;

import android.util.Xml;

import com.talroRio.database.Status;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads one queued event, "<Device><Id>..</Id><Status>..</Status></Device>" or the same with
 * <Macro>. Reading stops at the record's closing tag, so anything after it is ignored.
 */
public class StatusXMLParser {

	public StatusXMLParser(){

	}

	public Status parse(String deviceXML) throws XmlPullParserException, IOException {
		return read(deviceXML, false);
	}

	public Status parseMacro(String macroXML) throws XmlPullParserException, IOException {
		return read(macroXML, true);
	}

	private Status read(String xml, boolean macro) throws XmlPullParserException, IOException {
		Status status = new Status();
		// The string is encoded and parsed with the same charset, so non-ASCII status text reads
		// back unchanged.
		InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(in, "UTF-8");
			parser.nextTag();

			while(parser.next() != XmlPullParser.END_TAG) {
				if (parser.getEventType() != XmlPullParser.START_TAG) {
					continue;
				}
				String name = parser.getName();
				if(name.equals("Id")) {
					// Unlike readInt, an empty or non-numeric Id throws NumberFormatException here
					// instead of giving 0.
					int id = Integer.parseInt(RecordXMLParser.readText(parser).trim());
					if (macro) {
						status.setMacroId(id);
					} else {
						status.setDeviceId(id);
					}
				}
				else if(name.equals("Status")) {
					status.setStatus(RecordXMLParser.readText(parser));
				}
				else {
					RecordXMLParser.skip(parser);
				}
			}
			return status;
		} finally {
			in.close();
		}
	}
}
