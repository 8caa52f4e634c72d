/*
 * Groups the settings of one command: command text, a name, a label, UI class and page strings,
 * and the list of Component entries attached to it. Command.setCommandValue reads getCommandName
 * to set the owning Command's key, so commandName must be set before the value is attached to a
 * Command.
 */
package com.talroRio.database;

import java.util.ArrayList;

public class CommandValue {
    String command;
    String UiClass;
    String UrlPage;
    String commandName;
    String commandValueLabel;
    /**
     * The setter keeps the caller's list by reference, so later changes to that list show through
     * getComponents.
     */
    ArrayList<Component> components;

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public ArrayList<Component> getComponents() {
        return components;
    }

    public void setComponents(ArrayList<Component> components) {
        this.components = components;
    }

    public String getCommandName() {
        return commandName;
    }

    public void setCommandName(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandValueLabel() {
        return commandValueLabel;
    }

    public void setCommandValueLabel(String commandValueLabel) {
        this.commandValueLabel = commandValueLabel;
    }


    public String getUiClass() {
        return UiClass;
    }

    public void setUiClass(String uiClass) {
        UiClass = uiClass;
    }

    public String getUrlPage() {
        return UrlPage;
    }

    public void setUrlPage(String urlPage) {
        UrlPage = urlPage;
    }
}
