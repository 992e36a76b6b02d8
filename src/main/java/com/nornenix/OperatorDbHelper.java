/*
 * Keeps local SQLite copies of service lists in four tables: two share a ten-column layout for
 * service entries and two share a two-column layout for service types. The constructor fixes table
 * and column names and turns them into CREATE statements, which onCreate runs and onUpgrade reruns
 * after dropping every table. Callers fill a table with insertOperators or insertServiceTypes,
 * passing a name from the getters, and read back raw Cursors that they must close. The database
 * field is reassigned by tableExists, selectAllRows, queryByColumn and the insert and clear
 * methods, and the insert and clear methods close it when they finish.
 */
package com.nornenix;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.nornenix.model.DetailRecord;

import java.util.ArrayList;

public final class OperatorDbHelper extends SQLiteOpenHelper {
    /**
     * CREATE statements built once by the constructor; IF NOT EXISTS lets them run against a
     * database that already has the tables without failing.
     */
    private final String createOperatorTableSql;
    private final String createOtherSerListTableSql;
    private final String createOtherSerTypeTableSql;
    private final String createSerTypeTableSql;
    private SQLiteDatabase database;
    private String operatorTableName;
    private String otherSerListTableName;
    private String otherSerTypeTableName;
    private String serTypeTableName;

    /**
     * Every name field is assigned before the builders run, because they read those fields;
     * reordering would put the text "null" into the schema.
     */
    public OperatorDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, databaseName, factory, version);
        this.operatorTableName = "NPOperatorList";
        this.serTypeTableName = "NPserType";
        this.otherSerTypeTableName = "NPOtherserType";
        this.otherSerListTableName = "NPOtherserList";
        this.serviceIdColumn = "NPServiceID";
        this.serviceTypeIdColumn = "NPServiceTypeID";
        this.plansLinkColumn = "NPPLANS_LINK";
        this.operatorIdColumn = "NPOperatorID";
        this.serviceNameColumn = "NPServiceName";
        // Same text as serviceNameColumn, so the two-column tables name their second column
        // NPServiceName too.
        this.serviceNameOtherColumn = "NPServiceName";
        this.smsCodeColumn = "NPSMSCode";
        this.serviceTypeColumn = "NPServiceType";
        this.serviceModeColumn = "NPServiceMode";
        this.ubServicesColumn = "NPUBServices";
        this.opeCuCareColumn = "NPOpeCuCare";
        this.opeRemarksColumn = "NPOpeRemarks";
        // Gives CREATE TABLE IF NOT EXISTS NPOperatorList (NPServiceID TEXT,NPServiceName TEXT,
        // ... ,NPOpeRemarks TEXT); with NPUBServices as the only Integer column.
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append(this.operatorTableName);
        sb.append(" (");
        sb.append(this.serviceIdColumn);
        sb.append(" TEXT,");
        sb.append(this.serviceNameColumn);
        sb.append(" TEXT,");
        sb.append(this.smsCodeColumn);
        sb.append(" TEXT,");
        sb.append(this.serviceTypeColumn);
        sb.append(" TEXT,");
        sb.append(this.operatorIdColumn);
        sb.append(" TEXT,");
        sb.append(this.serviceModeColumn);
        sb.append(" TEXT,");
        sb.append(this.plansLinkColumn);
        sb.append(" TEXT,");
        sb.append(this.ubServicesColumn);
        sb.append(" Integer,");
        sb.append(this.opeCuCareColumn);
        sb.append(" TEXT,");
        sb.append(this.opeRemarksColumn);
        sb.append(" TEXT);");
        this.createOperatorTableSql = sb.toString();
        // Yields CREATE TABLE IF NOT EXISTS NPserType (NPServiceTypeID TEXT,NPServiceName TEXT);
        // the NPOtherserType statement below differs only in the table name.
        StringBuilder sb2 = new StringBuilder();
        sb2.append("CREATE TABLE IF NOT EXISTS ");
        sb2.append(this.serTypeTableName);
        sb2.append(" (");
        sb2.append(this.serviceTypeIdColumn);
        sb2.append(" TEXT,");
        sb2.append(this.serviceNameOtherColumn);
        sb2.append(" TEXT);");
        this.createSerTypeTableSql = sb2.toString();
        StringBuilder sb3 = new StringBuilder();
        sb3.append("CREATE TABLE IF NOT EXISTS ");
        sb3.append(this.otherSerTypeTableName);
        sb3.append(" (");
        sb3.append(this.serviceTypeIdColumn);
        sb3.append(" TEXT,");
        sb3.append(this.serviceNameOtherColumn);
        sb3.append(" TEXT);");
        this.createOtherSerTypeTableSql = sb3.toString();
        // Same ten columns as the operator table, so insertOperators can target either table.
        StringBuilder sb4 = new StringBuilder();
        sb4.append("CREATE TABLE IF NOT EXISTS ");
        sb4.append(this.otherSerListTableName);
        sb4.append(" (");
        sb4.append(this.serviceIdColumn);
        sb4.append(" TEXT,");
        sb4.append(this.serviceNameColumn);
        sb4.append(" TEXT,");
        sb4.append(this.smsCodeColumn);
        sb4.append(" TEXT,");
        sb4.append(this.serviceTypeColumn);
        sb4.append(" TEXT,");
        sb4.append(this.operatorIdColumn);
        sb4.append(" TEXT,");
        sb4.append(this.serviceModeColumn);
        sb4.append(" TEXT,");
        sb4.append(this.plansLinkColumn);
        sb4.append(" TEXT,");
        sb4.append(this.ubServicesColumn);
        sb4.append(" Integer,");
        sb4.append(this.opeCuCareColumn);
        sb4.append(" TEXT,");
        sb4.append(this.opeRemarksColumn);
        sb4.append(" TEXT);");
        this.createOtherSerListTableSql = sb4.toString();
    }

    /**
     * Returns true when sqlite_master lists any object whose tbl_name equals the given name; the
     * name is bound as a parameter and must match exactly.
     */
    private final boolean tableExists(String table_name) {
        SQLiteDatabase readableDatabase = getReadableDatabase();
        this.database = readableDatabase;
        if (!readableDatabase.isOpen()) {
            this.database = getReadableDatabase();
        }
        // A writable handle is closed and reopened before reading sqlite_master
        if (!this.database.isReadOnly()) {
            this.database.close();
            this.database = getReadableDatabase();
        }
        // DISTINCT collapses a table and its indexes, which share tbl_name, to one row; only
        // whether the count is above zero matters.
        Cursor cursor = this.database.rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = ?", new String[]{table_name});
        int mCount = cursor.getCount();
        cursor.close();
        if (mCount > 0) {
            return true;
        }
        return false;
    }

    /**
     * Table names are exposed so callers pass the right string to the query, insert and clear
     * methods, which take the table as text.
     */
    public final String getSerTypeTableName() {
        return this.serTypeTableName;
    }

    public final String getOtherSerTypeTableName() {
        return this.otherSerTypeTableName;
    }

    public final String getOtherSerListTableName() {
        return this.otherSerListTableName;
    }

    private final String smsCodeColumn;

    public final String getSmsCodeColumn() {
        return this.smsCodeColumn;
    }

    private final String serviceNameColumn;

    public final String getServiceNameColumn() {
        return this.serviceNameColumn;
    }

    private final String serviceNameOtherColumn;

    public final String getServiceNameOtherColumn() {
        return this.serviceNameOtherColumn;
    }

    private final String operatorIdColumn;
    private final String plansLinkColumn;
    private final String serviceIdColumn;

    public final String getServiceIdColumn() {
        return this.serviceIdColumn;
    }

    private final String serviceTypeColumn;

    public final String getServiceTypeColumn() {
        return this.serviceTypeColumn;
    }

    private final String serviceTypeIdColumn;

    public final String getServiceTypeIdColumn() {
        return this.serviceTypeIdColumn;
    }

    private final String serviceModeColumn;

    public final String getServiceModeColumn() {
        return this.serviceModeColumn;
    }

    private final String ubServicesColumn;

    public final String getUbServicesColumn() {
        return this.ubServicesColumn;
    }

    private final String opeCuCareColumn;
    private final String opeRemarksColumn;

    /**
     * Runs the caller's SQL unchanged with no bound arguments; any exception is printed and null
     * returned, so callers must check for null and close a returned cursor.
     */
    public final Cursor runRawQuery(String sql) {
        Cursor mCursor = null;
        try {
            mCursor = getReadableDatabase().rawQuery(sql, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    public final String getOperatorTableName() {
        return this.operatorTableName;
    }

    /**
     * The table name is joined into the statement text rather than bound, so it must be a plain
     * table name such as one from the getters; a SQLiteException, for example a missing table,
     * yields null.
     */
    public final Cursor selectAllRows(String tablename) {
        Cursor mCursor = null;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            this.database = readableDatabase;
            mCursor = readableDatabase.rawQuery("select * from " + tablename + " ", null);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * Only the value is bound; table and column are joined into the text. For instance
     * ("NPserType", "NPServiceTypeID", "5") runs select * from NPserType where NPServiceTypeID = ?
     * with "5", and a SQLiteException yields null.
     */
    public final Cursor queryByColumn(String tablename, String column_name, String selected) {
        Cursor mCursor = null;
        try {
            SQLiteDatabase readableDatabase = getReadableDatabase();
            this.database = readableDatabase;
            mCursor = readableDatabase.rawQuery("select * from " + tablename + " where " + column_name + " = ?", new String[]{selected});
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        return mCursor;
    }

    /**
     * A missing table is skipped instead of raising an error; otherwise every row is deleted while
     * the table stays, and the database is then closed.
     */
    public final void clearTable(String table_name) {
        if (tableExists(table_name)) {
            SQLiteDatabase writableDatabase = getWritableDatabase();
            this.database = writableDatabase;
            writableDatabase.execSQL("DELETE FROM  " + table_name);
            this.database.close();
        }
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(this.createOperatorTableSql);
        database.execSQL(this.createSerTypeTableSql);
        database.execSQL(this.createOtherSerTypeTableSql);
        database.execSQL(this.createOtherSerListTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion != newVersion) {
            StringBuilder sb = new StringBuilder();
            sb.append("DROP TABLE IF EXISTS ");
            sb.append(this.operatorTableName);
            database.execSQL(sb.toString());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("DROP TABLE IF EXISTS ");
            sb2.append(this.serTypeTableName);
            database.execSQL(sb2.toString());
            StringBuilder sb3 = new StringBuilder();
            sb3.append("DROP TABLE IF EXISTS ");
            sb3.append(this.otherSerTypeTableName);
            database.execSQL(sb3.toString());
            StringBuilder sb4 = new StringBuilder();
            sb4.append("DROP TABLE IF EXISTS ");
            sb4.append(this.otherSerListTableName);
            database.execSQL(sb4.toString());
            onCreate(database);
        }
    }

    /**
     * Fills a ten-column table from DetailRecord getters in bind order: accountNo to NPServiceID,
     * ifsc to NPServiceName, trnId to NPSMSCode, txnDate to NPServiceType, status to NPOperatorID,
     * amount to NPServiceMode, count to NPUBServices, statusMsg to NPOpeRemarks. NPPLANS_LINK and
     * NPOpeCuCare are left NULL.
     */
    public final void insertOperators(String table, ArrayList<DetailRecord> oprlist) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        this.database = writableDatabase;
        // Eight columns and eight placeholders; bind index n fills the nth listed column, so the
        // column list and the bind calls must change together.
        String mSql = "INSERT INTO " + table + " ( " + this.serviceIdColumn + "," + this.serviceNameColumn + "," + this.smsCodeColumn + "," + this.serviceTypeColumn + "," + this.operatorIdColumn + "," + this.serviceModeColumn + "," + this.ubServicesColumn + "," + this.opeRemarksColumn + ") VALUES ( ?, ?, ?, ?, ?, ?,?,?)";
        // All rows go in one transaction; the database is closed afterwards in every case
        try {
            // An Exception inside the loop is printed and skips setTransactionSuccessful, so
            // endTransaction below rolls back every row of the batch; an empty list commits an
            // empty transaction.
            this.database.beginTransactionNonExclusive();
            SQLiteStatement stmt = this.database.compileStatement(mSql);
            int size = oprlist.size();
            for (int i = 0; i < size; i++) {
                // bindString refuses a null value by throwing IllegalArgumentException, so one
                // record with a null field rolls back the whole list.
                stmt.bindString(1, oprlist.get(i).getAccountNo());
                stmt.bindString(2, oprlist.get(i).getIfsc());
                stmt.bindString(3, oprlist.get(i).getTrnId());
                stmt.bindString(4, oprlist.get(i).getTxnDate());
                stmt.bindString(5, oprlist.get(i).getStatus());
                stmt.bindString(6, oprlist.get(i).getAmount());
                // The count is turned into text, e.g. 3 becomes "3"; the column's Integer affinity
                // stores it back as the integer 3.
                stmt.bindString(7, "" + oprlist.get(i).getCount());
                stmt.bindString(8, oprlist.get(i).getStatusMsg());
                stmt.execute();
                // The statement is compiled once and reused, so bindings are cleared before the
                // next row.
                stmt.clearBindings();
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            this.database.endTransaction();
            this.database.close();
            throw th;
        }
        // Reached after success or a caught Exception; the transaction commits only if
        // setTransactionSuccessful ran.
        this.database.endTransaction();
        this.database.close();
    }

    /**
     * Same transaction, rollback and closing pattern as insertOperators, for a two-column table:
     * mobileNo goes to NPServiceTypeID and customerName to NPServiceName.
     */
    public final void insertServiceTypes(String table, ArrayList<DetailRecord> oprlist) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        this.database = writableDatabase;
        String mSql = "INSERT INTO " + table + " ( " + this.serviceTypeIdColumn + "," + this.serviceNameOtherColumn + ") VALUES ( ?, ?)";
        try {
            this.database.beginTransactionNonExclusive();
            SQLiteStatement stmt = this.database.compileStatement(mSql);
            int size = oprlist.size();
            for (int i = 0; i < size; i++) {
                stmt.bindString(1, oprlist.get(i).getMobileNo());
                stmt.bindString(2, oprlist.get(i).getCustomerName());
                stmt.execute();
                stmt.clearBindings();
            }
            this.database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable th) {
            this.database.endTransaction();
            this.database.close();
            throw th;
        }
        this.database.endTransaction();
        this.database.close();
    }
}
