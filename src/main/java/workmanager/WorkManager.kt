/*
 * One WorkManagerImpl per process holds a SQLite WorkDatabase and the Trackers; WorkSpecDao reads
 * and writes the WorkSpec table, storing requiresNetwork as 0 or 1.
 */
package workmanager

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import events.NetworkMonitor

class WorkManagerImpl private constructor(context: Context) {
    @JvmField val workDatabase = WorkDatabase(context)
    @JvmField val trackers = Trackers(context)

    companion object {
        private var instance: WorkManagerImpl? = null

        // @Synchronized keeps two threads from each building an instance; keeping the application
        // context stops the singleton from holding an activity.
        @JvmStatic @Synchronized
        fun getInstance(context: Context) = instance ?: WorkManagerImpl(context.applicationContext).also { instance = it }
    }
}

class WorkDatabase(context: Context) : SQLiteOpenHelper(context, "work.db", null, 1) {
    /**
     * With version 1 and an empty onUpgrade, the table is made only when the database file is new.
     */
    override fun onCreate(db: SQLiteDatabase) = db.execSQL("CREATE TABLE WorkSpec(id TEXT PRIMARY KEY, requires_network INTEGER)")
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
    fun workSpecDao() = WorkSpecDao(this)
}

class WorkSpecDao(private val database: WorkDatabase) {
    fun getWorkSpec(id: String): WorkSpec? =
        database.readableDatabase.rawQuery("SELECT requires_network FROM WorkSpec WHERE id = ?", arrayOf(id)).use {
            if (it.moveToFirst()) WorkSpec(id, it.getInt(0) != 0) else null
        }

    /**
     * id is the primary key, so a second insert of one id throws SQLException.
     */
    fun insertWorkSpec(spec: WorkSpec) = database.writableDatabase
        .execSQL("INSERT INTO WorkSpec(id, requires_network) VALUES (?, ?)", arrayOf<Any>(spec.id, if (spec.requiresNetwork) 1 else 0))
}

class WorkSpec(@JvmField val id: String, @JvmField val requiresNetwork: Boolean)

class Trackers(context: Context) { @JvmField val network = NetworkMonitor(context) }
