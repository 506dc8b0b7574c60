// Stands in for the shadowsocks engine's PrivateDatabase: the app's SQLite file (through the Android framework)
// holding the key/value pairs, the engine's preference pairs and the profiles.
package com.github.shadowsocks.database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.github.shadowsocks.Core

class PrivateDatabase private constructor(context: Context) : SQLiteOpenHelper(context, "config.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        for (table in arrayOf(KeyValuePair.TABLE, KeyValuePair.PUBLIC_TABLE)) {
            db.execSQL("CREATE TABLE `$table` (`key` TEXT NOT NULL PRIMARY KEY, `valueType` INTEGER NOT NULL, `value` BLOB)")
        }
        db.execSQL(Profile.CREATE_TABLE)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    companion object {
        private val instance by lazy { PrivateDatabase(Core.c()) }
        private val kvPairDao by lazy { KeyValuePair.Dao(instance, KeyValuePair.TABLE) }
        private val profileDao by lazy { Profile.Dao(instance) }
        internal val publicKvPairDao by lazy { KeyValuePair.Dao(instance, KeyValuePair.PUBLIC_TABLE) }

        /** The key/value pairs. */
        fun b(): KeyValuePair.Dao = kvPairDao

        /** The profiles. */
        fun c(): Profile.Dao = profileDao
    }
}
