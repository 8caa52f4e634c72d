package com.talroRio.structures;

/**
 * An extra meter reading. Only used as the element type of MeterCurrentData.MeterOtherReadings.
 */
public class MeterOtherReading {
}
