/*
 * Holds one named command group with a list of allowed command strings and a list of Command
 * objects. Setters keep the caller's lists by reference, and unset lists read as null.
 */
package com.talroRio.database;

import java.util.ArrayList;

public class ModuleCommandGroup {
    String Name;
    ArrayList<String> AllowedCmds;
    ArrayList<Command> Commands;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public ArrayList<String> getAllowedCmds() {
        return AllowedCmds;
    }

    public void setAllowedCmds(ArrayList<String> allowedCmds) {
        AllowedCmds = allowedCmds;
    }

    public ArrayList<Command> getCommands() {
        return Commands;
    }

    public void setCommands(ArrayList<Command> commands) {
        Commands = commands;
    }
}
