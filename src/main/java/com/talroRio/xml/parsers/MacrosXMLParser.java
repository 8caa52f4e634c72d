/*
 * Binds RecordXMLParser to <Macro> elements, mapping each known child to a Macro setter. Id, Order
 * and ZoneID are read as numbers through readInt, so an empty element gives 0. Enabled,
 * ShowInZone, Image and Status are stored as the text they contain, unchecked.
 */
package com.talroRio.xml.parsers;

import com.talroRio.database.Macro;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Macros.xml: any root holding <Macro> records.
 */
public class MacrosXMLParser extends RecordXMLParser<Macro> {

	public MacrosXMLParser(){
		super("Macro");
	}

	@Override
	Macro newRecord() {
		return new Macro();
	}

	@Override
	boolean readField(Macro record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if(name.equals("Id")) {
			record.setId(readInt(parser));
		}
		else if(name.equals("Name")) {
			record.setName(readText(parser));
		}
		else if(name.equals("Order")) {
			record.setOrder(readInt(parser));
		}
		else if(name.equals("Enabled")) {
			record.setEnabled(readText(parser));
		}
		else if(name.equals("Image")) {
			record.setImage(readText(parser));
		}
		else if(name.equals("ShowInZone")) {
			record.setShowInZone(readText(parser));
		}
		else if(name.equals("Status")) {
			record.setStatus(readText(parser));
		}
		else if(name.equals("ZoneID")) {
			record.setZoneID(readInt(parser));
		}
		else {
			// Any other child returns false and is skipped whole by the base parser.
			return false;
		}
		return true;
	}
}
