/*
 * Binds RecordXMLParser to <MacroLink> elements, mapping each known child to a MacroLink setter.
 * The link reads MacroId where a device link reads DeviceId, and all its numbers go through
 * readInt, so an empty element gives 0 and non-numeric text throws.
 */
package com.talroRio.xml.parsers;

import com.talroRio.database.MacroLink;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads the demo asset MacroLinks.xml: any root holding <MacroLink> records.
 */
public class MacroLinksXMLParser extends RecordXMLParser<MacroLink> {

	public MacroLinksXMLParser(){
		super("MacroLink");
	}

	@Override
	MacroLink newRecord() {
		return new MacroLink();
	}

	@Override
	boolean readField(MacroLink record, String name, XmlPullParser parser) throws XmlPullParserException, IOException {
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
		else if(name.equals("MacroId")) {
			record.setMacroId(readInt(parser));
		}
		else {
			// Returning false lets the base parser skip any child that is not named here.
			return false;
		}
		return true;
	}
}
