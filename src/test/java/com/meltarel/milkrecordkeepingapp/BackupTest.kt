/*
 * Drives the drawer's export and restore backup dialogs end to end and checks the files and
 * database that result. Export tests read the written backup directly with SQLiteDatabase. Restore
 * tests build a backup file and answer the document picker with it through the shadow activity.
 * They then list milk men through the UI or query DbUtil. Each test signs in and inserts a milk
 * man first, so the live database exists and holds a known row.
 */
package com.meltarel.milkrecordkeepingapp

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Environment
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.room.Room
import com.meltarel.milkrecordkeepingapp.db.AppDatabase
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkManInfoEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

class BackupTest : AppTestBase() {
    /**
     * A getter, so the public Downloads path is resolved at each use inside the running test
     * environment.
     */
    private val backUpFolder get() =
        File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Milk Record Keeping App/BackUps")

    /**
     * Fires the drawer's menu item as if it were tapped, without opening the drawer, then drains
     * the main looper so the dialog the item shows gets added.
     */
    private fun drawer(itemId: Int) {
        activity.mNavView.menu.performIdentifierAction(itemId, 0)
        idle()
    }

    private fun Dialog.click(id: Int) {
        findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Opens a backup read-only outside Room and returns the name column of each MilkManInfo row in
     * cursor order; use closes both the cursor and the database.
     */
    private fun namesIn(file: File): List<String> =
        SQLiteDatabase.openDatabase(file.path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT name FROM MilkManInfo", null).use { c -> List(c.count) { c.moveToNext(); c.getString(0) } }
        }

    /**
     * Without this grant, export first asks for the permission instead of writing, as the
     * permission test shows.
     */
    private fun grantStorage() = shadowOf(activity.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Test
    fun exportCopiesTheDatabaseUnderTheNamePrefixAndTimestamp() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam", milk_rate = 50f), it) }
        grantStorage()

        drawer(R.id.item_export_backup)
        val dialog = openDialog("Export BackUp Dialog")
        dialog.findViewById<EditText>(R.id.et_user_entered_file_name).setText("farm")
        dialog.click(R.id.btn_confirm)

        // The folder holds only this export, named as the typed prefix, an underscore, a
        // yyyy-MM-dd_HH-mm-ss timestamp and .db.
        val backups = backUpFolder.listFiles()!!
        assertEquals(1, backups.size)
        assertTrue(backups[0].name, Regex("farm_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.db").matches(backups[0].name))
        // The copy contains the milk man inserted just before, so DbUtil's write had reached the
        // file when it was copied.
        assertEquals(listOf("Aslam"), namesIn(backups[0]))
        assertEquals("Backup successfully completed\n\nSaved in: Download/Milk Record Keeping App/BackUps", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun exportWorksAfterTheScreenIsRecreatedAndTellsWhenTheBackupCannotBeWritten() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }
        grantStorage()
        drawer(R.id.item_export_backup)
        openDialog("Export BackUp Dialog")
        // Recreation rebuilds the dialog fragment, so the second openDialog fetches the new
        // dialog, whose confirm button must still reach the activity.
        recreate()
        val dialog = openDialog("Export BackUp Dialog")
        // A file where the backup folder's parent should be stops the folder from being made.
        val blocker = backUpFolder.parentFile!!.apply { parentFile!!.mkdirs(); writeText("") }

        dialog.click(R.id.btn_confirm)
        // A failed write shows an error toast and leaves the dialog open, so the same dialog can
        // retry.
        assertEquals("Error while saving", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        blocker.delete()
        dialog.click(R.id.btn_confirm)
        assertEquals(listOf("Aslam"), namesIn(backUpFolder.listFiles()!!.single()))
    }

    @Test
    fun exportAsksForStoragePermissionAndExportsOnlyOnceGranted() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }
        drawer(R.id.item_export_backup)
        val dialog = openDialog("Export BackUp Dialog")
        val permission = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // Without the permission, confirm only requests WRITE_EXTERNAL_STORAGE; the answer is then
        // delivered by hand with the recorded request code.
        dialog.click(R.id.btn_confirm)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(*permission), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, permission, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(backUpFolder.exists())

        // Confirm asks again, and this time the grant makes the export run from the permission
        // result.
        dialog.click(R.id.btn_confirm)
        activity.onRequestPermissionsResult(shadowOf(activity).lastRequestedPermission.requestCode, permission, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        // Without a name the backup is named by its timestamp alone.
        assertTrue(Regex("\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.db").matches(backUpFolder.listFiles()!!.single().name))
    }

    /** Drawer → Restore backup → Select file (answered by the document picker with [file]) → Restore. */
    private fun restore(file: File?, recreated: Boolean = false): Dialog {
        grantStorage()
        // Giving the open-document intent a resolving activity lets the app find a handler for the
        // picker.
        val picker = Intent(Intent.ACTION_OPEN_DOCUMENT).setType("*/*")
        shadowOf(activity.packageManager).addResolveInfoForIntent(picker, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "documents"; name = "Picker" }
        })
        drawer(R.id.item_restore_backup)
        // When recreated is true, the dialog is shown and then the activity is recreated, so the
        // rest acts on the rebuilt dialog.
        if (recreated) openDialog("Import BackUp Dialog").also { recreate() }
        val dialog = openDialog("Import BackUp Dialog")
        if (file != null) {
            dialog.click(R.id.btn_select_file)
            val started = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
            // Returns RESULT_OK with a file URI, as a document picker would.
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
            idle()
            // The dialog shows digits followed by .db, which differs from the picked file's own
            // name here.
            if (file.exists()) assertTrue(Regex("\\d+\\.db").matches(dialog.findViewById<TextView>(R.id.tv_file_name).text))
        }
        // Confirm is pressed even when no file was picked; the refusal test relies on this.
        dialog.click(R.id.btn_confirm)
        return dialog
    }

    private fun milkMenListed(): List<String> {
        click(R.id.btn_milk_mans)
        // DbUtil answers off the main thread, so the list is polled until a row appears.
        waitUntil("milk men") { view<RecyclerView>(R.id.list).childCount > 0 }
        return rowTexts(R.id.list, R.id.tv_name)
    }

    @Test
    fun restoreReplacesTheDatabaseWithThePickedBackup() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }
        val backup = activity.getDatabasePath("backup.db")
        // Builds a separate Room file with the same schema that holds only Bashir, and closes it
        // before it is picked.
        Room.databaseBuilder(activity, AppDatabase::class.java, backup.path).allowMainThreadQueries().build().apply {
            milkManInfoDao().insert(MilkManInfoEntity(name = "Bashir"))
            close()
        }

        val dialog = restore(backup, recreated = true)

        assertEquals("Backup successfully restored", ShadowToast.getTextOfLatestToast())
        assertFalse(dialog.isShowing)
        // Only Bashir is listed, so the restore replaced the live data rather than merging with
        // it.
        assertEquals(listOf("Bashir"), milkMenListed())
    }

    @Test
    fun restoreRefusesAnythingButADbFile() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }
        val notes = File(activity.cacheDir, "notes.txt").apply { writeText("milk") }
        // The check judges by the URI's name alone: backup.db is never created, yet it is
        // accepted.
        assertFalse(activity.isCheckIsFilePathContainDatabaseFile(Uri.fromFile(notes)))
        assertTrue(activity.isCheckIsFilePathContainDatabaseFile(Uri.fromFile(File(activity.cacheDir, "backup.db"))))

        // Restore pressed with no file picked is refused the same way, and the database stays.
        val dialog = restore(null)

        assertEquals("Please select a correct database (.db) file", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        assertEquals(listOf("Aslam"), milkMenListed())
    }

    @Test
    fun aPickedFileThatCannotBeReadLeavesNoFileChosen() {
        signIn()
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }

        // gone.db never exists, so the picked URI can't be read; the dialog falls back to its
        // no-file text and confirm is refused.
        val dialog = restore(File(activity.cacheDir, "gone.db"))

        assertEquals(activity.getString(R.string.msg_no_file_selected), dialog.findViewById<TextView>(R.id.tv_file_name).text.toString())
        assertEquals("Please select a correct database (.db) file", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Aslam"), milkMenListed())
    }

    @Test
    fun restoringAVersion1BackupMigratesItToVersion3() {
        signIn()
        // The database is opened before the restore, as it is once a user has added a milk man.
        dbCall<Long> { DbUtil.insertMilkManInfo(MilkManInfoEntity(name = "Aslam"), it) }
        val backup = File(activity.cacheDir, "old.db")
        // Builds a version 1 schema by hand: milk records lack a milk man and a time column, and
        // payments carry billing_month with no year.
        SQLiteDatabase.openOrCreateDatabase(backup, null).use { db ->
            db.execSQL("CREATE TABLE MilkManInfo (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, name TEXT NOT NULL, phone_no TEXT NOT NULL, city_or_village TEXT NOT NULL, area TEXT NOT NULL, morning_milk_qty REAL NOT NULL, evening_milk_qty REAL NOT NULL, milk_rate REAL NOT NULL, startDate TEXT NOT NULL, is_month_range_changed INTEGER NOT NULL, month_start_date INTEGER NOT NULL, month_end_date INTEGER NOT NULL, createdAt TEXT NOT NULL)")
            db.execSQL("CREATE TABLE MilkRecords (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, milk_quantity REAL NOT NULL, note TEXT NOT NULL, milk_taken_date TEXT NOT NULL, created_at TEXT NOT NULL)")
            db.execSQL("CREATE TABLE Payments (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, payment_received REAL NOT NULL, note TEXT NOT NULL, billing_month INTEGER NOT NULL, given_at TEXT NOT NULL, created_at TEXT NOT NULL)")
            val day = "2020-09-10 08:00:00"
            db.execSQL("INSERT INTO MilkManInfo VALUES (1, 'Chand', '', '', '', 2, 1, 50, ?, 0, 0, 0, ?)", arrayOf(day, day))
            db.execSQL("INSERT INTO MilkRecords VALUES (1, 3, '', ?, ?)", arrayOf(day, day))
            // Payments billed in months 8, 3 and 12 exercise the migration's year rule on both
            // sides and outside its range.
            for ((month, amount) in listOf(8 to 100, 3 to 200, 12 to 300)) {
                db.execSQL("INSERT INTO Payments (payment_received, note, billing_month, given_at, created_at) VALUES (?, '', ?, ?, ?)", arrayOf(amount, month, day, day))
            }
            // Room reads user_version, so it runs its migrations from 1 when the restored file is
            // opened.
            db.version = 1
        }

        restore(backup)

        assertEquals("Backup successfully restored", ShadowToast.getTextOfLatestToast())
        assertEquals(listOf("Chand"), milkMenListed())
        val records = dbCall<List<MilkRecordEntity>> { DbUtil.getMilkRecordList("2020-09-01", "2020-09-30", it) }!!
        // The single record keeps quantity 3 and, after migration, belongs to milk man 1 with
        // milk_time 0.
        assertEquals(listOf(Triple(3f, 1, 0)), records.map { Triple(it.milk_qty, it.milk_man_id, it.milk_time) })
        // Months 7..11 were billed in 2020, months 0..6 in 2021; any other month keeps -1.
        for ((month, year, amount) in listOf(Triple(8, 2020, 100f), Triple(3, 2021, 200f), Triple(12, -1, 300f))) {
            // Queries milk man 1 by month and year; the month 12 payment is found only under year
            // -1.
            val payments = dbCall<List<PaymentEntity>> { DbUtil.getPaymentRecordList(1, month, year, it) }!!
            assertEquals(listOf(amount), payments.map { it.cash_amount })
        }
    }
}
