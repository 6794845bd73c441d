/*
 * Copies the app's database file into a timestamped .db file in a fixed folder under the public
 * Downloads directory, from a dialog where the user may type a name prefix. onCreateDialog
 * inflates the layout and then calls initViews before setClickListener, so mNewBackUpFileName is
 * set before the confirm handler can read it. Confirm shows the progress bar and builds the file
 * name. It then exports at once if the host activity reports the storage permission as granted, or
 * asks for the permission and exports from the grant callback. performExportBackUp closes the
 * shared database instance, copies the file byte for byte, then dismisses the dialog and shows a
 * toast.
 */
package com.meltarel.milkrecordkeepingapp.dialogs

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.AppDatabase
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.ConstantsBase
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.d
import com.meltarel.milkrecordkeepingapp.util.Utility.Companion.showToastLong
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Every parameter has a default, so the class can be built with no arguments; on that path
 * baseActivity and response start as null and onCreateDialog fills baseActivity from the host.
 */
class ExportBackUpDialog(
    b: Bundle = Bundle(),
    bActivity: BaseActivity? = null,
    listener: ResponseListener<String>? = null
) : DialogFragment() {

    val TAG: String = ExportBackUpDialog::class.java.simpleName
    lateinit var mView: View
    var response: ResponseListener<String>? = null
    var baseActivity: BaseActivity? = null

    init {
        baseActivity = bActivity
        response = listener
    }

    /**
     * Building the dialog needs an attached activity; without one this throws
     * IllegalStateException instead of returning a dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = getActivity()
        return if (activity != null) {
            // A dialog the fragment manager recreates has no baseActivity, so it takes its host.
            baseActivity = baseActivity ?: activity as BaseActivity?

            val builder = AlertDialog.Builder(activity)
            val inflater = LayoutInflater.from(context)

            // Inflated with a null root because the AlertDialog, not a parent view group, hosts
            // the layout.
            mView = inflater.inflate(R.layout.dialog_export_backup, null)

            initDataMembers()
            initViews()
            setClickListener()

            builder.setView(mView)
            builder.create()
        } else {
            throw IllegalStateException("Activity cannot be null")
        }
    }

    fun initDataMembers() {

    }


    fun initViews() {
        // The timestamp is taken once per dialog creation, so every export from the same open
        // dialog reuses it.
        mNewBackUpFileName = SimpleDateFormat(ConstantsBase.DATE_FORMAT_EXPORT)
            .format(Calendar.getInstance().getTime())

        val dateTV = mView.findViewById<TextView>(R.id.tv_date_str)
        // The timestamp is shown with a leading underscore, as the suffix that follows any name
        // the user types.
        dateTV.text = "_" + mNewBackUpFileName
    }

    var mNewBackUpFileName = ""

    fun setClickListener() {

        val confirmBTN = mView.findViewById<Button>(R.id.btn_confirm)
        confirmBTN.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>>> btn_confirm")

                // Stays visible until the export's finally block or the permission onError
                // callback hides it.
                showProgressBar()

                var et = mView.findViewById<EditText>(R.id.et_user_entered_file_name)
                var nameStr = et.text

                // A user-entered name is prefixed to the timestamp
                var fileName = mNewBackUpFileName
                if(nameStr.length> 0) {
                    // The field keeps the bare timestamp, so each press prefixes it once and the
                    // permission callback exports under this name, e.g. "farm" gives "farm_" plus
                    // the timestamp.
                    fileName =
                        mView.findViewById<EditText>(R.id.et_user_entered_file_name).text.toString() +
                                "_" + mNewBackUpFileName
                }

                // The safe call yields null when baseActivity is null, and that case throws
                // NullPointerException before anything is exported.
                val permissionStatus =
                    baseActivity?.checkPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (permissionStatus == null) {
                    throw NullPointerException()
                }
                if (permissionStatus) {
                    performExportBackUp(fileName)
                } else {
                    d(TAG, ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) ")
                    // The activity keeps this listener and calls it with the outcome of the
                    // request made under REQUEST_WRITE_STORAGE_PERMISSION.
                    baseActivity?.requestPermission(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        BaseActivity.REQUEST_WRITE_STORAGE_PERMISSION, object : ResponseListener<String> {
                            override fun onSuccess(t: String) {
                                d(
                                    TAG,
                                    ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) -> onSuccess : " + t + " "
                                )
                                // Export starts only after the permission grant; onError logs
                                // and hides the progress bar.
                                performExportBackUp(fileName)
                            }

                            override fun onError(e: ErrorInfo) {
                                d(
                                    TAG,
                                    ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) -> onError: " + e.messageDetail + " "
                                )
                                hideProgressBar()
                            }
                        }
                    )
                }
            }
        })

        val cancelBTN = mView.findViewById<Button>(R.id.btn_cancel)
        cancelBTN.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>>> btn_cancel")
                // Closes the dialog without exporting anything.
                getDialog()?.dismiss()
            }
        })

        val closeIMG = mView.findViewById<ImageView>(R.id.img_close)
        closeIMG.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                d(TAG, ">>>>>>>> img_close")
                getDialog()?.dismiss()
            }
        })

    }

    fun performExportBackUp(newBackUpFileName: String) {
        // The shared instance is closed before the copy, so the file is read while the database is
        // not held open; getInstance may give null, and then nothing is closed.
        val db: AppDatabase? = AppDatabase.getInstance(requireContext())
        db?.close()

        // Database Path
        val dbFile: File = getContext()?.getDatabasePath(AppDatabase.DB_NAME)
            ?: throw NullPointerException()
        // If there is no database file yet, nothing is written and no toast is shown.
        if (dbFile.exists()) {
            var fos: FileOutputStream? = null
            var fis: FileInputStream? = null
            try {
                val backUpFolderPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).path + "/Milk Record Keeping App/BackUps"
                val fileLocation = File(backUpFolderPath)
                if (!fileLocation.exists()) {
                    fileLocation.mkdirs()
                }

                // For the name "farm", the file is "farm_" plus the timestamp plus ".db".
                // createNewFile leaves an existing file in place, and FileOutputStream then
                // truncates it, so the same name overwrites the earlier backup.
                val backDb = File(fileLocation.absolutePath + "/${newBackUpFileName}.db")
                backDb.createNewFile()

                // Copy the database file into the backup file
                fos = FileOutputStream(backDb)
                // The copy uses 1024-byte chunks. A 2500-byte database reads 1024, 1024 and 452
                // bytes, then read returns -1 and the loop ends.
                val buffer = ByteArray(1024)
                var byteCount: Int
                fis = FileInputStream(dbFile)
                byteCount = fis.read(buffer)
                while (byteCount > 0) {
                    fos.write(buffer, 0, byteCount)
                    byteCount = fis.read(buffer)
                }

                fos.flush()
                // Dismiss and success toast happen only after the whole file is written; a failure
                // prints the stack trace and tells the user, leaving the dialog open.
                getDialog()?.dismiss()
                hideProgressBar()
                showToastLong(getString(R.string.msg_back_up_successfully_completed) + "\n\n" + getString(R.string.msg_backup_path))
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                showToastLong(getString(R.string.msg_error_while_saving))
            } finally {
                // Runs after both success and failure, so both streams are closed and the progress
                // bar is hidden either way; hiding it again after success has no further effect.
                fos?.close()
                fis?.close()
                hideProgressBar()
            }
        }
    }

    /**
     * Looks the bar up on each call, so mView must already be inflated by onCreateDialog.
     */
    fun showProgressBar() {
        val progressBar = mView.findViewById<ProgressBar>(R.id.pb_loading_indicator)
        progressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        val progressBar = mView.findViewById<ProgressBar>(R.id.pb_loading_indicator)
        progressBar.visibility = View.GONE
    }

    fun updateLabel(str: String) {

    }


}
