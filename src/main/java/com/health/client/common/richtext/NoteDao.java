/*
 * Stores notes in the SQLite database note.db through an inner SQLiteOpenHelper, which GroupDao
 * also uses. insertNote and updateNote both map a Note through one values method, so they write
 * the same six columns. The id is left to the AUTOINCREMENT key on insert and is used only as the
 * WHERE key on update. Creating the database also adds one group named by DEFAULT_GROUP.
 */
package com.health.client.common.richtext;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The notes of the notebook editor, in their own database "note.db" (tables note and note_group).
 */
public class NoteDao {
    static final String DEFAULT_GROUP = "默认笔记";

    private final Helper mHelper;

    public NoteDao(Context context) {
        mHelper = new Helper(context);
    }

    /** The new row's id. */
    public long insertNote(Note note) {
        // SQLiteDatabase.insert returns -1 when the row cannot be written, and that value is
        // passed to the caller unchanged.
        return mHelper.getWritableDatabase().insert("note", null, values(note));
    }

    public void updateNote(Note note) {
        // An id that matches no row updates nothing and raises no error.
        mHelper.getWritableDatabase().update("note", values(note), "id = ?",
                new String[]{String.valueOf(note.id)});
    }

    private static ContentValues values(Note note) {
        ContentValues values = new ContentValues();
        values.put("content", note.content);
        values.put("group_id", note.groupId);
        values.put("type", note.type);
        values.put("bg_color", note.bgColor);
        values.put("is_encrypt", note.isEncrypt);
        values.put("create_time", note.createTime);
        return values;
    }

    /** Creates both tables, with the default group that new notes are saved under. */
    static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // This is database version 1. onUpgrade is empty, so raising this number leaves
            // existing tables as they are.
            super(context, "note.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE note (id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT, "
                    + "group_id INTEGER, type INTEGER, bg_color TEXT, is_encrypt INTEGER, create_time TEXT)");
            db.execSQL("CREATE TABLE note_group (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
            ContentValues values = new ContentValues();
            values.put("name", DEFAULT_GROUP);
            db.insert("note_group", null, values);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
