/*
 * Keeps finished games for SQLite at schema version 1: onCreate makes both tables,
 * addRecordStringToDB parses one record into a list row plus its step rows inside one transaction,
 * and getRecords reads any table into itemData objects. getListDataFormDB flattens the list rows
 * into comma-joined strings built from those objects.
 */
package com.taldador.relaxarea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The finished games. Table list holds one row a game, table step one row a move of it (mid is
 * the game's rid). A record reads "5:6,k:10%7,2": the steps from:to ("k" as from marks a
 * capture), then the turn count and the winner.
 */
public class sqlite_db extends SQLiteOpenHelper {

    public sqlite_db(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // encodePrint stores MD5Hash.main of the trimmed record string, as a fingerprint of the
        // whole game.
        db.execSQL("CREATE TABLE `list` (`rid` INTEGER PRIMARY KEY AUTOINCREMENT, `total_step` INTEGER, `winner` INTEGER, `encodePrint` TEXT)");
        // pos is TEXT because the from part of a step can be "k"; to_pos is always numeric.
        db.execSQL("CREATE TABLE `step` (`rid` INTEGER PRIMARY KEY AUTOINCREMENT, `pos` TEXT, `to_pos` INTEGER, `mid` INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<String> getListDataFormDB(String table) {
        List<String> list = new ArrayList<String>();
        for (itemData item : getRecords(table, "")) {
            // A row gives "rid,total_step,winner,hash", e.g. "1,17,3," followed by the hash.
            list.add(item.getRid() + "," + item.getTotalStep() + "," + item.getWinner() + "," + item.getEncodePrint());
        }
        return list;
    }

    public void addRecordStringToDB(String record) {
        // Removes every ';' and the surrounding whitespace, so "5:6,k:10%7,2;\n" becomes
        // "5:6,k:10%7,2", the string the fingerprint is computed over.
        record = record.replace(";", "").trim();
        String[] parts = record.split("%");
        // For "5:6,k:10%7,2", result is ["7","2"]: total steps 7, winner 2. A record without '%'
        // throws here, before the database is opened.
        String[] result = parts[1].split(",");
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        // A bad number inside throws before setTransactionSuccessful, so endTransaction rolls back
        // the list row and any steps already inserted.
        try {
            ContentValues game = new ContentValues();
            game.put("total_step", Integer.valueOf(result[0]));
            game.put("winner", Integer.valueOf(result[1]));
            game.put("encodePrint", MD5Hash.main(new String[]{record}));
            // The new row id of the game links each of its step rows through mid.
            long mid = db.insert("list", null, game);
            for (String step : parts[0].split(",")) {
                String[] fromTo = step.split(":");
                ContentValues row = new ContentValues();
                row.put("pos", fromTo[0]);
                // For "k:10", pos is "k" and to_pos 10.
                row.put("to_pos", Integer.valueOf(fromTo[1]));
                row.put("mid", mid);
                db.insert("step", null, row);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** where is given SQL that ChessAI passes, such as " AND `winner` = 2 ". */
    public List<itemData> getRecords(String table, String where) {
        List<itemData> items = new ArrayList<itemData>();
        // where is appended after "WHERE 1", so it must begin with AND or ORDER BY; an empty
        // string returns every row of the table.
        Cursor c = getReadableDatabase().rawQuery("SELECT * FROM `" + table + "` WHERE 1 " + where, null);
        while (c.moveToNext()) {
            items.add(new itemData(intOf(c, "rid"), intOf(c, "total_step"), intOf(c, "winner"),
                    textOf(c, "pos"), intOf(c, "to_pos"), textOf(c, "encodePrint"), intOf(c, "mid")));
        }
        c.close();
        return items;
    }

    private static int intOf(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column the table lacks, such as pos in list, reads as 0.
        return i < 0 ? 0 : c.getInt(i);
    }

    private static String textOf(Cursor c, String column) {
        int i = c.getColumnIndex(column);
        // A column the table lacks, such as encodePrint in step, reads as null.
        return i < 0 ? null : c.getString(i);
    }
}
