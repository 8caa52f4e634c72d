/*
 * Binds RecordXMLParser to <DeviceLink> elements, mapping each known child to a DeviceLink setter.
 * The id, order and linked id fields go through readInt, so an empty element becomes 0 and
 * non-numeric text throws NumberFormatException out of parse.
 */
package com.talroRio.xml.parsers;

import com.talroRio.database.DeviceLink;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset DeviceLinks.xml: any root holding <DeviceLink> records.
 */
public class DeviceLinksXMLParser extends RecordXMLParser<DeviceLink> {

	public DeviceLinksXMLParser(){
		super("DeviceLink");
	}

	@Override
	DeviceLink newRecord() {
		return new DeviceLink();
	}

	@Override
	boolean readField(DeviceLink record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
		if(name.equals("Id")) {
			record.setId(readInt(parser));
		}
		else if(name.equals("Name")) {
			record.setName(readText(parser));
		}
		else if(name.equals("Order")) {
			record.setOrder(readInt(parser));
		}
		else if(name.equals("LinkedItemId")) {
			record.setLinkedItemId(readInt(parser));
		}
		else if(name.equals("ParentZoneId")) {
			record.setParentZoneId(readInt(parser));
		}
		else if(name.equals("DeviceId")) {
			record.setDeviceId(readInt(parser));
		}
		else {
			// Any other name, a MacroId for instance, returns false so the base class skips it.
			return false;
		}
		return true;
	}
}
