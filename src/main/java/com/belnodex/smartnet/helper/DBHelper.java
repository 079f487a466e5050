/*
 * Keeps the app's local SQLite records of operators, recharges and wallet transfers, with each
 * recharge and transfer kind stored in a main table and a parallel SMS table that has the same
 * columns. DataTable holds the table and column names that onCreate and the insert and update
 * methods build on, while the raw queries spell the same names out literally, so a renamed
 * constant must stay in step with those SQL strings. Recharge rows are inserted first and then
 * changed in place: the non-SMS updates find them by recharge_ref_id, while the SMS update picks
 * the oldest pending row with the same number and amount. History readers return at most the 100
 * newest rows by _id. Every data method gets the database through getWritableDatabase, and the
 * three update methods close it when they finish.
 */
package com.belnodex.smartnet.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.belnodex.smartnet.model.OperatorList;
import com.belnodex.smartnet.model.TransactionHistoryData;
import com.belnodex.smartnet.model.WalletHistoryData;

import java.util.ArrayList;
import java.util.List;

public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    //Define the database name
    private static final String DB_NAME = "mars_operator.db";
    //Define version number to the database
    private static final int DB_VERSION = 3;


    /**
     * Names shared by all five tables; _ID comes from BaseColumns as "_id". Several constants map
     * to the same SQL column: COLUMN__RECHARGE_STATUS and COLUMN__TRANSFERSTATUS are both
     * "status", and COLUMN__OPERATORNAME and CCOLUMN_OPERATORNAME are both "operator_name".
     */
    public static final class DataTable implements BaseColumns {
        public static final String TABLE_OPERATOR = "operator_table";
        public static final String COLUMN_OPID = "opid";
        public static final String CCOLUMN_OPTYPE = "operator_type";
        public static final String COLUMN__OPERATORNAME = "operator_name";
        /**
         * Every table gets this column, and no insert here sets it, so SQLite fills it from the
         * column default at the moment of insert.
         */
        public static final String COLUMN__OPDATETIME = "op_date_time";


        public static final String TABLE_RECHARGE = "recharge";
        public static final String TABLE_WALLET = "wallet";
        public static final String COLUMN_PARENTUSER = "parent_user";

        public static final String CCOLUMN_RECHARGE_NUMBER = "recharge_number";
        public static final String CCOLUMN_RECHARGE_AMOUNT = "recharge_amount";


        public static final String COLUMN__RECHARGE_DATE = "recharge_date";
        public static final String COLUMN__RECHARGE_TIME = "recharge_time";
        public static final String COLUMN__RECHARGE_STATUS = "status";
        public static final String COLUMN__RECHARGE_REFMARSID = "recharge_ref_mars_id";

        /**
         * Filled from the transId argument of the recharge inserts; upDateTransactionData and
         * upDateRechargeStatus locate the row to change by this column.
         */
        public static final String COLUMN__RECHARGE_REFMYID = "recharge_ref_id";
        /**
         * Holds the marsTransId argument, not transId, despite the similar name.
         */
        public static final String COLUMN__TRANSID = "recharge_ref_trans_id";
        public static final String COLUMN__CURRENTBALANCE = "recharge_current_balance";




        public static final String COLUMN__TRANSFER_DATE = "transfer_date";
        public static final String COLUMN__TRANSFERTIME = "transfer_time";
        public static final String COLUMN__TRANSFERSTATUS = "status";
        public static final String COLUMN__TRANSFERAMOUNT = "amount";
        /**
         * Wallet rows keep their balance here, under a different column name from the recharge
         * tables' recharge_current_balance.
         */
        public static final String COLUMN__WALLETCURRENTBALANCE = "current_balance";
        public static final String COLUMN__TRANS_ID = "transid";


        /**
         * The stored column is sender_number; the wallet inserts fill it from the senderId
         * argument.
         */
        public static final String CCOLUMN_SENDERNAME = "sender_number";
        public static final String CCOLUMN_RECEIVERNAME = "receiver_name";
        public static final String CCOLUMN_RECHARGETYPE = "recharge_type";
        public static final String CCOLUMN_OPERATORNAME="operator_name";
        public static final String CCOLUMN_TRANSACTIONTYPE="transaction_type";



        /**
         * These two tables reuse the recharge and wallet column sets, so the SMS methods can map
         * rows exactly as their non-SMS counterparts do.
         */
        public static final String TABLE_RECHARGESMS = "recharge_sms";
        public static final String TABLE_WALLETSMS= "wallet_sms";

    }

    /**
     * Nothing is opened here; the first getWritableDatabase call creates or upgrades the file and
     * runs onCreate or onUpgrade as needed.
     */
    public DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Runs when the database file does not exist yet, and again from onUpgrade after every table
     * has been dropped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //DB Table create
        String operator_table;
        // _id INTEGER PRIMARY KEY makes _id the SQLite rowid, which is usually one above the
        // current largest on each insert, so ORDER BY _id DESC lists the newest rows first.
        operator_table = "CREATE TABLE " + DataTable.TABLE_OPERATOR + " (" +
                DataTable._ID + " INTEGER PRIMARY KEY," +
                DataTable.COLUMN_OPID + " TEXT," +
                DataTable.CCOLUMN_OPTYPE + " TEXT," +
                DataTable.COLUMN__OPERATORNAME + " TEXT," +
                DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime'))" +
                ");";

        db.execSQL(operator_table);

        String recharge_table;
        // Amounts and balances are TEXT, so the equality match in upDateTransactionDataSMS
        // compares exact strings: a stored "100" does not match "100.00".
        recharge_table = "CREATE TABLE " + DataTable.TABLE_RECHARGE + " (" +
                DataTable._ID + " INTEGER PRIMARY KEY," +
                DataTable.COLUMN_PARENTUSER + " TEXT," +
                DataTable.CCOLUMN_RECHARGE_NUMBER + " TEXT," +
                DataTable.CCOLUMN_RECHARGE_AMOUNT + " TEXT," +
                DataTable.CCOLUMN_RECHARGETYPE + " TEXT," +
                DataTable.CCOLUMN_OPERATORNAME + " TEXT," +

                DataTable.COLUMN__RECHARGE_DATE + " TEXT," +
                DataTable.COLUMN__RECHARGE_TIME + " TEXT," +
                DataTable.COLUMN__RECHARGE_STATUS + " TEXT," +
                DataTable.COLUMN__RECHARGE_REFMYID + " TEXT," +
                DataTable.COLUMN__RECHARGE_REFMARSID + " TEXT," +

                DataTable.COLUMN__TRANSID + " TEXT," +
                DataTable.COLUMN__CURRENTBALANCE + " TEXT," +

                DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime'))" +
                ");";

        db.execSQL(recharge_table);


        String recharge_table_sms;
        // Same columns, in the same order, as recharge; insertRechargeTransactionSMS,
        // upDateTransactionDataSMS and getTransactionHistorySMS use this table instead of
        // recharge.
        recharge_table_sms = "CREATE TABLE " + DataTable.TABLE_RECHARGESMS + " (" +
                DataTable._ID + " INTEGER PRIMARY KEY," +
                DataTable.COLUMN_PARENTUSER + " TEXT," +
                DataTable.CCOLUMN_RECHARGE_NUMBER + " TEXT," +
                DataTable.CCOLUMN_RECHARGE_AMOUNT + " TEXT," +
                DataTable.CCOLUMN_RECHARGETYPE + " TEXT," +
                DataTable.CCOLUMN_OPERATORNAME + " TEXT," +

                DataTable.COLUMN__RECHARGE_DATE + " TEXT," +
                DataTable.COLUMN__RECHARGE_TIME + " TEXT," +
                DataTable.COLUMN__RECHARGE_STATUS + " TEXT," +
                DataTable.COLUMN__RECHARGE_REFMYID + " TEXT," +
                DataTable.COLUMN__RECHARGE_REFMARSID + " TEXT," +
                DataTable.COLUMN__TRANSID + " TEXT," +
                DataTable.COLUMN__CURRENTBALANCE + " TEXT," +

                DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime'))" +
                ");";

        db.execSQL(recharge_table_sms);


        String wallet_table;
        // The status column here has the same name as in the recharge tables, but it is a separate
        // table with its own rows.
        wallet_table = "CREATE TABLE " + DataTable.TABLE_WALLET + " (" +
                DataTable._ID + " INTEGER PRIMARY KEY," +
                DataTable.CCOLUMN_SENDERNAME + " TEXT," +
                DataTable.CCOLUMN_RECEIVERNAME + " TEXT," +
                DataTable.CCOLUMN_TRANSACTIONTYPE + " TEXT," +
                DataTable.COLUMN__TRANSFERAMOUNT + " TEXT," +

                DataTable.COLUMN__TRANSFER_DATE + " TEXT," +
                DataTable.COLUMN__TRANSFERTIME + " TEXT," +
                DataTable.COLUMN__TRANSFERSTATUS+ " TEXT," +
                DataTable.COLUMN__TRANS_ID + " TEXT," +
                DataTable.COLUMN__WALLETCURRENTBALANCE + " TEXT," +
                DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime'))" +
                ");";

        db.execSQL(wallet_table);



        String wallet_table_sms;
        // Mirrors the wallet table and is written by InsertWalletTransferDataSMS and read by
        // getWalletHistoryDataSMS.
        wallet_table_sms = "CREATE TABLE " + DataTable.TABLE_WALLETSMS + " (" +
                DataTable._ID + " INTEGER PRIMARY KEY," +
                DataTable.CCOLUMN_SENDERNAME + " TEXT," +
                DataTable.CCOLUMN_RECEIVERNAME + " TEXT," +
                DataTable.CCOLUMN_TRANSACTIONTYPE + " TEXT," +
                DataTable.COLUMN__TRANSFERAMOUNT + " TEXT," +

                DataTable.COLUMN__TRANSFER_DATE + " TEXT," +
                DataTable.COLUMN__TRANSFERTIME + " TEXT," +
                DataTable.COLUMN__TRANSFERSTATUS+ " TEXT," +
                DataTable.COLUMN__TRANS_ID + " TEXT," +
                DataTable.COLUMN__WALLETCURRENTBALANCE + " TEXT," +
                DataTable.COLUMN__OPDATETIME + " TIMESTAMP DEFAULT (datetime('now','localtime'))" +
                ");";

        db.execSQL(wallet_table_sms);

    }

    /**
     * Called when the file's stored version is lower than DB_VERSION (3). It drops and rebuilds
     * every table, so any version bump loses all operator, recharge and wallet rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which will destroy all old data");
        db.execSQL("DROP TABLE IF EXISTS notes");
        // IF EXISTS turns each drop into a no-op when the table is absent, so an upgrade from an
        // older layout that lacks a table still succeeds.
        for (String table : new String[]{DataTable.TABLE_OPERATOR, DataTable.TABLE_RECHARGE, DataTable.TABLE_RECHARGESMS, DataTable.TABLE_WALLET, DataTable.TABLE_WALLETSMS})
            db.execSQL("DROP TABLE IF EXISTS " + table);
        // onCreate runs only after all the drops, because it uses plain CREATE TABLE, which fails
        // if the table already exists.
        onCreate(db);

    }


    /**
     * Adds one operator row. opid has no unique constraint, so inserting the same operator twice
     * stores two rows; deleteExistingOperator is the way to empty the table.
     */
    public void insertOperator(OperatorList opList)
    {
        // DBHelper.this is simply this. The helper keeps the opened database and hands it back on
        // later calls.
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DataTable.COLUMN_OPID,opList.getOpId());
        values.put(DataTable.CCOLUMN_OPTYPE,opList.getOpType());
        values.put(DataTable.COLUMN__OPERATORNAME,opList.getOpName());
        // insert signals failure by returning -1 rather than throwing, and that return value is
        // not checked here.
        db.insert(DataTable.TABLE_OPERATOR, null, values);

    }


    /**
     * Returns operators whose operator_type equals type exactly, in table order, each mapped to an
     * OperatorList with its opid, type and name. An unmatched type gives an empty list.
     */
    public List<OperatorList> fetchAllOperatorByType(String type)
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<OperatorList> operatorListArrayList = new ArrayList<>();
        // String.valueOf keeps a null type matching the text 'null'
        Cursor cursor = db.rawQuery("select * from operator_table WHERE operator_type=?", new String[]{String.valueOf(type)});

        // moveToFirst returns false on an empty result, which skips the loop and returns the empty
        // list.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                OperatorList operatorDetails = new OperatorList();

                // Each column is looked up by name, so the column order that select * produces
                // does not matter.
                operatorDetails.setOpType(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_OPTYPE)));

                operatorDetails.setOpId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN_OPID)));

                operatorDetails.setOpName(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__OPERATORNAME)));

                operatorListArrayList.add(operatorDetails);
                cursor.moveToNext();
            }
        }
        // Only the cursor is closed; the database stays open for the helper's later calls.
        cursor.close();
        return operatorListArrayList;
    }


    /**
     * Deletes every row but keeps the table. Once the table is empty, the next insert's _id starts
     * again at 1 because there is no AUTOINCREMENT.
     */
    public void deleteExistingOperator()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        db.execSQL("delete from operator_table");
    }



    /**
     * Stores one recharge attempt in recharge. The parameter order differs from the column order;
     * for example, transId goes to recharge_ref_id and marsTransId to recharge_ref_trans_id, so
     * match arguments by name.
     */
    public void insertRechargeTransaction(String number,String operator,String amopunt,String todaysDate,String todaysTime,String transId,String marsREf,String status,String userid,String rechargeType,String marsTransId,String currBal)
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DataTable.COLUMN_PARENTUSER,userid);
        values.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
        values.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amopunt);
        values.put(DataTable.CCOLUMN_RECHARGETYPE,rechargeType);
        values.put(DataTable.CCOLUMN_OPERATORNAME,operator);

        values.put(DataTable.COLUMN__RECHARGE_DATE,todaysDate);
        values.put(DataTable.COLUMN__RECHARGE_TIME,todaysTime);
        values.put(DataTable.COLUMN__RECHARGE_STATUS,status);
        // This value is the key that getPendingRechargeId returns and that the non-SMS updates
        // match on.
        values.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
        values.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsREf);
        values.put(DataTable.COLUMN__TRANSID,marsTransId);
        values.put(DataTable.COLUMN__CURRENTBALANCE,currBal);


        db.insert(DataTable.TABLE_RECHARGE, null, values);

    }


    /**
     * Returns up to the 100 newest recharge rows, newest first. parent_user, recharge_type and
     * op_date_time are not copied into TransactionHistoryData.
     */
    public List<TransactionHistoryData> getTransactionHistory()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<TransactionHistoryData> transactionHistoryDataArrayList = new ArrayList<>();
        // With 150 rows stored, this returns _id 150 down to 51.
        Cursor cursor = db.rawQuery("select * from recharge ORDER BY _id DESC LIMIT 100", null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                TransactionHistoryData transactionDetails = new TransactionHistoryData();

                transactionDetails.setDate(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_DATE)));

                transactionDetails.setTime(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_TIME)));

                transactionDetails.setNumber(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECHARGE_NUMBER)));

                transactionDetails.setAmount(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECHARGE_AMOUNT)));

                transactionDetails.setStatus(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS)));

                transactionDetails.setMarsRefId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_REFMARSID)));

                transactionDetails.setMyRefID(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));



                transactionDetails.setOperator(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_OPERATORNAME)));


                transactionDetails.setMarsTransId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSID)));

                transactionDetails.setCurrentBal(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__CURRENTBALANCE)));

                transactionHistoryDataArrayList.add(transactionDetails);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactionHistoryDataArrayList;
    }


    /**
     * Overwrites number, amount, status, both references, trans id and balance on every recharge
     * row whose recharge_ref_id equals transId. If no row matches, nothing changes and the zero
     * count is only logged.
     */
    public void upDateTransactionData(String number,String amount,String status,String transId,String marsRef,String marsTransId,String currentBal)
    {

        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        try {
            ContentValues values=new ContentValues();
            values.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
            values.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amount);
            values.put(DataTable.COLUMN__RECHARGE_STATUS,status);
            values.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
            values.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsRef);
            values.put(DataTable.COLUMN__TRANSID,marsTransId);
            values.put(DataTable.COLUMN__CURRENTBALANCE,currentBal);
            // transId is both written and used as the match value, so recharge_ref_id keeps its
            // value.
            int rows_affected = db.update(DataTable.TABLE_RECHARGE, values, DataTable.COLUMN__RECHARGE_REFMYID+"=?", new String[]{String.valueOf(transId)});

            Log.e("1 rows affected", ""+rows_affected);

        } catch (Exception e) {
            // Any exception is printed and swallowed, so the caller gets no signal that the update
            // failed.
            e.printStackTrace();
        }
        finally {
            // Closes the database that the other methods share; getWritableDatabase opens it again
            // on its next call.
            db.close();
        }

    }

    /**
     * Fills the reply fields of a row in recharge_sms. Unlike upDateTransactionData, it leaves
     * recharge_ref_id unchanged and does not match on it.
     */
    public void upDateTransactionDataSMS(String number,String amount,String status,String transId,String marsRef,String marsTransId,String currentBal)
    {

        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        try {
            // Example: rows _id 4 and 7 are both 'Pending' with the same number and amount 50. MIN
            // picks row 4; the next reply then picks row 7, unless row 4 was set back to
            // 'Pending'. With no pending match, the subquery gives NULL, _id=NULL is never true,
            // and no row changes.
            ContentValues values=new ContentValues();
            values.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
            values.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amount);
            values.put(DataTable.COLUMN__RECHARGE_STATUS,status);
            values.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsRef);
            values.put(DataTable.COLUMN__TRANSID,marsTransId);
            values.put(DataTable.COLUMN__CURRENTBALANCE,currentBal);
            // Only the oldest row of that number and amount still pending takes the reply.
            int rows_affected = db.update(DataTable.TABLE_RECHARGESMS, values, DataTable._ID+"=(SELECT MIN("+DataTable._ID+") FROM "+DataTable.TABLE_RECHARGESMS+" WHERE "+DataTable.CCOLUMN_RECHARGE_NUMBER+"=? AND "+DataTable.CCOLUMN_RECHARGE_AMOUNT+"=? AND "+DataTable.COLUMN__RECHARGE_STATUS+"=?)", new String[]{String.valueOf(number), String.valueOf(amount), "Pending"});

            // rows_affected is 0 or 1 here, because the subquery selects at most one _id.
            Log.e("1 rows affected", ""+rows_affected);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            db.close();
        }

    }


    /**
     * Returns recharge_ref_id from up to the 20 newest recharge rows whose status is exactly
     * 'Pending' or 'SUCCESS', newest first. Equality on TEXT is case-sensitive by default in
     * SQLite, so a status of 'Success' is left out.
     */
    public List<String> getPendingRechargeId()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<String> transactionHistoryDataArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select recharge_ref_id from recharge WHERE status='Pending' OR status='SUCCESS' ORDER BY _id DESC LIMIT 20", null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                // These are values of the same column that upDateRechargeStatus and
                // upDateTransactionData match on.
                transactionHistoryDataArrayList.add(cursor.getString(cursor.getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactionHistoryDataArrayList;
    }


    /**
     * Changes only status, recharge_ref_trans_id and balance on recharge rows matched by
     * recharge_ref_id; number, amount and the stored references stay as inserted.
     */
    public void upDateRechargeStatus(String status,String transId,String marsTransId,String currBal)
    {

        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        try {
            ContentValues values=new ContentValues();
            values.put(DataTable.COLUMN__RECHARGE_STATUS,status);
            values.put(DataTable.COLUMN__TRANSID,marsTransId);
            values.put(DataTable.COLUMN__CURRENTBALANCE,currBal);
            int rows_affected = db.update(DataTable.TABLE_RECHARGE, values, DataTable.COLUMN__RECHARGE_REFMYID+"=?", new String[]{String.valueOf(transId)});

            Log.e("1 rows affected", ""+rows_affected);

        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // Closing here follows the same rule as the other update methods: the next
            // getWritableDatabase call opens the database again.
            db.close();
        }

    }


    /**
     * Stores one transfer in wallet with transaction_type fixed to DEBIT, so every wallet row this
     * class writes is a debit.
     */
    public void InsertWalletTransferData(String transId,String todaysDate,String todaysTime,String senderId,String receiverID,String amount,String currentBal,String status)
    {

        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DataTable.CCOLUMN_SENDERNAME,senderId);
        values.put(DataTable.CCOLUMN_RECEIVERNAME,receiverID);
        values.put(DataTable.CCOLUMN_TRANSACTIONTYPE,"DEBIT");
        values.put(DataTable.COLUMN__TRANSFERAMOUNT,amount);
        values.put(DataTable.COLUMN__TRANSFER_DATE,todaysDate);
        values.put(DataTable.COLUMN__TRANSFERTIME,todaysTime);
        values.put(DataTable.COLUMN__TRANSFERSTATUS,status);
        values.put(DataTable.COLUMN__TRANS_ID,transId);
        values.put(DataTable.COLUMN__WALLETCURRENTBALANCE,currentBal);

        db.insert(DataTable.TABLE_WALLET, null, values);


    }


    /**
     * Writes the same row as InsertWalletTransferData, but into wallet_sms.
     */
    public void InsertWalletTransferDataSMS(String transId,String todaysDate,String todaysTime,String senderId,String receiverID,String amount,String currentBal,String status)
    {

        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DataTable.CCOLUMN_SENDERNAME,senderId);
        values.put(DataTable.CCOLUMN_RECEIVERNAME,receiverID);
        values.put(DataTable.CCOLUMN_TRANSACTIONTYPE,"DEBIT");
        values.put(DataTable.COLUMN__TRANSFERAMOUNT,amount);
        values.put(DataTable.COLUMN__TRANSFER_DATE,todaysDate);
        values.put(DataTable.COLUMN__TRANSFERTIME,todaysTime);
        values.put(DataTable.COLUMN__TRANSFERSTATUS,status);
        values.put(DataTable.COLUMN__TRANS_ID,transId);
        values.put(DataTable.COLUMN__WALLETCURRENTBALANCE,currentBal);

        db.insert(DataTable.TABLE_WALLETSMS, null, values);

    }


    /**
     * Returns up to the 100 newest wallet rows, newest first. transaction_type and op_date_time
     * are not copied into WalletHistoryData.
     */
    public List<WalletHistoryData> getWalletHistoryData()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<WalletHistoryData> transactionHistoryDataArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from wallet ORDER BY _id DESC LIMIT 100", null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                WalletHistoryData transactionDetails = new WalletHistoryData();

                transactionDetails.setDate(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFER_DATE)));

                transactionDetails.setTime(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERTIME)));

                transactionDetails.setSenderName(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_SENDERNAME)));

                transactionDetails.setReceiverName(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECEIVERNAME)));

                transactionDetails.setStatus(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERSTATUS)));

                transactionDetails.setAmount(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERAMOUNT)));

                transactionDetails.setTransId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANS_ID)));


                // The balance comes from current_balance, the wallet tables' own column name.
                transactionDetails.setCurrentBalance(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__WALLETCURRENTBALANCE)));



                transactionHistoryDataArrayList.add(transactionDetails);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactionHistoryDataArrayList;
    }

    /**
     * Reads wallet_sms exactly as getWalletHistoryData reads wallet, with the same fields and the
     * same 100-row cap.
     */
    public List<WalletHistoryData> getWalletHistoryDataSMS()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<WalletHistoryData> transactionHistoryDataArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from wallet_sms ORDER BY _id DESC LIMIT 100", null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                WalletHistoryData transactionDetails = new WalletHistoryData();

                transactionDetails.setDate(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFER_DATE)));

                transactionDetails.setTime(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERTIME)));

                transactionDetails.setSenderName(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_SENDERNAME)));

                transactionDetails.setReceiverName(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECEIVERNAME)));

                transactionDetails.setStatus(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERSTATUS)));

                transactionDetails.setAmount(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSFERAMOUNT)));

                transactionDetails.setTransId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANS_ID)));

                transactionDetails.setCurrentBalance(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__WALLETCURRENTBALANCE)));

                transactionHistoryDataArrayList.add(transactionDetails);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactionHistoryDataArrayList;
    }
    /**
     * Uses the same argument-to-column mapping as insertRechargeTransaction, but writes to
     * recharge_sms. Only rows stored here with status 'Pending' can later be matched by
     * upDateTransactionDataSMS.
     */
    public void insertRechargeTransactionSMS(String number,String operator,String amopunt,String todaysDate,String todaysTime,String transId,String marsREf,String status,String userid,String rechargeType,String marsTransId,String currBal)
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        ContentValues values = new ContentValues();

        values.put(DataTable.COLUMN_PARENTUSER,userid);
        values.put(DataTable.CCOLUMN_RECHARGE_NUMBER,number);
        values.put(DataTable.CCOLUMN_RECHARGE_AMOUNT,amopunt);
        values.put(DataTable.CCOLUMN_RECHARGETYPE,rechargeType);
        values.put(DataTable.CCOLUMN_OPERATORNAME,operator);

        values.put(DataTable.COLUMN__RECHARGE_DATE,todaysDate);
        values.put(DataTable.COLUMN__RECHARGE_TIME,todaysTime);
        values.put(DataTable.COLUMN__RECHARGE_STATUS,status);
        values.put(DataTable.COLUMN__RECHARGE_REFMYID,transId);
        values.put(DataTable.COLUMN__RECHARGE_REFMARSID,marsREf);
        values.put(DataTable.COLUMN__TRANSID,marsTransId);
        values.put(DataTable.COLUMN__CURRENTBALANCE,currBal);


        db.insert(DataTable.TABLE_RECHARGESMS, null, values);

    }

    /**
     * Reads recharge_sms as getTransactionHistory reads recharge, so both lists carry the same
     * fields and stop at 100 rows.
     */
    public List<TransactionHistoryData> getTransactionHistorySMS()
    {
        SQLiteDatabase db = DBHelper.this.getWritableDatabase();
        List<TransactionHistoryData> transactionHistoryDataArrayList = new ArrayList<>();
        Cursor cursor = db.rawQuery("select * from recharge_sms ORDER BY _id DESC LIMIT 100", null);


        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {

                TransactionHistoryData transactionDetails = new TransactionHistoryData();

                transactionDetails.setDate(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_DATE)));

                transactionDetails.setTime(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_TIME)));

                transactionDetails.setNumber(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECHARGE_NUMBER)));

                transactionDetails.setAmount(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_RECHARGE_AMOUNT)));

                transactionDetails.setStatus(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_STATUS)));

                transactionDetails.setMarsRefId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_REFMARSID)));

                transactionDetails.setMyRefID(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__RECHARGE_REFMYID)));



                transactionDetails.setOperator(cursor.getString(cursor
                        .getColumnIndex(DataTable.CCOLUMN_OPERATORNAME)));


                transactionDetails.setMarsTransId(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__TRANSID)));

                transactionDetails.setCurrentBal(cursor.getString(cursor
                        .getColumnIndex(DataTable.COLUMN__CURRENTBALANCE)));

                transactionHistoryDataArrayList.add(transactionDetails);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return transactionHistoryDataArrayList;
    }


}
