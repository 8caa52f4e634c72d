/*
 * Keeps one writable SQLite connection for zones, adapters, device modules, devices, macros, their
 * zone links and module command groups, plus a parallel set of demo_ tables that the Demo methods
 * fill and read. A caller builds the connector and calls openDB to fill the db field. It then runs
 * the add methods to load rows, the get methods to rebuild model objects for display, and the
 * update methods to change status columns. closeDB empties the live tables before closing, and the
 * batch status updates and execSQL notify the registered DBChangeListener. The class also copies
 * the database file to external storage and writes today's rows from the logs table to a text
 * file, zipping the log folder when that folder already holds other entries.
 */
package com.talroRio.database;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.talroRio.TalverelApplication;
import com.talroRio.jsonParser.ParseJSON;
import com.talroRio.structures.EmailLog;
import com.google.gson.stream.JsonReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The db field stays null until openDB assigns it. Before that, methods without a try block throw
 * NullPointerException, and those with one print the stack trace and return their empty default.
 */
public class DBConnector {
	private static final String DATABASE_NAME = "Talverel.db";
	/**
	 * Creates the connection handed out by openDB; closeDB closes the database through it.
	 */
	public TalverelSQLiteHelper dbHelper;
	/**
	 * Used by every query and write below. openDB assigns it from dbHelper, and after closeDB it
	 * still refers to the closed connection until openDB runs again.
	 */
	public SQLiteDatabase db;
	/**
	 * Optional. Only updateAllDeviceStatus, updateAllMacroStatus and execSQL call it, after their
	 * writes; the single-row updateDevice and updateMacro do not.
	 */
	private DBChangeListener dbChangeListener;

	/**
	 * Replaces any earlier listener; passing null turns notification off, because every call site
	 * checks for null first.
	 */
	public void setDBChangeListener(DBChangeListener listener) {
		dbChangeListener = listener;
	}

	/**
	 * The same column names appear as string literals in the zone insert and read methods, so
	 * renaming a column means changing both places.
	 */
	public static final String COL_ZONEID = "zoneId";
	public static final String COL_ZONENAME = "zoneName";
	public static final String COL_ZONEORDER = "OrderId";
	public static final String COL_ZONEHIDDEN = "hidden";
	public static final String COL_ZONEIMAGE = "image";
	public static final String COL_PARENTZONEID = "parentZoneId";

	/**
	 * Raw SQL transaction, kept apart from Android's beginTransaction bookkeeping. Pair each call
	 * with endTransaction on the same connection.
	 */
	public void beginTransaction() {
		db.execSQL("BEGIN TRANSACTION;");
	}

	public void endTransaction() {
		// END TRANSACTION is SQLite's synonym for COMMIT, so this commits every write made since
		// beginTransaction. Calling it with no open transaction makes SQLite raise an error, which
		// execSQL throws as an SQLException.
		db.execSQL("END TRANSACTION;");
	}

	/**
	 * Runs one bound UPDATE per list entry, with the status in its string form and the device id
	 * as the key. An id with no matching row changes nothing. The listener fires once after the
	 * whole list, even when the list is empty.
	 */
	public void updateAllDeviceStatus(ArrayList<Status> statusList) {
		String updateDeviceTable;
		for (int i = 0; i < statusList.size(); i++) {
			updateDeviceTable = "update device set status = ? where id = ?";
			db.execSQL(updateDeviceTable, new Object[] { String.valueOf(statusList.get(i).getStatus()), statusList.get(i).getDeviceId() });
		}
		if (dbChangeListener != null) {
			dbChangeListener.onDBChanged();
		} else {
			// Only logged, so status writes still stand when no listener is set.
			Log.d("DBConnector", "-----------dbChangeListener is empty");
		}

	}


	/**
	 * The int id is concatenated into the SQL text and the status is bound. An id with no row is a
	 * silent no-op, and no listener is told of the change.
	 */
	public void updateDevice(int id , String status) {
		String updateDeviceTable = "update device set status = ? where id = " + id;
		db.execSQL(updateDeviceTable, new Object[] { String.valueOf(status) });
	}

	/**
	 * Same as updateDevice, against the macro table; no listener is notified.
	 */
	public void updateMacro(int id , String status) {
		String updateMacroTable = "update macro set status = ? where id = " + id;
		db.execSQL(updateMacroTable, new Object[] { String.valueOf(status) });
	}

	/**
	 * Same loop as updateAllDeviceStatus, run against the macro table and keyed by getMacroId; the
	 * listener fires once at the end.
	 */
	public void updateAllMacroStatus(ArrayList<Status> statusMacroList) {
		String updateMacroTable;
		for (int i = 0; i < statusMacroList.size(); i++) {
			updateMacroTable = "update macro set status = ? where id = ?";
			db.execSQL(updateMacroTable, new Object[] { String.valueOf(statusMacroList.get(i).getStatus()), statusMacroList.get(i).getMacroId() });
		}
		if (dbChangeListener != null) {
			dbChangeListener.onDBChanged();
		} else {
			Log.d("DBConnector", "-----------dbChangeListener is empty");
		}
	}

	/**
	 * Returns the status column of the device with this id, or null when no row matches or the
	 * query throws. If several rows share the id, the loop keeps the last one read.
	 */
	public String getDeviceStatus(int deviceId) {
		String temp = null, selectQuery;
		Cursor cursor;
		selectQuery = "select status from device where id = " + deviceId;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						temp = cursor.getString(0);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Same lookup as getDeviceStatus against the macro table, with the same null and last-row-wins
	 * rules.
	 */
	public String getMacroStatus(int macroId) {
		String temp = null, selectQuery;
		Cursor cursor;
		selectQuery = "select status from macro where id = " + macroId;
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						temp = cursor.getString(0);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return temp;
	}

	/**
	 * Only builds the helper; no connection exists until openDB is called.
	 */
	public DBConnector(Context context) {
		dbHelper = new TalverelSQLiteHelper(context);
	}

	/**
	 * Runs any SQL without bind arguments and then notifies the listener. A statement that throws
	 * propagates to the caller and skips the notification.
	 */
	public void execSQL(String sql) {
		db.execSQL(sql);

		if (dbChangeListener != null) {
			dbChangeListener.onDBChanged();
		}
	}

	/**
	 * getWritableDatabase opens the file through the helper and creates it on first use. It throws
	 * SQLiteException when the database cannot be opened for writing.
	 */
	public void openDB() throws SQLException {
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * Because flushDB runs first, zone, device, macro and related live rows do not survive to the
	 * next openDB. The demo_ tables and logs are not among the tables flushDB clears.
	 */
	public void closeDB() {
		//close the database connection
		flushDB();
		dbHelper.close();
	}

	/**
	 * Each DELETE runs as its own statement. If one throws, the tables cleared before it stay
	 * cleared and the exception reaches the caller, which for closeDB means the helper is not
	 * closed.
	 */
	public void flushDB() {
		db.execSQL("delete from zone");
		db.execSQL("delete from adapter");
		db.execSQL("delete from device_module");
		db.execSQL("delete from device");
		db.execSQL("delete from macro");
		db.execSQL("delete from device_links");
		db.execSQL("delete from macro_links");
		db.execSQL("delete from module_command_groups");
	}

	/**
	 * Depends on openDB having run, since db is null before that.
	 */
	public boolean isOpen() {
		return db.isOpen();
	}

	/**
	 * Both paths are resolved under their roots. For example, the data directory "/data" plus
	 * currentDBPath gives /data/data/com.talverel/databases/Talverel.db. The temp folder on
	 * external storage must already exist. Any failure is ignored and nothing is copied.
	 */
	public void copyToSDCard() {
		try {
			File sd = Environment.getExternalStorageDirectory();
			File data = Environment.getDataDirectory();

			// Copies only when the external storage root reports itself writable; otherwise it
			// returns without doing anything.
			if (sd.canWrite()) {
				String currentDBPath = "/data/com.talverel/databases/Talverel.db";
				String backupDBPath = "/temp/Talverel.db";
				File currentDB = new File(data, currentDBPath);
				File backupDB = new File(sd, backupDBPath);

				FileChannel src = new FileInputStream(currentDB).getChannel();
				FileChannel dst = new FileOutputStream(backupDB).getChannel();
				// transferFrom copies src.size() bytes into dst starting at position 0, in a
				// single call.
				dst.transferFrom(src, 0, src.size());
				src.close();
				dst.close();

			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the open database's file and writes Talverel.db at the root of external storage,
	 * overwriting any file already there.
	 */
	@SuppressLint("SdCardPath")
	public void copyDatabaseTOSDCARD() {
		try {
			System.out.println("incopy database function");
			// db.getPath gives the file behind the open connection, so this copy follows wherever
			// the helper placed the database, unlike the fixed path in copyToSDCard.
			File file = new File(db.getPath());
			InputStream myInput = new FileInputStream(file);

			String outFileName = Environment.getExternalStorageDirectory() + "/Talverel.db";

			OutputStream myOutput = new FileOutputStream(outFileName);

			byte[] buffer = new byte[1024];
			int length;
			// read returns -1 at end of file, and the loop copies 1024 bytes at a time. A
			// 2500-byte database is written as chunks of 1024, 1024 and 452.
			while ((length = myInput.read(buffer)) > 0) {
				myOutput.write(buffer, 0, length);
			}

			myOutput.flush();
			myOutput.close();
			myInput.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts one zone row per entry with insert, which returns -1 on a constraint failure instead
	 * of throwing. The caller must call addDeviceModules afterwards on the same thread. Any rows
	 * written between the two calls, for example by addAdapters or addDevices, join the same
	 * transaction and are committed with it.
	 */
	public void addZones(ArrayList<Zone> zoneList, TalverelApplication aydiumApplication) {
		try {
			Zone zone;
			// the transaction started here is committed in addDeviceModules
			db.beginTransaction();
			for (int i = 0; i < zoneList.size(); i++) {
				zone = zoneList.get(i);
				ContentValues values = new ContentValues();
				values.put("zoneId", zone.getZoneId());
				values.put("zoneName", zone.getZoneName());
				values.put("OrderId", zone.getOrder());
				values.put("hidden", zone.getHidden());
				values.put("image", zone.getImage());
				values.put("parentZoneId", zone.getParentZoneId());
				db.insert("zone", null, values);
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDemoZones(ArrayList<Zone> zoneList) {
		try {
			Zone zone;
			for (int i = 0; i < zoneList.size(); i++) {
				zone = zoneList.get(i);
				// With no column list, the six values must follow demo_zone's column order
				// exactly. zoneName, hidden and image pass through String.valueOf, which turns a
				// null into the text "null".
				String insert_or_replace = "insert or replace into demo_zone values(?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] { zone.getZoneId(), String.valueOf(zone.getZoneName()), zone.getOrder(),
						String.valueOf(zone.getHidden()), String.valueOf(zone.getImage()), zone.getParentZoneId() });
				ContentValues values = new ContentValues();
				values.put("zoneId", zone.getZoneId());
				values.put("zoneName", zone.getZoneName());
				values.put("OrderId", zone.getOrder());
				values.put("hidden", zone.getHidden());
				values.put("image", zone.getImage());
				values.put("parentZoneId", zone.getParentZoneId());
				db.insert("demo_zone", null, values);
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes every adapter field as text through String.valueOf, in the adapter table's ten-column
	 * order. insert or replace lets a row that collides on a unique key overwrite the earlier one
	 * instead of failing.
	 */
	public void addAdapters(ArrayList<Adapter> adapterList) {
		try {
			Adapter adapter;
			for (int i = 0; i < adapterList.size(); i++) {
				adapter = adapterList.get(i);
				String insert_or_replace = "insert or replace into adapter values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] {
						String.valueOf(adapter.getAdapterId()),
						String.valueOf(adapter.getDisplayAs()),
						String.valueOf(adapter.getEnrolledList()),
						String.valueOf(adapter.getInputOnly()),
						String.valueOf(adapter.getLoaded()),
						String.valueOf(adapter.getName()),
						String.valueOf(adapter.getPort()),
						String.valueOf(adapter.getProtocol()),
						String.valueOf(adapter.getProtocols()),
						String.valueOf(adapter.getVersion()) });
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same ten positional text values as addAdapters, written to demo_adapter.
	 */
	public void addDemoAdapters(ArrayList<Adapter> adapterList) {
		try {
			Adapter adapter;
			for (int i = 0; i < adapterList.size(); i++) {
				adapter = adapterList.get(i);
				String insert_or_replace = "insert or replace into demo_adapter values(?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] {
						String.valueOf(adapter.getAdapterId()),
						String.valueOf(adapter.getDisplayAs()),
						String.valueOf(adapter.getEnrolledList()),
						String.valueOf(adapter.getInputOnly()),
						String.valueOf(adapter.getLoaded()),
						String.valueOf(adapter.getName()),
						String.valueOf(adapter.getPort()),
						String.valueOf(adapter.getProtocol()),
						String.valueOf(adapter.getProtocols()),
						String.valueOf(adapter.getVersion()) });
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Inserts by column name, so the order of the puts does not matter here, unlike the positional
	 * demo version. This must follow addZones on the same thread: with no transaction open,
	 * setTransactionSuccessful throws IllegalStateException, and the catch below prints it.
	 */
	public void addDeviceModules(ArrayList<DeviceModule> deviceModuleList, TalverelApplication aydiumApplication) {
		try {
			DeviceModule deviceModule;
			for (int i = 0; i < deviceModuleList.size(); i++) {
				deviceModule = deviceModuleList.get(i);
				ContentValues values = new ContentValues();

				values.put("DMClass", deviceModule.getDMClass());
				values.put("Name", deviceModule.getName());
				values.put("AreCmdCompsCaseSensitive", deviceModule.getAreCmdCompsCaseSensitive());
				values.put("CmdBtnGrp", deviceModule.getCmdBtnGrp());
				values.put("ConditionGrpName", deviceModule.getConditionGrpName());
				values.put("DefaultImage", deviceModule.getDefaultImage());
				values.put("DisplayAs", deviceModule.getDisplayAs());
				values.put("FieldsGroup", deviceModule.getFieldsGroup());
				values.put("Id", deviceModule.getId());
				values.put("Loaded", deviceModule.getLoaded());
				values.put("MProtocol", deviceModule.getMProtocol());
				values.put("ClientControlInterface", deviceModule.getClientControlInterface());
				values.put("ClientStatusInterface", deviceModule.getClientStatusInterface());
				db.insert("device_module", null, values);

			}
			// commits the transaction begun in addZones
			db.setTransactionSuccessful();
			db.endTransaction();

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thirteen positional values, in the same order that getDeviceModule and getDemoDeviceModule
	 * read columns 0 to 12. The table's column order, this list and those indexes must change
	 * together.
	 */
	public void addDemoDeviceModules(ArrayList<DeviceModule> deviceModuleList) {
		try {
			DeviceModule deviceModule;
			for (int i = 0; i < deviceModuleList.size(); i++) {
				deviceModule = deviceModuleList.get(i);

				String insert_or_replace = "insert or replace into demo_device_module values(?,?,?,?,?,?,?,?,?,?,?,?,?)";

				db.execSQL(insert_or_replace, new Object[] {
						String.valueOf(deviceModule.getDMClass()),
						String.valueOf(deviceModule.getName()),
						String.valueOf(deviceModule.getAreCmdCompsCaseSensitive()),
						String.valueOf(deviceModule.getCmdBtnGrp()),
						String.valueOf(deviceModule.getConditionGrpName()),
						String.valueOf(deviceModule.getDefaultImage()),
						String.valueOf(deviceModule.getDisplayAs()),
						String.valueOf(deviceModule.getFieldsGroup()),
						String.valueOf(deviceModule.getId()),
						String.valueOf(deviceModule.getLoaded()),
						String.valueOf(deviceModule.getMProtocol()),
						String.valueOf(deviceModule.getClientControlInterface()),
						String.valueOf(deviceModule.getClientStatusInterface()) });

			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The ZoneId stored here comes from the device itself. updateDeviceTable later overwrites it
	 * from device_links, so it holds only until that call.
	 */
	public void addDevices(ArrayList<Device> deviceList, TalverelApplication aydiumApplication) {
		try {
			Device device;
			for (int i = 0; i < deviceList.size(); i++) {
				device = deviceList.get(i);
				ContentValues values = new ContentValues();
				values.put("Id", device.getId());
				values.put("Name", device.getName());
				values.put("OrderId", device.getOrder());
				values.put("AdapterId", device.getAdapter());
				values.put("Address", device.getAddress());
				values.put("Image", device.getImage());
				values.put("Module", device.getModule());
				values.put("NotifyFlags", device.getNotifyFlags());
				values.put("Options", device.getOptions());
				values.put("Protocol", device.getProtocol());
				values.put("Status", device.getStatus());
				values.put("Visible", device.getVisible());
				values.put("ZoneId", device.getZoneID());
				db.insert("device", null, values);
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Id, order and zone id keep their own types, and the other ten values are bound as text in
	 * demo_device's column order.
	 */
	public void addDemoDevices(ArrayList<Device> deviceList) {
		try {
			Device device;
			for (int i = 0; i < deviceList.size(); i++) {
				device = deviceList.get(i);

				String insert_or_replace = "insert or replace into demo_device values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] { device.getId(),
						String.valueOf(device.getName()), device.getOrder(), String.valueOf(device.getAdapter()), String.valueOf(device.getAddress()),
						String.valueOf(device.getImage()), String.valueOf(device.getModule()), String.valueOf(device.getNotifyFlags()), String.valueOf(device.getOptions()),
						String.valueOf(device.getProtocol()), String.valueOf(device.getStatus()), String.valueOf(device.getVisible()), device.getZoneID() });
			}

		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets every device's ZoneID from a correlated subquery on device_links. A device with no link
	 * gets NULL, and with several links SQLite uses the first row the subquery yields. Run it
	 * after both addDevices and addDeviceLinks.
	 */
	public void updateDeviceTable() {
		String updateDeviceTable = "update device set ZoneID = (select ParentZoneId from device_links where device.id == device_links.DeviceId)";
		db.execSQL(updateDeviceTable);
	}

	/**
	 * Same rule as updateDeviceTable for macros: every macro's ZoneID comes from macro_links, and
	 * an unlinked macro gets NULL.
	 */
	public void updateMacroTable() {
		String updateMacroTable = "update macro set ZoneID = (select ParentZoneId from macro_links where macro.id == macro_links.MacroId)";
		db.execSQL(updateMacroTable);
	}

	/**
	 * Nothing here begins or ends a transaction, so these inserts join whatever transaction is
	 * open on this thread.
	 */
	public void addMacros(ArrayList<Macro> macroList, TalverelApplication aydiumApplication) {
		try {
			Macro macro;
			for (int i = 0; i < macroList.size(); i++) {
				macro = macroList.get(i);
				ContentValues values = new ContentValues();
				values.put("Id", macro.getId());
				values.put("Name", macro.getName());
				values.put("OrderId", macro.getOrder());
				values.put("Enabled", macro.getEnabled());
				values.put("ShowInZone", macro.getShowInZone());
				values.put("Image", macro.getImage());
				values.put("Status", macro.getStatus());
				values.put("ZoneID", macro.getZoneID());
				db.insert("macro", null, values);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDemoMacros(ArrayList<Macro> macroList) {
		try {
			Macro macro;
			for (int i = 0; i < macroList.size(); i++) {
				macro = macroList.get(i);
				String insert_or_replace = "insert or replace into demo_macro values(?,?,?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] { macro.getId(),
						String.valueOf(macro.getName()), macro.getOrder(), String.valueOf(macro.getEnabled()), String.valueOf(macro.getShowInZone()),
						String.valueOf(macro.getImage()), String.valueOf(macro.getStatus()), macro.getZoneID() });
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * DeviceId ties each link to a device and ParentZoneId to a zone. Both columns feed
	 * updateDeviceTable and the device join in getAllDetailsListItems.
	 */
	public void addDeviceLinks(ArrayList<DeviceLink> deviceLinkList, TalverelApplication aydiumApplication) {
		try {
			DeviceLink deviceLink;
			for (int i = 0; i < deviceLinkList.size(); i++) {
				deviceLink = deviceLinkList.get(i);
				ContentValues values = new ContentValues();
				values.put("Id", deviceLink.getId());
				values.put("Name", deviceLink.getName());
				values.put("OrderId", deviceLink.getOrder());
				values.put("LinkedItemId", deviceLink.getLinkedItemId());
				values.put("ParentZoneId", deviceLink.getParentZoneId());
				values.put("DeviceId", deviceLink.getDeviceId());
				db.insert("device_links", null, values);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addDemoDeviceLinks(ArrayList<DeviceLink> deviceLinkList) {
		try {
			DeviceLink deviceLink;
			for (int i = 0; i < deviceLinkList.size(); i++) {
				deviceLink = deviceLinkList.get(i);
				String insert_or_replace = "insert or replace into demo_device_links values(?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] {
						deviceLink.getId(), String.valueOf(deviceLink.getName()), deviceLink.getOrder(),
						deviceLink.getLinkedItemId(), deviceLink.getParentZoneId(), deviceLink.getDeviceId() });
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MacroId and ParentZoneId feed updateMacroTable and the macro join in getAllDetailsListItems.
	 */
	public void addMacroLinks(ArrayList<MacroLink> macroLinkList, TalverelApplication aydiumApplication) {
		try {
			MacroLink macroLink;
			for (int i = 0; i < macroLinkList.size(); i++) {
				macroLink = macroLinkList.get(i);
				ContentValues values = new ContentValues();
				values.put("Id", macroLink.getId());
				values.put("Name", macroLink.getName());
				values.put("OrderId", macroLink.getOrder());
				values.put("LinkedItemId", macroLink.getLinkedItemId());
				values.put("ParentZoneId", macroLink.getParentZoneId());
				values.put("MacroId", macroLink.getMacroId());
				db.insert("macro_links", null, values);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Writes one row per allowed command, pairing allowedCmds.get(j) with commands.get(j), so
	 * commands must be at least as long as allowedCmds. For a group "g" allowing "a" and "b", it
	 * writes ("g","a",JSON of command 0) and ("g","b",JSON of command 1). The statement is
	 * compiled once and rebound for each row inside one transaction.
	 */
	public void addModuleCommandGroups(ArrayList<ModuleCommandGroup> moduleCommandGroupList, TalverelApplication aydiumApplication) {
		try
		{
			String sql = "insert into module_command_groups values (?,?,?);";
			SQLiteStatement stmt = db.compileStatement(sql);
			db.beginTransaction();
			ModuleCommandGroup moduleCommandGroup;
			for(int i =0;i<moduleCommandGroupList.size();i++)
			{
				moduleCommandGroup = moduleCommandGroupList.get(i);

				for(int j=0; j< moduleCommandGroup.getAllowedCmds().size(); j++)
				{
					// Clears the bindings so nothing from the previous row carries over.
					// bindString throws IllegalArgumentException on a null value, and the catch
					// prints it.
					stmt.clearBindings();
					stmt.bindString(1,moduleCommandGroup.getName());
					stmt.bindString(2,moduleCommandGroup.getAllowedCmds().get(j));
					stmt.bindString(3, moduleCommandGroup.getCommands().get(j).getCommandValueJson().toString());
					stmt.execute();
				}

			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Six positional values in demo_macro_links column order, mirroring addDemoDeviceLinks.
	 */
	public void addDemoMacroLinks(ArrayList<MacroLink> macroLinkList) {
		try {
			MacroLink macroLink;
			for (int i = 0; i < macroLinkList.size(); i++) {
				macroLink = macroLinkList.get(i);
				String insert_or_replace = "insert or replace into demo_macro_links values(?,?,?,?,?,?)";
				db.execSQL(insert_or_replace, new Object[] {
						macroLink.getId(), String.valueOf(macroLink.getName()), macroLink.getOrder(),
						macroLink.getLinkedItemId(), macroLink.getParentZoneId(), macroLink.getMacroId() });
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the top-level zones, those whose parentZoneId is -1, in ascending orderid. An empty
	 * table or a failing query gives an empty list, never null.
	 */
	public ArrayList<Zone> getAllZoneHeadersSorted() {
		Zone zone;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		String selectQuery;
		Cursor cursor;
		try {
			selectQuery = "select * from zone where parentzoneid = -1 order by orderid";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}

	/**
	 * Lists the direct children of parentZone only, not deeper descendants.
	 */
	public ArrayList<Zone> getAllZonesChildSorted(Zone parentZone) {
		Zone zone;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		String zoneId = String.valueOf(parentZone.getZoneId());
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from zone where parentzoneid = " + zoneId + " order by orderid";
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}


	/**
	 * Builds one list for a zone. It holds device rows, then macro rows; each section is led by a
	 * header row and followed by a placeholder item when the zone has none of that kind. For zone
	 * 5 with devices A (link order 2) and B (link order 1) and no macros, the list is: device
	 * header, B, A, macro header, dummy macro.
	 */
	public ArrayList<DetailsListItem> getAllDetailsListItems(Zone zone) {
		String zoneid = String.valueOf(zone.getZoneId());
		DetailsListItem detailsListItem, detailsListItem1;
		ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
		String selectQueryDevice;
		String selectQueryMacro;
		Cursor cursor, cursor2;

		// The first SELECT yields one header row ('1','Device', orderid -1, flag 0), because UNION
		// collapses its one-per-device copies; with an empty device table there is no header.
		// Orderid -1 sorts it ahead of the zone's devices, which carry flag 1 and their link's
		// orderid. The zone table in the FROM list adds no condition, and UNION's duplicate
		// removal collapses the repeated rows it produces.
		selectQueryDevice = "select '1','Device',-1 as orderid,'','','','',0 from device UNION select d.Id,d.name,dl.orderid,d.image,d.module,d.status,d.zoneid,1 as sorder from device as d,device_links as dl,zone as z where d.id == dl.deviceId AND dl.parentzoneid == " + zoneid + " order by orderid";
		// Same pattern for macros: header flag 2, macro rows flag 3. Macro rows sort by the
		// macro's own OrderId, not by the link's order as device rows do.
		selectQueryMacro = "select '2','Macro',-1 as OrderId,'','','','',2 from macro UNION select m.Id,m.Name,m.OrderId,m.Image,m.Enabled,m.Status,m.zoneid,3 as sorder from macro as m,macro_links as ml,zone as z where m.id == ml.macroId AND ml.parentzoneid == " + zoneid + " order by OrderId";
		try {
			//Device Sorting
			cursor = db.rawQuery(selectQueryDevice, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						detailsListItem = new DetailsListItem();
						detailsListItem.setId(cursor.getInt(0));
						detailsListItem.setName(cursor.getString(1));
						detailsListItem.setOrderId(cursor.getInt(2));
						detailsListItem.setImage(cursor.getString(3));
						detailsListItem.setModule(cursor.getString(4));
						detailsListItem.setDeviceStatus(cursor.getString(5));
						detailsListItem.setZoneId(cursor.getInt(6));
						detailsListItem.setFlag(cursor.getInt(7));
						detailsList.add(detailsListItem);
					}
				}
				cursor.close();
			}

			// Flag 1 appears only on device rows from the join. When none is found, a dummy-device
			// item is appended right after the device part of the list.
			boolean hasDevice = false;
			for (int i = 0; i < detailsList.size(); i++) {
				if (detailsList.get(i).getFlag() == 1) {
					hasDevice = true;
					break;
				}
			}

			if (!hasDevice) {
				detailsListItem1 = new DetailsListItem();
				detailsListItem1.setIsDummyDevice(true);
				detailsList.add(detailsListItem1);
			}


			//Macro sorting
			cursor2 = db.rawQuery(selectQueryMacro, null);
			if (cursor2 != null) {
				if (cursor2.getCount() > 0) {
					while (cursor2.moveToNext()) {
						detailsListItem = new DetailsListItem();
						detailsListItem.setId(cursor2.getInt(0));
						detailsListItem.setName(cursor2.getString(1));
						detailsListItem.setOrderId(cursor2.getInt(2));
						detailsListItem.setImage(cursor2.getString(3));
						detailsListItem.setEnabled(cursor2.getString(4));
						detailsListItem.setMacroStatus(cursor2.getString(5));
						detailsListItem.setZoneId(cursor2.getInt(6));
						detailsListItem.setFlag(cursor2.getInt(7));
						detailsList.add(detailsListItem);
					}
				}
				cursor2.close();
			}

			// Device rows carry flag 0 or 1, so scanning the whole list for flag 3 finds only
			// macro rows from the join.
			boolean hasMacro = false;
			for (int i = 0; i < detailsList.size(); i++) {
				if (detailsList.get(i).getFlag() == 3) {
					hasMacro = true;
					break;
				}
			}

			if (!hasMacro) {
				detailsListItem1 = new DetailsListItem();
				detailsListItem1.setIsDummyMacro(true);
				detailsList.add(detailsListItem1);
			}

			// If a query throws, the catch falls through to return whatever was gathered so far,
			// possibly without the placeholder items.
			return detailsList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailsList;
	}


	/**
	 * Every zone, top-level and child together, in whatever order SQLite returns them, with no
	 * sorting.
	 */
	public ArrayList<Zone> getAllZones() {
		Zone zone;
		String selectQuery;
		Cursor cursor;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		try {
			selectQuery = "select * from zone";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}

	public ArrayList<Zone> getAllDemoZones() {
		Zone zone;
		String selectQuery;
		Cursor cursor;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		try {
			selectQuery = "select * from demo_zone";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}

	/**
	 * Mirrors getAllDetailsListItems over the demo_ tables, with the same header rows, flags and
	 * placeholder rules.
	 */
	public ArrayList<DetailsListItem> getAllDemoDetailsListItems(Zone zone) {
		String zoneid = String.valueOf(zone.getZoneId());
		DetailsListItem detailsListItem, detailsListItem1;
		ArrayList<DetailsListItem> detailsList = new ArrayList<DetailsListItem>();
		String selectQueryDevice;
		String selectQueryMacro;
		Cursor cursor, cursor2;

		selectQueryDevice = "select '1','Device',-1 as orderid,'','','','',0 from demo_device UNION select d.Id,d.name,dl.orderid,d.image,d.module,d.status,d.zoneid,1 as sorder from demo_device as d,demo_device_links as dl,demo_zone as z where d.id == dl.deviceId AND dl.parentzoneid == " + zoneid + " order by orderid";
		selectQueryMacro = "select '2','Macro',-1 as orderid,'','','','',2 from demo_macro UNION select m.Id,m.Name,m.OrderId,m.Image,m.Enabled,m.Status,m.zoneid,3 as sorder from demo_macro as m,demo_macro_links as ml,demo_zone as z where m.id == ml.macroId AND ml.parentzoneid == " + zoneid + " order by orderid";
		try {
			//Device Sorting
			cursor = db.rawQuery(selectQueryDevice, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						detailsListItem = new DetailsListItem();
						detailsListItem.setId(cursor.getInt(0));
						detailsListItem.setName(cursor.getString(1));
						detailsListItem.setOrderId(cursor.getInt(2));
						detailsListItem.setImage(cursor.getString(3));
						detailsListItem.setModule(cursor.getString(4));
						detailsListItem.setDeviceStatus(cursor.getString(5));
						detailsListItem.setZoneId(cursor.getInt(6));
						detailsListItem.setFlag(cursor.getInt(7));
						detailsList.add(detailsListItem);
					}
				}
				cursor.close();
			}

			boolean hasDevice = false;
			for (int i = 0; i < detailsList.size(); i++) {
				if (detailsList.get(i).getFlag() == 1) {
					hasDevice = true;
					break;
				}
			}

			if (!hasDevice) {
				detailsListItem1 = new DetailsListItem();
				detailsListItem1.setIsDummyDevice(true);
				detailsList.add(detailsListItem1);
			}


			//Macro sorting
			cursor2 = db.rawQuery(selectQueryMacro, null);
			if (cursor2 != null) {
				if (cursor2.getCount() > 0) {
					while (cursor2.moveToNext()) {
						detailsListItem = new DetailsListItem();
						detailsListItem.setId(cursor2.getInt(0));
						detailsListItem.setName(cursor2.getString(1));
						detailsListItem.setOrderId(cursor2.getInt(2));
						detailsListItem.setImage(cursor2.getString(3));
						detailsListItem.setEnabled(cursor2.getString(4));
						detailsListItem.setMacroStatus(cursor2.getString(5));
						detailsListItem.setZoneId(cursor2.getInt(6));
						detailsListItem.setFlag(cursor2.getInt(7));
						detailsList.add(detailsListItem);
					}
				}
				cursor2.close();
			}

			boolean hasMacro = false;
			for (int i = 0; i < detailsList.size(); i++) {
				if (detailsList.get(i).getFlag() == 3) {
					hasMacro = true;
					break;
				}
			}

			if (!hasMacro) {
				detailsListItem1 = new DetailsListItem();
				detailsListItem1.setIsDummyMacro(true);
				detailsList.add(detailsListItem1);
			}

			return detailsList;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return detailsList;
	}

	/**
	 * Top-level demo zones (parentZoneId -1) in ascending orderid.
	 */
	public ArrayList<Zone> getAllDemoZoneHeadersSorted() {
		Zone zone;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		String selectQuery;
		Cursor cursor;
		try {
			selectQuery = "select * from demo_zone where parentzoneid = -1 order by orderid";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}

	/**
	 * Direct children of parentZone in demo_zone, in ascending orderid.
	 */
	public ArrayList<Zone> getAllDemoZonesChildSorted(Zone parentZone) {
		Zone zone;
		ArrayList<Zone> zoneList = new ArrayList<Zone>();
		String zoneId = String.valueOf(parentZone.getZoneId());
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from demo_zone where parentzoneid = " + zoneId + " order by orderid";
		try {
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone = new Zone();
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
						zoneList.add(zone);
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zoneList;
	}

	/**
	 * Always returns a Zone. When no row matches it keeps whatever the no-argument constructor
	 * set, and if several zones share the name the last row read wins. A null name becomes the
	 * text "null" through String.valueOf and matches only a zone with that literal name.
	 */
	public Zone getZone(String zoneName) {
		Zone zone = new Zone();
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from zone where zoneName = ?";
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(zoneName) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zone;
	}

	/**
	 * Same lookup rules as getZone, against demo_zone.
	 */
	public Zone getDemoZone(String zoneName) {
		Zone zone = new Zone();
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from demo_zone where zoneName = ?";
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(zoneName) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						zone.setZoneId(cursor.getInt(cursor.getColumnIndex("zoneId")));
						zone.setZoneName(cursor.getString(cursor.getColumnIndex("zoneName")));
						zone.setOrder(cursor.getInt(cursor.getColumnIndex("OrderId")));
						zone.setHidden(cursor.getString(cursor.getColumnIndex("hidden")));
						zone.setImage(cursor.getString(cursor.getColumnIndex("image")));
						zone.setParentZoneId(cursor.getInt(cursor.getColumnIndex("parentZoneId")));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return zone;
	}

	/**
	 * Writes today's log rows to a text file under Talverel/Log on external storage and returns a
	 * file URI. The URI points at the text file when the folder held zero or one entry, and at
	 * Log.zip of the whole folder otherwise. It returns null if anything throws.
	 */
	public Uri createLogsFile() {
		EmailLog emailLog;
		ArrayList<EmailLog> logsList = new ArrayList<EmailLog>();
		String selectQuery;
		Cursor cursor;
		Uri uri = null;
		try {
			// date('now') is SQLite's UTC date, and writeIntoLogsTable stamps rows with the same
			// UTC clock, so "today" means the UTC day. Columns 0 and 1 are the timestamp and the
			// message.
			selectQuery = "select * from logs where date('now') = date(current_log_time)";
			cursor = db.rawQuery(selectQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						emailLog = new EmailLog();
						emailLog.setTime(cursor.getString(0));
						emailLog.setMsg(cursor.getString(1));
						logsList.add(emailLog);
					}
				}
				cursor.close();
			}
			String temp = null;
			File log_folder = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/");
			if (!log_folder.exists())
				log_folder.mkdirs();
			// The folder is listed before today's file is written. With zero or one entry the text
			// file is returned; two or more, such as an earlier day's log beside today's or a
			// Log.zip from a previous call, switch to the zip branch.
			String[] fileNames = log_folder.list();
			if (fileNames.length == 0 || fileNames.length == 1) {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				String format = s.format(new Date());
				// Removing the dashes leaves an eight-digit year, month and day, giving
				// logs-yyyyMMdd.txt. A second call on the same day rewrites that file from
				// scratch.
				format = format.replace("-", "");
				File file = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/logs-" + format + ".txt");
				file.delete();
				File logFile = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/logs-" + format + ".txt");
				FileWriter fw = new FileWriter(logFile);
				BufferedWriter bw = new BufferedWriter(fw);
				for (int i = 0; i < logsList.size(); i++) {
					temp = logsList.get(i).getTime() + "  " + logsList.get(i).getMsg();
					bw.write(temp);
					bw.newLine();
					bw.flush();
				}
				uri = Uri.fromFile(logFile);
				bw.close();
				fw.close();
			} else {
				SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
				String format = s.format(new Date());
				format = format.replace("-", "");
				File file = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/logs-" + format + ".txt");
				file.delete();
				File logFile = new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/logs-" + format + ".txt");
				FileWriter fw = new FileWriter(logFile);
				BufferedWriter bw = new BufferedWriter(fw);
				for (int i = 0; i < logsList.size(); i++) {
					temp = logsList.get(i).getTime() + "  " + logsList.get(i).getMsg();
					bw.write(temp);
					bw.newLine();
					bw.flush();
				}
				// Each line was flushed as it was written, so today's file already holds every row
				// when createZipFile reads it, even though bw is still open.
				createZipFile(log_folder.toString());
				uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory().toString() + "/Talverel/Log/Log.zip"));
				bw.close();
				fw.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uri;
	}

	/**
	 * The zip is named after the folder. For ".../Talverel/Log", name is "/Log", and the output
	 * path ".../Talverel/Log//Log.zip" resolves to ".../Talverel/Log/Log.zip", matching the URI
	 * createLogsFile returns. The file list is taken before the zip is opened, and a zip already
	 * there from an earlier call is left out of it.
	 */
	public void createZipFile(String path) {
		File dir = new File(path);
		String _path;
		String[] list = dir.list();
		String name = ((path.substring(path.lastIndexOf("/"), path.length())));
		// When the folder cannot be both read and written, no zip is produced.
		if (dir.canRead() && dir.canWrite()) {
			int len = list.length;
			if (path.charAt(path.length() - 1) != '/')
				_path = path + '/';
			else
				_path = path;

			try {
				ZipOutputStream zip_out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_path + name + ".zip"),
						BUFFER));
				for (int i = 0; i < len; i++)
					if (!(name + ".zip").equals("/" + list[i]))
						zip_folder(new File(_path + list[i]), zip_out);
				zip_out.close();
			} catch (FileNotFoundException e) {
				Log.e("File not found", e.getMessage());
			} catch (IOException e) {
				Log.e("IOException", e.getMessage());
			}
		}
	}

	/**
	 * Chunk size for both the zip output buffer and the per-file read loop in zip_folder.
	 */
	private static final int BUFFER = 4096;

	/**
	 * A file becomes an entry named by its bare file name, and a directory is walked recursively,
	 * so files in subfolders also become top-level entries. Two files with the same name in
	 * different subfolders make putNextEntry throw ZipException on the second one.
	 */
	private void zip_folder(File file, ZipOutputStream zout) throws IOException {
		byte data[] = new byte[BUFFER];
		int read;
		if (file.isFile()) {
			ZipEntry entry = new ZipEntry(file.getName());
			zout.putNextEntry(entry);
			BufferedInputStream instream = new BufferedInputStream(new FileInputStream(file));
			while ((read = instream.read(data, 0, BUFFER)) != -1)
				zout.write(data, 0, read);
			zout.closeEntry();
			instream.close();
		} else {
			String list[] = file.list();
			int len = list.length;
			for (int i = 0; i < len; i++)
				zip_folder(new File(file.getPath() + "/" + list[i]), zout);
		}
	}

	/**
	 * Stamps each row with SQLite's current UTC time to the millisecond (%f gives seconds with
	 * three decimals). That is the clock createLogsFile compares against date('now').
	 */
	public void writeIntoLogsTable(String currentTime, String message) {
		String writeIntoLogsTable = "insert or replace into logs values(strftime('%Y-%m-%d %H:%M:%f'),?)";
		db.execSQL(writeIntoLogsTable, new Object[] { String.valueOf(message) });
	}

	/**
	 * Never returns null. allowedCmds and commands come back index-aligned, as
	 * addModuleCommandGroups expects. Column 1 is the command key and column 2 its JSON. A name
	 * with no rows yields empty lists.
	 */
	public ModuleCommandGroup getModuleCommandGroup(String name) {
		ModuleCommandGroup moduleCommandGroup = new ModuleCommandGroup();
		String selectQuery;
		Cursor cursor;
		// distinct drops rows identical in all three columns, so a group loaded twice still yields
		// one entry per command.
		selectQuery = "select distinct * from module_command_groups where name=?";
		ArrayList<String> allowedCmds = new ArrayList<String>();
		ArrayList<Command> commands = new ArrayList<Command>();
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						allowedCmds.add(cursor.getString(1));
						commands.add(returnCommandObject(cursor.getString(2), cursor.getString(1)));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		moduleCommandGroup.setName(name);
		moduleCommandGroup.setAllowedCmds(allowedCmds);
		moduleCommandGroup.setCommands(commands);
		return moduleCommandGroup;
	}

	/**
	 * Parses the stored JSON text into a JSONObject kept on the command, then through
	 * getCommandValue into a CommandValue. The key is the allowed-command text from column 1.
	 * Malformed JSON throws JSONException to the caller.
	 */
	private Command returnCommandObject(String string, String key) throws JSONException, IOException {
		Command command = new Command();

		JSONObject commandObjectJson = new JSONObject(string);

		command.setCommandValueJson(commandObjectJson);
		command.setKey(key);
		command.setCommandValue(getCommandValue(commandObjectJson), command);

		return command;
	}

	/**
	 * Turns the object back into text and streams it through a Gson JsonReader so that
	 * ParseJSON.readCommandValue can consume it. getBytes uses the platform charset, which on
	 * Android is UTF-8, matching the reader's decoding.
	 */
	private CommandValue getCommandValue(JSONObject jsonObject) throws IOException {
		InputStream in;
		ParseJSON parseJSON;
		JsonReader reader;

		parseJSON = new ParseJSON();
		CommandValue commandValue = new CommandValue();

		String string = jsonObject.toString();

		in = new ByteArrayInputStream(string.getBytes());

		reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

		commandValue = parseJSON.readCommandValue(reader);

		return commandValue;
	}

	/**
	 * Reads columns by position, 0 to 12, in the order addDemoDeviceModules binds them, so adding
	 * or moving a column in device_module shifts every later field. It returns an empty
	 * DeviceModule when the name is absent, and with duplicate names the last row wins.
	 */
	public DeviceModule getDeviceModule(String name) {
		DeviceModule deviceModule = new DeviceModule();
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from device_module where Name = ?";
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						deviceModule.setDMClass(cursor.getString(0));
						deviceModule.setName(cursor.getString(1));
						deviceModule.setAreCmdCompsCaseSensitive(cursor.getString(2));
						deviceModule.setCmdBtnGrp(cursor.getString(3));
						deviceModule.setConditionGrpName(cursor.getString(4));
						deviceModule.setDefaultImage(cursor.getString(5));
						deviceModule.setDisplayAs(cursor.getString(6));
						deviceModule.setFieldsGroup(cursor.getString(7));
						deviceModule.setId(cursor.getString(8));
						deviceModule.setLoaded(cursor.getString(9));
						deviceModule.setMProtocol(cursor.getString(10));
						deviceModule.setClientControlInterface(cursor.getString(11));
						deviceModule.setClientStatusInterface(cursor.getString(12));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceModule;
	}

	/**
	 * Same positional read and same rules as getDeviceModule, against demo_device_module.
	 */
	public DeviceModule getDemoDeviceModule(String name) {
		DeviceModule deviceModule = new DeviceModule();
		String selectQuery;
		Cursor cursor;
		selectQuery = "select * from demo_device_module where Name = ?";
		try {
			cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(name) });
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						deviceModule.setDMClass(cursor.getString(0));
						deviceModule.setName(cursor.getString(1));
						deviceModule.setAreCmdCompsCaseSensitive(cursor.getString(2));
						deviceModule.setCmdBtnGrp(cursor.getString(3));
						deviceModule.setConditionGrpName(cursor.getString(4));
						deviceModule.setDefaultImage(cursor.getString(5));
						deviceModule.setDisplayAs(cursor.getString(6));
						deviceModule.setFieldsGroup(cursor.getString(7));
						deviceModule.setId(cursor.getString(8));
						deviceModule.setLoaded(cursor.getString(9));
						deviceModule.setMProtocol(cursor.getString(10));
						deviceModule.setClientControlInterface(cursor.getString(11));
						deviceModule.setClientStatusInterface(cursor.getString(12));
					}
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deviceModule;
	}

	/**
	 * Called on the thread that made the change, right after the write, with no detail of what
	 * changed.
	 */
	public interface DBChangeListener {
		void onDBChanged();
	}

}
