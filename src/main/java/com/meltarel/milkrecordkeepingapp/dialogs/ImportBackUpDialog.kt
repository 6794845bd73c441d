/*
 * Lets the user pick a backup file and copies its bytes over the app's database file, then reopens
 * the database. onCreateDialog inflates the layout into mView and wires the buttons, so every
 * helper that reads mView needs the dialog to have been created first. Confirm shows the progress
 * bar, checks or requests write-storage permission through the host BaseActivity, and then runs
 * importBackUp. Choosing a file also goes through the host, which hands back a File that is kept
 * in mFile and shown by name. importBackUp checks that file, closes the database, copies it in 1
 * KB chunks, and rebuilds the database instance for DbUtil.
 */
package com.meltarel.milkrecordkeepingapp.dialogs

import android.Manifest
import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.db.AppDatabase
import com.meltarel.milkrecordkeepingapp.db.DbUtil
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

class ImportBackUpDialog(b: Bundle = Bundle(), bActivity: BaseActivity? = null, listener: ResponseListener<String>? = null) : DialogFragment() {
    val TAG = ImportBackUpDialog::class.java.simpleName
    /**
     * Set only by the select-file success callback, so it stays uninitialized until the user has
     * chosen a file.
     */
    lateinit var mFile: File
    /**
     * Assigned in onCreateDialog and read by every listener and by the progress-bar and label
     * helpers.
     */
    lateinit var mView: View
    var baseActivity: BaseActivity? = null
    var response: ResponseListener<String>? = null

    init {
        this.baseActivity = bActivity
        this.response = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activity?.let {
            // A dialog the fragment manager recreates has no baseActivity, so it takes its host.
            baseActivity = baseActivity ?: it as BaseActivity
            val builder = AlertDialog.Builder(it)
            // Inflated with no parent because the builder, not a container, holds the view.
            mView = LayoutInflater.from(context).inflate(R.layout.dialog_import_backup, null)
            initDataMembers()
            initViews()
            setClickListener()
            builder.setView(mView)

            return builder.create()
        } ?: throw IllegalStateException("Activity cannot be null")
    }

    fun setClickListener() {
        mView.findViewById<Button>(R.id.btn_confirm).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>>>> btn_confirm")
                // The bar is shown before the permission check so it stays visible while a request
                // is pending; each later path hides it again.
                showProgressBar()
                if (baseActivity?.checkPermissionStatus(Manifest.permission.WRITE_EXTERNAL_STORAGE)!!) {
                    importBackUp()
                } else {
                    Utility.d(TAG, ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) ")
                    // The result comes back through this listener rather than through this dialog.
                    baseActivity?.requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, BaseActivity.REQUEST_WRITE_STORAGE_PERMISSION, object : ResponseListener<String> {
                        override fun onSuccess(t: String) {
                            Utility.d(TAG, ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) -> onSuccess : $t ")
                            importBackUp()
                        }

                        override fun onError(e: ErrorInfo) {
                            Utility.d(TAG, ">>>>>> requestPermission(WRITE_EXTERNAL_STORAGE) -> onError: ${e.displayMessage} ")
                            hideProgressBar()
                        }

                    })
                }
            }

        })
        mView.findViewById<Button>(R.id.btn_select_file).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>> btn_select_file")
                Utility.d(TAG, ">>>>>>> selectFile")
                // On error neither mFile nor the label changes, so any earlier choice still
                // applies.
                baseActivity?.selectFile(object : ResponseListener<File> {
                    override fun onSuccess(t: File) {
                        Utility.d(TAG, ">>>>>>> selectFile -> onSuccess")
                        mFile = t
                        mView.findViewById<TextView>(R.id.tv_file_name).apply {
                            text = mFile.name
                        }
                    }

                    override fun onError(e: ErrorInfo) {
                        Utility.d(TAG, ">>>>>>> selectFile -> onError")
                    }
                })
            }
        })
        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>>>> btn_cancel")
                // Closing by either control only dismisses the dialog; no import runs.
                dialog?.dismiss()

            }

        })
        mView.findViewById<ImageView>(R.id.img_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                Utility.d(TAG, ">>>>>>>> img_close")
                dialog?.dismiss()
            }

        })
    }

    fun importBackUp() {

        try {
            // The host decides whether the chosen file is a database file. A false result or any
            // exception hides the bar, shows the wrong-file toast and returns before the database
            // is touched. This includes reading mFile when no file was chosen, because that read
            // happens inside this try.
            if (!baseActivity?.isCheckIsFilePathContainDatabaseFile(Uri.fromFile(mFile))!!) {
                hideProgressBar()
                Utility.showToastLong(requireContext(), getString(R.string.msg_please_select_correct_database_file))
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
            hideProgressBar()
            Utility.showToastLong(requireContext(), getString(R.string.msg_please_select_correct_database_file))
            return
        }

        var inputStream: InputStream? = null
        var outputStream: OutputStream? = null
        // The open database is closed before its file is overwritten, so no connection writes to
        // it during the copy.
        AppDatabase.getInstance(requireContext())?.close()

        var db: File = context?.getDatabasePath(AppDatabase.DB_NAME)!!
        db = File(db.path)

        // A missing database file is created first, so the output stream has a file to open.
        if (!db.exists()) {
            db.createNewFile()
        }
        if (db.exists()) {
            try {
                outputStream = FileOutputStream(db.absolutePath)
                // The copy uses 1024-byte reads. For example, a 2500-byte file is read as 1024,
                // 1024 and 452 bytes, and the fourth read returns -1, which ends the loop.
                val buff = ByteArray(1024)
                var length = 0
                inputStream = FileInputStream(mFile.absolutePath)

                while (inputStream.read(buff).also { length = it } > 0) {
                    outputStream.write(buff, 0, length)
                }
                outputStream.flush()
                // The cached instance is dropped so the next getInstance opens the newly copied
                // file. DbUtil is then given that fresh instance.
                AppDatabase.destroyInstance()
                DbUtil.setAppDatabase(AppDatabase.getInstance(requireContext()))
                hideProgressBar()
                dialog?.dismiss()
                Utility.showToastLong(getString(R.string.msg_back_up_import_successfully_completed))
            } catch (ex: Exception) {
                // A failed copy is logged and told as a wrong file, and the database file may be
                // left partly written; the dialog stays open and the finally block still hides the
                // progress bar.
                Utility.e(TAG, "", ex)
                Utility.showToastLong(requireContext(), getString(R.string.msg_please_select_correct_database_file))
            } finally {
                // The streams are closed on both the success and the failure path. The output
                // stream is closed first.
                outputStream?.close()
                inputStream?.close()
                hideProgressBar()
            }
        }
    }

    fun initDataMembers() {

    }

    fun initViews() {

    }

    /**
     * Writes to the same file-name TextView that the select-file callback fills.
     */
    fun updateLabel(str: String) {
        mView.findViewById<TextView>(R.id.tv_file_name).apply {
            text = str
        }
    }

    fun showProgressBar() {
        mView.findViewById<ProgressBar>(R.id.pb_loading_indicator).apply {
            visibility = View.VISIBLE
        }
    }

    /**
     * GONE removes the bar from the layout, unlike showProgressBar's VISIBLE.
     */
    fun hideProgressBar() {
        mView.findViewById<ProgressBar>(R.id.pb_loading_indicator).apply {
            visibility = View.GONE
        }
    }
}
