/*
 * Opens the app's SQLite database file and builds the whole schema when the file does not yet
 * exist. SQLiteOpenHelper calls onCreate on the first open and calls onUpgrade when the stored
 * version is below DATABASE_VERSION. onCreate runs sixteen CREATE TABLE statements in turn: live
 * tables for zones, adapters, device modules, devices, macros and their link tables, a demo_ copy
 * of each with the same columns, plus logs and module_command_groups. No rows are inserted here.
 */
package com.talroRio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***This is helper class to create and check for database and exeute create table Command
 ** */
public class TalverelSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes the framework call onUpgrade for existing databases, and the onUpgrade
     * here makes no changes, so those databases would keep their old tables.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "Talverel.db";

    /**
     * Id columns are declared INT PRIMARY KEY rather than INTEGER PRIMARY KEY, so in SQLite they
     * are not rowid aliases and get no automatic values, while a repeated id still fails the
     * uniqueness constraint.
     */
    private String createZoneTable = "CREATE TABLE zone (zoneId INT PRIMARY KEY, zoneName TEXT, OrderId INT, hidden TEXT, image TEXT,parentZoneId INT)";
    private String createAdapterTable = "CREATE TABLE adapter (adapterId TEXT PRIMARY KEY, displayAs TEXT, enrolledList TEXT, inputOnly TEXT,loaded TEXT,name TEXT,port TEXT,protocol TEXT,protocols TEXT,version TEXT)";
    private String createDeviceModuleTable = "CREATE TABLE device_module (DMClass TEXT, Name TEXT PRIMARY KEY, AreCmdCompsCaseSensitive TEXT, CmdBtnGrp TEXT,ConditionGrpName TEXT,DefaultImage TEXT,DisplayAs TEXT,FieldsGroup TEXT,Id TEXT,Loaded TEXT,MProtocol TEXT,ClientControlInterface TEXT,ClientStatusInterface TEXT)";
    /**
     * No primary key here, so the same name, command and value can appear in several rows.
     */
    private String createModuleCommandGroups = "CREATE TABLE module_command_groups (name TEXT,command TEXT,value TEXT)";
    private String createDeviceTable = "CREATE TABLE device (Id INT PRIMARY KEY, Name TEXT, OrderId INT, AdapterId TEXT,Address TEXT,Image TEXT,Module TEXT,NotifyFlags TEXT,Options TEXT,Protocol TEXT," +
            "Status TEXT,Visible TEXT,ZoneId INT)";
    private String createMacroTable = "CREATE TABLE macro (Id INT PRIMARY KEY, Name TEXT, OrderId INT, Enabled TEXT,ShowInZone TEXT,Image TEXT,Status TEXT,ZoneID INT)";
    private String createDeviceLinksTable = "CREATE TABLE device_links (Id INT PRIMARY KEY, Name TEXT, OrderId INT, LinkedItemId INT,ParentZoneId INT,DeviceId INT)";
    private String createMacroLinksTable = "CREATE TABLE macro_links (Id INT PRIMARY KEY, Name TEXT, OrderId INT, LinkedItemId INT,ParentZoneId INT,MacroId INT)";
    private String createDemoZoneTable = "CREATE TABLE demo_zone (zoneId INT PRIMARY KEY, zoneName TEXT, OrderId INT, hidden TEXT, image TEXT,parentZoneId INT)";
    private String createDemoDeviceTable = "CREATE TABLE demo_device (Id INT PRIMARY KEY, Name TEXT, OrderId INT, AdapterId TEXT,Address TEXT,Image TEXT,Module TEXT,NotifyFlags TEXT,Options TEXT,Protocol TEXT," +
            "Status TEXT,Visible TEXT,ZoneId INT)";
    private String createDemoMacroTable = "CREATE TABLE demo_macro (Id INT PRIMARY KEY, Name TEXT, OrderId INT, Enabled TEXT,ShowInZone TEXT,Image TEXT,Status TEXT,ZoneID INT)";
    private String createDemoDeviceLinksTable = "CREATE TABLE demo_device_links (Id INT PRIMARY KEY, Name TEXT, OrderId INT, LinkedItemId INT,ParentZoneId INT,DeviceId INT)";
    private String createDemoMacroLinksTable = "CREATE TABLE demo_macro_links (Id INT PRIMARY KEY, Name TEXT, OrderId INT, LinkedItemId INT,ParentZoneId INT,MacroId INT)";
    private String createDemoAdapterTable = "CREATE TABLE demo_adapter (adapterId TEXT PRIMARY KEY, displayAs TEXT, enrolledList TEXT, inputOnly TEXT,loaded TEXT,name TEXT,port TEXT,protocol TEXT,protocols TEXT,version TEXT)";
    private String createDemoDeviceModuleTable = "CREATE TABLE demo_device_module (DMClass TEXT , Name TEXT PRIMARY KEY, AreCmdCompsCaseSensitive TEXT, CmdBtnGrp TEXT,ConditionGrpName TEXT,DefaultImage TEXT,DisplayAs TEXT,FieldsGroup TEXT,Id TEXT,Loaded TEXT,MProtocol TEXT,ClientControlInterface TEXT,ClientStatusInterface TEXT)";
    /**
     * DATETIME gives this column NUMERIC affinity in SQLite, and with no key, rows are told apart
     * only by their values.
     */
    private String createLogsTable = "CREATE TABLE logs (current_log_time DATETIME , message TEXT)";
    /*
     *
     * helper class to create and check for database and exeute create table Command
     */
    public TalverelSQLiteHelper(Context context) {
        // A null cursor factory selects the default cursors; the file itself is opened or created
        // lazily on the first getWritableDatabase or getReadableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        c = context;

    }

    Context c;

    @Override
    public void onCreate(SQLiteDatabase db) {

        // All statements share one try block: if one fails, the stack trace is printed, the
        // remaining tables are skipped, and onCreate still returns normally, so the framework
        // records the version and will not call onCreate again for that file.
        try {

            db.execSQL(createZoneTable);
            db.execSQL(createAdapterTable);
            db.execSQL(createDeviceModuleTable);
            db.execSQL(createDeviceTable);
            db.execSQL(createMacroTable);
            db.execSQL(createDeviceLinksTable);
            db.execSQL(createMacroLinksTable);
            // Demo tables mirror the live ones column for column, so the same queries work on
            // either set apart from the table name.
            db.execSQL(createDemoZoneTable);
            db.execSQL(createDemoAdapterTable);
            db.execSQL(createDemoDeviceModuleTable);
            db.execSQL(createDemoDeviceTable);
            db.execSQL(createDemoMacroTable);
            db.execSQL(createDemoDeviceLinksTable);
            db.execSQL(createDemoMacroLinksTable);
            db.execSQL(createLogsTable);
            db.execSQL(createModuleCommandGroups);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
