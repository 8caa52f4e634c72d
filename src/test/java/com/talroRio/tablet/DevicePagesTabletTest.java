package com.talroRio.tablet;

import com.talroRio.DevicePagesTest;

import org.robolectric.annotation.Config;

/** The issue 9 tests of DevicePagesTest on the tablet (MainActivityTablet). */
@Config(qualifiers = "xlarge-land")
public class DevicePagesTabletTest extends DevicePagesTest {
}
