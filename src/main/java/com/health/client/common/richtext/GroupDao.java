/*
 * Reads note groups by id or by name from the note_group table that NoteDao.Helper creates in
 * note.db. Both lookups share one query helper that returns the first matching row, or null. The
 * helper closes the cursor on every path.
 */
package com.health.client.common.richtext;

import android.content.Context;
import android.database.Cursor;

/**
 * The note groups, in NoteDao's database.
 */
public class GroupDao {
    private final NoteDao.Helper mHelper;

    public GroupDao(Context context) {
        mHelper = new NoteDao.Helper(context);
    }

    /** Null when there is no such group. */
    public Group queryGroupById(int id) {
        return query("id = ?", String.valueOf(id));
    }

    /** Null when there is no such group. */
    public Group queryGroupByName(String name) {
        return query("name = ?", name);
    }

    /**
     * If several groups share a name, only the first row the database returns is used.
     */
    private Group query(String where, String arg) {
        Cursor cursor = mHelper.getReadableDatabase().query("note_group", new String[]{"id", "name"},
                where, new String[]{arg}, null, null, null);
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Group group = new Group();
            group.id = cursor.getInt(0);
            group.name = cursor.getString(1);
            return group;
        } finally {
            cursor.close();
        }
    }
}
