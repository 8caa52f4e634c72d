/*
 * Binds RecordXMLParser to <Adapter> elements. The base parser finds each record and passes each
 * child to readField, which maps the child's name to an Adapter setter. All ten fields, Id
 * included, are kept as raw text through readText, where the other record parsers read their
 * numbers with readInt.
 */
package com.talroRio.xml.parsers;

import com.talroRio.database.Adapter;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Adapters.xml: any root holding <Adapter> records.
 */
public class AdaptersXMLParser extends RecordXMLParser<Adapter> {

	public AdaptersXMLParser(){
		super("Adapter");
	}

	@Override
	Adapter newRecord() {
		return new Adapter();
	}

	@Override
	boolean readField(Adapter record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if(name.equals("Id")) {
			record.setAdapterId(readText(parser));
		}
		else if(name.equals("DisplayAs")) {
			record.setDisplayAs(readText(parser));
		}
		else if(name.equals("EnrolledList")) {
			record.setEnrolledList(readText(parser));
		}
		else if(name.equals("InputOnly")) {
			record.setInputOnly(readText(parser));
		}
		else if(name.equals("Loaded")) {
			record.setLoaded(readText(parser));
		}
		else if(name.equals("Name")) {
			record.setName(readText(parser));
		}
		else if(name.equals("Port")) {
			record.setPort(readText(parser));
		}
		else if(name.equals("Protocol")) {
			record.setProtocol(readText(parser));
		}
		else if(name.equals("Protocols")) {
			record.setProtocols(readText(parser));
		}
		else if(name.equals("Version")) {
			record.setVersion(readText(parser));
		}
		else {
			// False makes readRecord skip the whole unknown child, nested elements included, so
			// extra fields in the asset do not stop the read.
			return false;
		}
		return true;
	}
}
