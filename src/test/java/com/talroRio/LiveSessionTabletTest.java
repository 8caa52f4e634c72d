package com.talroRio;

import org.robolectric.annotation.Config;

/** The live session of LiveSessionTest on the tablet (MainActivityTablet). */
@Config(qualifiers = "xlarge-land")
public class LiveSessionTabletTest extends LiveSessionTest {
}
