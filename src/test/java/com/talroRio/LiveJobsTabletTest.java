package com.talroRio;

import org.robolectric.annotation.Config;

/** The live jobs of LiveJobsTest on the tablet (MainActivityTablet). */
@Config(qualifiers = "xlarge-land")
public class LiveJobsTabletTest extends LiveJobsTest {
}
