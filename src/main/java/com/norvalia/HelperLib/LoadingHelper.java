/*
 * Keeps server-fetched lists in a local SQLite database, with each table made on demand rather
 * than in onCreate. The COLUMNS map is the schema: createTable builds a table from its entry with
 * every column as TEXT, and insertRows writes each row's values to those columns by position. The
 * typed insert methods flatten model objects into string arrays in that column order, so a change
 * to a column list must be matched in the method that fills it. Writes and clears create their
 * table first, so callers need no setup; getData returns null when the table is missing.
 */
package com.norvalia.HelperLib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvalia.model.ListItem;
import com.norvalia.model.MemberEntry;
import com.norvalia.model.ServiceEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The member app's local store: the lists fetched from the server, one table each.
 */
public class LoadingHelper extends SQLiteOpenHelper {

    public static final String serviceTable = "ServiceList";
    public static final String MEMBER_TABLE = "MemberList";
    public static final String stateTable = "StateList";
    public static final String patternTable = "PatternList";
    public static final String groupTable = "GroupList";
    public static final String TABLE_CHAT = "ChatList";

    /**
     * Maps each table name to its column names. Every row inserted must follow this column order.
     */
    private static final Map<String, String[]> COLUMNS = new HashMap<>();

    static {
        COLUMNS.put(serviceTable, new String[]{"SERVICEID", "SERVICENAME", "SMSCODE", "SERVICETYPE", "SERVICEMODE", "OPERATORID"});
        COLUMNS.put(MEMBER_TABLE, new String[]{"ID", "NAME", "CODE", "STATUS", "ADDRESS", "PHONE", "EMAIL", "EXTRA"});
        COLUMNS.put(stateTable, new String[]{"StateID", "StateName"});
        COLUMNS.put(patternTable, new String[]{"PatternID", "PatternName"});
        COLUMNS.put(groupTable, new String[]{"GroupID", "GroupName", "UserID"});
        COLUMNS.put(TABLE_CHAT, new String[]{"UserID", "Sender", "Message", "DateTime"});
    }

    public LoadingHelper(Context context) {
        // Version 1, with empty onCreate and onUpgrade: the schema lives in COLUMNS, and tables
        // appear on first write or clear.
        super(context, "privedor.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void createTable(String table) {
        // Joins the column names with " TEXT, " and ends with " TEXT", so {"StateID","StateName"}
        // gives "StateID TEXT, StateName TEXT". A table name missing from COLUMNS makes get return
        // null and join throw.
        getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + table + " ("
                + String.join(" TEXT, ", COLUMNS.get(table)) + " TEXT)");
    }

    /** Every row of the table; null when the table does not exist yet. */
    public Cursor getData(String table) {
        try {
            // rawQuery throws on a missing table, and that becomes null. The caller owns the
            // returned cursor and must close it.
            return getReadableDatabase().rawQuery("SELECT * FROM " + table, null);
        } catch (Exception e) {
            return null;
        }
    }

    public void clearTable(String table) {
        // Created first, so clearing a table that was never written does not fail.
        createTable(table);
        // Deletes the rows only; the table stays.
        getWritableDatabase().delete(table, null, null);
    }

    private void insertRows(String table, ArrayList<String[]> rows) {
        createTable(table);
        String[] columns = COLUMNS.get(table);
        SQLiteDatabase db = getWritableDatabase();
        // setTransactionSuccessful is reached only after the loop, so an exception thrown midway
        // leaves none of the rows committed.
        db.beginTransaction();
        try {
            for (String[] row : rows) {
                ContentValues values = new ContentValues();
                for (int i = 0; i < columns.length; i++) {
                    // Values are matched to columns by index. A row shorter than the column list
                    // throws ArrayIndexOutOfBoundsException, and extra elements are ignored.
                    values.put(columns[i], row[i]);
                }
                // insert returns -1 for a failed row instead of throwing, so that row is skipped
                // and the rest still commit.
                db.insert(table, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void insertServiceList(String table, ArrayList<ServiceEntry> list) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (ServiceEntry s : list) {
            rows.add(new String[]{s.getServiceId(), s.getServiceName(), s.getSmsCode(), s.getServiceType(), s.getServiceMode(), s.getOperatorId()});
        }
        insertRows(table, rows);
    }

    public void insertMemberList(String table, ArrayList<MemberEntry> list) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (MemberEntry m : list) {
            // Eight values in MEMBER_TABLE's column order.
            rows.add(new String[]{m.getId(), m.getName(), m.getCode(), m.getStatus(), m.getAddress(), m.getPhone(), m.getEmail(), m.getExtra()});
        }
        insertRows(table, rows);
    }

    public void insertPatternList(String table, ArrayList<ListItem> list) {
        ArrayList<String[]> rows = new ArrayList<>();
        // Pattern rows use the pattern id; group rows below use the group id, with the user id as
        // the third column.
        for (ListItem item : list) rows.add(new String[]{item.getPatternId(), item.getName()});
        insertRows(table, rows);
    }

    public void insertGroupList(String table, String userId, ArrayList<ListItem> list) {
        ArrayList<String[]> rows = new ArrayList<>();
        for (ListItem item : list) rows.add(new String[]{item.getGroupId(), item.getName(), userId});
        insertRows(table, rows);
    }

    public void insertStateList(String table, ArrayList<String[]> states) {
        // Each state array must already hold the id, then the name.
        insertRows(table, states);
    }

    public void insertChatMessage(String table, String userId, String sender, String message, String dateTime) {
        ArrayList<String[]> rows = new ArrayList<>();
        // A single chat row goes through the same path, in its own transaction; the table must be
        // one of the keys in COLUMNS.
        rows.add(new String[]{userId, sender, message, dateTime});
        insertRows(table, rows);
    }
}
