/*
 * Holds the attributes of one component as seven strings and two booleans, which plain accessors
 * store and return unchanged with no checks. The boolean getters take an is prefix before the
 * capitalised field name, so the masked flag is read through isIsMasked. Strings start as null and
 * both flags as false until set.
 */
package com.talroRio.database;

/**
 * Pojo class to store Component values
 */
public class Component {
    String ComponentSubType;
    String ComponentType;
    String ComponentVals;
    String DefaultVal;
    String DisplayVals;
    String InvalidValueMsg;
    /**
     * Defaults to false, so a component is unmasked unless setIsMasked(true) is called.
     */
    boolean IsMasked;
    String Label;
    /**
     * Defaults to false like IsMasked and is read through isUserSelectable.
     */
    boolean UserSelectable;

    public String getComponentSubType() {
        return ComponentSubType;
    }

    public void setComponentSubType(String componentSubType) {
        ComponentSubType = componentSubType;
    }

    public String getComponentType() {
        return ComponentType;
    }

    public void setComponentType(String componentType) {
        ComponentType = componentType;
    }

    public String getComponentVals() {
        return ComponentVals;
    }

    public void setComponentVals(String componentVals) {
        ComponentVals = componentVals;
    }

    public String getDefaultVal() {
        return DefaultVal;
    }

    public void setDefaultVal(String defaultVal) {
        DefaultVal = defaultVal;
    }

    public String getDisplayVals() {
        return DisplayVals;
    }

    public void setDisplayVals(String displayVals) {
        DisplayVals = displayVals;
    }

    public String getInvalidValueMsg() {
        return InvalidValueMsg;
    }

    public void setInvalidValueMsg(String invalidValueMsg) {
        InvalidValueMsg = invalidValueMsg;
    }

    public boolean isIsMasked() {
        return IsMasked;
    }

    public void setIsMasked(boolean isMasked) {
        IsMasked = isMasked;
    }

    public String getLabel() {
        return Label;
    }

    public void setLabel(String label) {
        Label = label;
    }

    public boolean isUserSelectable() {
        return UserSelectable;
    }

    public void setUserSelectable(boolean userSelectable) {
        UserSelectable = userSelectable;
    }
}
