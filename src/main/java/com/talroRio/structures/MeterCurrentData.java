/*
 * Holds one snapshot of a meter's current data: a timestamp, a validity flag and reason, flow
 * rates, usage, price and cost figures, plus an array of further readings. Every value is kept as
 * a String, and nothing is parsed or checked here.
 */
package com.talroRio.structures;

public class MeterCurrentData {

    /**
     * The fields are public and also exposed through getter and setter pairs, so both routes read
     * and write the same values.
     */
    public String Timestamp;
    /**
     * The validity flag is text rather than a boolean, so callers must compare strings to test it.
     */
    public String IsDataValid;
    public String InvalidStatus;
    /**
     * Flow, usage, price and cost values carry no unit or number type, so any conversion is left
     * to the caller.
     */
    public String FlowRateNow;
    public String FlowRatePeakToday;
    public String FlowRatePeakThisBillingCycle;
    public String UsageToday;
    public String UsageThisBillingCycle;
    public String UsageTotal;
    public String PriceNow;
    public String CostToday;
    public String CostThisBillingCycle;

    /**
     * The setter stores the caller's array reference and the getter returns it unchanged, so later
     * edits to the array are shared by both sides.
     */
    public MeterOtherReading[] MeterOtherReadings;

    public String getTimestamp() {
        return Timestamp;
    }

    public void setTimestamp(String timestamp) {
        Timestamp = timestamp;
    }

    public String getIsDataValid() {
        return IsDataValid;
    }

    public void setIsDataValid(String isDataValid) {
        IsDataValid = isDataValid;
    }

    public String getInvalidStatus() {
        return InvalidStatus;
    }

    public void setInvalidStatus(String invalidStatus) {
        InvalidStatus = invalidStatus;
    }

    public String getFlowRateNow() {
        return FlowRateNow;
    }

    public void setFlowRateNow(String flowRateNow) {
        FlowRateNow = flowRateNow;
    }

    public String getFlowRatePeakToday() {
        return FlowRatePeakToday;
    }

    public void setFlowRatePeakToday(String flowRatePeakToday) {
        FlowRatePeakToday = flowRatePeakToday;
    }

    public String getFlowRatePeakThisBillingCycle() {
        return FlowRatePeakThisBillingCycle;
    }

    public void setFlowRatePeakThisBillingCycle(String flowRatePeakThisBillingCycle) {
        FlowRatePeakThisBillingCycle = flowRatePeakThisBillingCycle;
    }

    public String getUsageToday() {
        return UsageToday;
    }

    public void setUsageToday(String usageToday) {
        UsageToday = usageToday;
    }

    public String getUsageThisBillingCycle() {
        return UsageThisBillingCycle;
    }

    public void setUsageThisBillingCycle(String usageThisBillingCycle) {
        UsageThisBillingCycle = usageThisBillingCycle;
    }

    public String getUsageTotal() {
        return UsageTotal;
    }

    public void setUsageTotal(String usageTotal) {
        UsageTotal = usageTotal;
    }

    public String getPriceNow() {
        return PriceNow;
    }

    public void setPriceNow(String priceNow) {
        PriceNow = priceNow;
    }

    public String getCostToday() {
        return CostToday;
    }

    public void setCostToday(String costToday) {
        CostToday = costToday;
    }

    public String getCostThisBillingCycle() {
        return CostThisBillingCycle;
    }

    public void setCostThisBillingCycle(String costThisBillingCycle) {
        CostThisBillingCycle = costThisBillingCycle;
    }

    public MeterOtherReading[] getMeterOtherReadings() {
        return MeterOtherReadings;
    }

    public void setMeterOtherReadings(MeterOtherReading[] meterOtherReadings) {
        MeterOtherReadings = meterOtherReadings;
    }
}
