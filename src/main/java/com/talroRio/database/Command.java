package com.talroRio.database;

import org.json.JSONObject;

/**
 * Object of this class represents one command
 * getKey() will return command name
 * getCommandValue() will return comand values
 */
public class Command {
    String Key;
    CommandValue commandValue;
    /**
     * Kept apart from commandValue; setting one does not update the other.
     */
    JSONObject commandValueJson;

    public JSONObject getCommandValueJson() {
        return commandValueJson;
    }

    public void setCommandValueJson(JSONObject commandValueJson) {
        this.commandValueJson = commandValueJson;
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public CommandValue getCommandValue() {
        return commandValue;
    }

    /**
     * The key is written onto the command passed in, which need not be this object. A null
     * commandValue throws NullPointerException before the key is set.
     */
    public void setCommandValue(CommandValue commandValue, Command command) {
        this.commandValue = commandValue;
        command.setKey(commandValue.getCommandName());
    }
}
