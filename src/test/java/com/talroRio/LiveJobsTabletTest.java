package com.talroRio;

import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The live jobs of LiveJobsTest on the tablet (MainActivityTablet). */
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveJobsTabletTest extends LiveJobsTest {
}
