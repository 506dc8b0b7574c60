// Stands in for the shadowsocks engine's KeyValuePair (a typed value under a key) and its Dao, stored in SQLite by
// PrivateDatabase. Its members keep the names the app calls them by.
package com.github.shadowsocks.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class KeyValuePair {
    static final String TABLE = "KeyValuePair";
    static final String PUBLIC_TABLE = "PublicKeyValuePair";
    private static final int TYPE_BOOLEAN = 1;
    private static final int TYPE_INT = 2;
    private static final int TYPE_STRING = 5;

    private String key = "";
    private int valueType;
    private byte[] value;

    public KeyValuePair() {
    }

    public KeyValuePair(String key) {
        this.key = key;
    }

    /** Sets the key. */
    public void p(String key) {
        this.key = key;
    }

    /** The value as a Boolean, null when it holds another type. */
    public Boolean a() {
        return valueType == TYPE_BOOLEAN ? value[0] != 0 : null;
    }

    /** The value as an Integer, null when it holds another type. */
    public Integer c() {
        return valueType == TYPE_INT ? ByteBuffer.wrap(value).getInt() : null;
    }

    /** The value as a String, null when it holds another type. */
    public String f() {
        return valueType == TYPE_STRING && value != null ? new String(value, StandardCharsets.UTF_8) : null;
    }

    public void o(boolean v) {
        valueType = TYPE_BOOLEAN;
        value = new byte[]{(byte) (v ? 1 : 0)};
    }

    public void k(int v) {
        valueType = TYPE_INT;
        value = ByteBuffer.allocate(4).putInt(v).array();
    }

    public void m(String v) {
        valueType = TYPE_STRING;
        value = v == null ? null : v.getBytes(StandardCharsets.UTF_8);
    }

    public static class Dao {
        private final SQLiteOpenHelper helper;
        private final String table;

        Dao(SQLiteOpenHelper helper, String table) {
            this.helper = helper;
            this.table = table;
        }

        public KeyValuePair get(String key) {
            try (Cursor cursor = helper.getReadableDatabase().query(table, new String[]{"valueType", "value"},
                    "`key` = ?", new String[]{key}, null, null, null)) {
                if (!cursor.moveToFirst()) {
                    return null;
                }
                KeyValuePair pair = new KeyValuePair(key);
                pair.valueType = cursor.getInt(0);
                pair.value = cursor.isNull(1) ? null : cursor.getBlob(1);
                return pair;
            }
        }

        /** Puts the pair, replacing any under its key; returns the row id, -1 on failure. */
        public long a(KeyValuePair pair) {
            ContentValues values = new ContentValues();
            values.put("key", pair.key);
            values.put("valueType", pair.valueType);
            values.put("value", pair.value);
            return helper.getWritableDatabase().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }

        public int delete(String key) {
            return helper.getWritableDatabase().delete(table, "`key` = ?", new String[]{key});
        }

        public int deleteAll() {
            return helper.getWritableDatabase().delete(table, "1", null);
        }
    }
}
