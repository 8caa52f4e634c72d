/*
 * Binds RecordXMLParser to <Zone> elements, mapping each known child to a Zone setter. Id, Order
 * and ParentZoneId go through readInt, so an empty element becomes 0. Name, Hidden and Image keep
 * their raw text.
 */
package com.talroRio.xml.parsers;

import com.talroRio.database.Zone;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset Zones.xml: any root holding <Zone> records.
 */
public class ZonesXMLParser extends RecordXMLParser<Zone> {

	public ZonesXMLParser(){
		super("Zone");
	}

	@Override
	Zone newRecord() {
		return new Zone();
	}

	@Override
	boolean readField(Zone record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if(name.equals("Id")) {
			record.setZoneId(readInt(parser));
		}
		else if(name.equals("Name")) {
			record.setZoneName(readText(parser));
		}
		else if(name.equals("Order")) {
			record.setOrder(readInt(parser));
		}
		else if(name.equals("Hidden")) {
			record.setHidden(readText(parser));
		}
		else if(name.equals("Image")) {
			record.setImage(readText(parser));
		}
		else if(name.equals("ParentZoneId")) {
			record.setParentZoneId(readInt(parser));
		}
		else {
			// An unknown child returns false, and the base class skips it.
			return false;
		}
		return true;
	}
}
