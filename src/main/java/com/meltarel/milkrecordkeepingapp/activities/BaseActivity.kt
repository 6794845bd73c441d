/*
 * Base activity that the app's screens extend. onCreate initialises the Facebook ads SDK, points
 * the shared Firestore users-collection reference at the test or live collection, and creates the
 * AdMob helper. Permission requests and file picking first store a ResponseListener. The matching
 * Android callback (onRequestPermissionsResult or onActivityResult) later reports the outcome to
 * that stored listener. The rest opens dialog fragments, builds an exit dialog with a rectangular
 * ad, launches dialer, email, share and store intents, and toggles toolbar, title and progress
 * views that a subclass must assign first.
 */
package com.meltarel.milkrecordkeepingapp.activities

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.NavController
import androidx.navigation.NavOptions
import androidx.navigation.ui.AppBarConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ktx.firestore
import com.google.firebase.ktx.Firebase
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.db.Entities.MilkRecordEntity
import com.meltarel.milkrecordkeepingapp.db.Entities.PaymentEntity
import com.meltarel.milkrecordkeepingapp.dialogs.AddMilkDialog
import com.meltarel.milkrecordkeepingapp.dialogs.DatePickerDialogFragment
import com.meltarel.milkrecordkeepingapp.dialogs.EditCashDialogFragment
import com.meltarel.milkrecordkeepingapp.dialogs.EditMilkDialog
import com.meltarel.milkrecordkeepingapp.dialogs.ExportBackUpDialog
import com.meltarel.milkrecordkeepingapp.dialogs.GiveCashDialogFragment
import com.meltarel.milkrecordkeepingapp.dialogs.ImportBackUpDialog
import com.meltarel.milkrecordkeepingapp.fragments.dummy.DummyContent
import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.models.ErrorInfo
import com.meltarel.milkrecordkeepingapp.util.AdMobAds
import com.meltarel.milkrecordkeepingapp.util.AdsUtil
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Env
import com.meltarel.milkrecordkeepingapp.util.FbAds
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.util.Date

/**
 * Declared open so each screen activity can inherit the shared ad, permission, file-picking and
 * dialog helpers, and override the file and exit-dialog methods.
 */
open class BaseActivity : AppCompatActivity() {

    companion object {
        /**
         * onRequestPermissionsResult handles only this code, so a permission requested with any
         * other code never reaches mPermissionResponse.
         */
        const val REQUEST_WRITE_STORAGE_PERMISSION = 1001
        /**
         * selectFile starts the picker with this code, and onActivityResult acts only when this
         * code comes back with RESULT_OK.
         */
        const val REQUEST_SELECT_FILE = 2
        /**
         * Request code for selecting a phone number.
         */
        const val REQUEST_SELECT_PHONE_NUMBER = 1
    }

    /**
     * Log tag for every message here, and the default tag argument of loadInterstitialAd.
     */
    private val TAG = BaseActivity::class.java.simpleName

    /**
     * Assigned in initViews during onCreate, so reading it before onCreate runs throws.
     */
    lateinit var firestoreDb: FirebaseFirestore

    // Interstitial Ad Loading
    var admobAds: AdMobAds? = null

    // Exit dialog members
    lateinit var mExitDialog: Dialog
    /**
     * None of the four exit-ad members is assigned in this class. loadBannerAdforExitDialog reads
     * fbExitAdView and fbExitAdListener, so both must be set before it is called.
     */
    lateinit var fbExitAdView: com.facebook.ads.AdView
    lateinit var fbExitAdListener: com.facebook.ads.AdListener
    lateinit var adMobExitAdView: AdView
    lateinit var adMobExitAdListener: AdListener

    //Common members
    var fbAds: FbAds? = null
    /**
     * None of these views are assigned here. A subclass must set them before calling the
     * show/hide/title helpers, or the lateinit access throws; showProgressBar does nothing until then.
     */
    lateinit var mAppBarLayout: AppBarLayout
    lateinit var mCoordinatorLayout: CoordinatorLayout
    lateinit var mDrawerLayout: DrawerLayout
    lateinit var mNavView: NavigationView
    lateinit var mNavController: NavController
    lateinit var mAppBarConfiguration: AppBarConfiguration
    lateinit var mToolbar: Toolbar
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var mSnackBar: Snackbar
    lateinit var croutonHandleView: View

    lateinit var imgMenu: ImageView
    lateinit var imgBack: ImageView
    lateinit var imgDropDownMenu: ImageView
    lateinit var tvTitle: TextView

    /**
     * Holds only the listener from the latest requestPermission call, so an earlier caller whose
     * request is still pending is never notified.
     */
    var mPermissionResponse: ResponseListener<String>? = null
    /**
     * Set by selectFile and read in onActivityResult. It stays null until selectFile runs, so a
     * result arriving earlier is dropped by the safe call.
     */
    private var mSelectFileResponse: ResponseListener<File>? = null

    /**
     * Runs the SDK init, then the hooks in a fixed order. initViews must run before anything
     * touches firestoreDb or admobAds. Nothing in this class assigns fbAds, so it stays null
     * unless a subclass sets it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        FbAds.init(this)

        myAlarm()
        initViews()
        initDatamembers()
        setClickListeners()
    }

    private fun initViews() {
        // Initialize Firestore.
        firestoreDb = Firebase.firestore
        // Utility keeps the collection reference globally, so every later reader uses whichever
        // collection this choice made. Each activity's onCreate assigns it again.
        if (Env.DEBUG_MODE) {
            Utility.fireStoreUsersCollectionRef =
                firestoreDb.collection(Constants.DB_COLLECTION_TEST_USERS)
        } else {
            Utility.fireStoreUsersCollectionRef =
                firestoreDb.collection(Constants.DB_COLLECTION_USERS)
        }
        // Interstitial Ad Loading
        this.admobAds = AdMobAds(this)
    }

    /**
     * Only writes a debug log line, using the caller's tag or TAG when none is given.
     */
    fun loadInterstitialAd(tag: String = this.TAG) {
        Utility.d(tag, ">>>>> loadInterstitialAd()")
    }

    fun showInterstitialAd(tag: String = TAG) {
        Utility.d(TAG, ">>>> showInterstitialAd() ")
    }

    // For Permissions handling
    fun checkPermissionStatus(permissionStr: String): Boolean {
        // Only checks the current grant state and never prompts. It returns true only for
        // PERMISSION_GRANTED.
        return (ContextCompat.checkSelfPermission(
            this,
            permissionStr
        ) == PackageManager.PERMISSION_GRANTED)
    }

    /**
     * The outcome comes back later through onRequestPermissionsResult. That method reports to the
     * listener only when requestCode equals REQUEST_WRITE_STORAGE_PERMISSION.
     */
    fun requestPermission(permissionStr: String, requestCode: Int, response: ResponseListener<String>?) {
        ActivityCompat.requestPermissions(this, arrayOf(permissionStr), requestCode)
        this.mPermissionResponse = response
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first grant result is checked, because requestPermission asks for one
        // permission at a time. An empty array, as when the request is cancelled, counts as a
        // denial.
        when (requestCode) {
            REQUEST_WRITE_STORAGE_PERMISSION -> {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.isNotEmpty()
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                ) {
                    // permission was granted
                    this.mPermissionResponse?.onSuccess("Write to Storage Permission Granted!")
                } else {
                    // A denial or cancellation is reported as an ErrorInfo with a display message
                    // rather than as a thrown exception.
                    this.mPermissionResponse?.onError(ErrorInfo().apply {
                        setDisplayMessage("Permission is not granted by user")
                    })
                }
                return
            }
            else -> {
                // Ignore all other requests.
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The ACTION_OPEN_DOCUMENT intent was sent with the request code
        // REQUEST_SELECT_FILE. If the request code seen here doesn't match, it's the
        // response to some other intent, and the code below shouldn't run at all.
        if (requestCode == REQUEST_SELECT_FILE && resultCode == Activity.RESULT_OK) {
            // The URI of the selected document is contained in the returned intent.
            data?.data!!.also { uri ->
                uri.path!!
                var filePath: String? = null
                // On Android 10 (Q) and newer, the content is copied into the cache and that
                // copy's path is used. Older versions look the path up through the MediaStore DATA
                // column instead.
                filePath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Copy the selected file into the cache directory and use that copy
                    this.createCopyOfDatabaseFileAndReturnRealPath(baseContext, uri)
                } else { // Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    this.getRealPathFromURI(uri)
                }
                // A picked file that cannot be read or copied is reported to the listener.
                if (filePath == null) {
                    this.mSelectFileResponse?.onError(ErrorInfo().apply { setDisplayMessage("Selected file could not be read") })
                    return
                }
                // Existence is only logged. The listener receives the File whether or not it
                // exists on disk.
                val dbFile: File = File(filePath)
                val isFileExist = dbFile.exists()
                Utility.d(TAG, ">>>>> isFileExist = $isFileExist")
                this.mSelectFileResponse?.onSuccess(dbFile)
            }
        }
    }

    /**
     * Copies the picked content into cacheDir under a name built from the current time in
     * milliseconds plus ".db", and returns that copy's absolute path. It returns null when there
     * is no resolver, when openInputStream returns null, or when an IOException occurs.
     */
    open fun createCopyOfDatabaseFileAndReturnRealPath(context: Context, uri: Uri?) : String? {
        val contentResolver: ContentResolver? = context.contentResolver
        if (contentResolver == null)
            return null

        val cacheDirectory: File = context.cacheDir

        val file = File(cacheDirectory.path + File.separator + System.currentTimeMillis() + ".db")

        try {
            val inputStream: InputStream = contentResolver.openInputStream(uri!!) ?: return null
            val outputStream: OutputStream = FileOutputStream(file)
            // The copy runs in 1024-byte chunks until read returns -1 at end of stream. For
            // example, a 2500-byte file is written as 1024, 1024 and 452 bytes.
            val buffer = ByteArray(1024)
            var length: Int
            length = inputStream.read(buffer)
            while (length > 0) {
                outputStream.write(buffer, 0, length)
                length = inputStream.read(buffer)
            }
            outputStream.close()
            inputStream.close()
        } catch (ignore: IOException) {
            return null
        }
        return file.absolutePath
    }

    /**
     * Queries only the MediaStore.Images.Media.DATA column, moves to the first row and returns
     * that row's path string, closing the cursor afterwards.
     */
    open fun getRealPathFromURI(contentUri: Uri?): String? {
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor: Cursor? = contentResolver.query(contentUri!!, proj, null, null, null)
        val column_index: Int = cursor!!.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        cursor.moveToFirst()
        return cursor.getString(column_index).also { cursor.close() }
    }

    /**
     * The listener is stored before the picker opens, so onActivityResult can find it. If no
     * installed app resolves ACTION_OPEN_DOCUMENT, nothing starts and the listener is never
     * called.
     */
    fun selectFile(response: ResponseListener<File>) {
        this.mSelectFileResponse = response
        Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
            // To search for all documents available via installed storage providers,
            // the type is "*/*".
            type = "*/*"
            flags = (Intent.FLAG_GRANT_READ_URI_PERMISSION)
            if (resolveActivity(packageManager) != null) {
                startActivityForResult(this, REQUEST_SELECT_FILE)
            }
        }
    }

    /**
     * Opening the descriptor in "rw" mode and closing it at once acts as an access check: a URI
     * that cannot be opened throws FileNotFoundException to the caller. The returned answer
     * depends only on the extension parsed from the URI string, so "…/backup.db" gives true and
     * "…/backup.sqlite" gives false.
     */
    @Throws(FileNotFoundException::class)
    open fun isCheckIsFilePathContainDatabaseFile(fileUri: Uri): Boolean {
        Utility.d(TAG, ">>>>>>> isThisIsADatabaseFile")
        contentResolver.also { resolver ->
            // Get the content resolver instance for this context, and use it
            // to get a ParcelFileDescriptor for the file.
            val fileDescriptor: ParcelFileDescriptor? =
                resolver.openFileDescriptor(fileUri, "rw")
            fileDescriptor?.close()

            val mimeType: String? = resolver.getType(fileUri)
            val fileExtension = MimeTypeMap.getFileExtensionFromUrl(fileUri.toString())

            Utility.d(TAG, ">>>>>>> isThisIsADatabaseFile -> fileExtension : $fileExtension")

            return (fileExtension == "db")
        }
    }

    //Dialog Interacting APIs
    fun showExportBackUpDialog(b: Bundle, baseActivity: BaseActivity, response: ResponseListener<String>? = null) {
        // A new dialog fragment is built on every call and shown through the support fragment
        // manager under a fixed tag. Results go to the optional response listener.
        val dialogFragment = ExportBackUpDialog(b, baseActivity, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Export BackUp Dialog")
    }

    fun showImportBackUpDialog(b: Bundle, baseActivity: BaseActivity, response: ResponseListener<String>? = null) {
        val dialogFragment = ImportBackUpDialog(b, baseActivity, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Import BackUp Dialog")
    }

    // Exit Dialog APIs
    open fun prepareExitDialog() {
        Utility.d(TAG, ">>>>>>>> prepareExitDialog")
        val context = this

        mExitDialog = Dialog(context)
        mExitDialog.apply {
            setContentView(R.layout.exit_dialog)
            window!!.setBackgroundDrawableResource(android.R.color.transparent)
            setCancelable(false)
        }
        val btnExit = mExitDialog.findViewById(R.id.btn_close) as Button
        val btnRateUs = mExitDialog.findViewById(R.id.btn_rate_us) as Button
        val btnCancel = mExitDialog.findViewById(R.id.btn_cancel) as Button

        val progressBarExitDialog = mExitDialog.findViewById(R.id.progress) as ProgressBar
        progressBarExitDialog.visibility = View.VISIBLE

        val linBtmAdExitDialogView =
            mExitDialog.findViewById(R.id.rectangular_ad_container_exit_dialog) as LinearLayout
        // The progress bar is shown before the ad request so the container is not blank while the
        // rectangular ad loads.
        AdsUtil.loadRectangularAd(this.admobAds, this.fbAds, context, linBtmAdExitDialogView)

        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity, which exits the app's screens.
        btnExit.setOnClickListener { finishAffinity() }
        btnRateUs.setOnClickListener {
            rateThisApp()
        }
        // Cancel keeps the same Dialog instance and loads a new ad into it, so the next
        // showExitDialog displays a fresh ad without rebuilding the dialog.
        btnCancel.setOnClickListener {
            // Reload the rectangular ad before dismissing
            val linBtmAdExitDialogView =
                mExitDialog.findViewById(R.id.rectangular_ad_container_exit_dialog) as LinearLayout
            AdsUtil.loadRectangularAd(
                this.admobAds,
                this.fbAds,
                context,
                linBtmAdExitDialogView
            )
            mExitDialog.dismiss()
        }
    }

    /**
     * Builds a Facebook load config with fbExitAdListener and starts loading. Both lateinit fields
     * must already be assigned or this throws.
     */
    fun loadBannerAdforExitDialog() {
        Utility.d(TAG, ">>>>>>> loadBannerAdforExitDialog() ")

        val loadAdConfig = fbExitAdView.buildLoadAdConfig()
            .withAdListener(fbExitAdListener)
            .build()
        fbExitAdView.loadAd(loadAdConfig)
    }

    /**
     * The broad catch also swallows the UninitializedPropertyAccessException raised when
     * prepareExitDialog has not run yet, so that case only prints a stack trace.
     */
    open fun showExitDialog() {
        try {
            mExitDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun rateThisApp() {
        // Tries the Play Store app through the market: scheme first. On ActivityNotFoundException
        // it opens the web store page, built from this activity's packageName.
        val uri: Uri = Uri.parse("market://details?id=com.meltarel.milkrecordkeepingapp")
        val goToMarket = Intent(
            Intent.ACTION_VIEW,
            uri
        )
        // To count with Play market backstack, After pressing back button,
        // to taken back to our application, we need to add following flags to intent.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT
        )
        try {
            startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.packageName)
                )
            )
        }
    }

    private fun setClickListeners() {}

    private fun initDatamembers() {}

    fun myAlarm() {
    }

    /**
     * ACTION_DIAL only fills the number into a dialer and does not place the call. Without a
     * dialer app the request is skipped silently.
     */
    fun dialPhoneNumber(phoneNumber: String) {
        val intent = Intent(Intent.ACTION_DIAL).apply {
            data = Uri.parse("tel:$phoneNumber")
        }
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        }
    }

    /**
     * The bare "mailto:" URI limits handlers to email apps. Recipients and subject travel as
     * extras, and nothing happens if no email app resolves.
     */
    fun composeEmail(addresses: Array<String>, subject: String) {
        Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:") // only email apps should handle this
            putExtra(Intent.EXTRA_EMAIL, addresses)
            putExtra(Intent.EXTRA_SUBJECT, subject)
            if (resolveActivity(packageManager) != null) {
                startActivity(this)
            }
        }
    }

    /**
     * The message is put under both "sms_body" and EXTRA_TEXT so either SMS or general share
     * targets can read it. When no app resolves, the failure is only logged.
     */
    fun shareAppLink(message: String) {
        val smsIntent = Intent(Intent.ACTION_SEND).apply {
            data = Uri.parse("smsto:")
            type = "text/plain"
            putExtra("sms_body", message)
            putExtra(Intent.EXTRA_TEXT, message)
        }
        if (smsIntent.resolveActivity(packageManager) != null) {
            startActivity(smsIntent)
        } else {
            // No Package found for share link
            Utility.e(TAG, "No Package Found for share link")
        }
    }

    //Dialog Interacting APIs
    fun showAddMilkDialog(b: Bundle, baseActivity: BaseActivity, response: ResponseListener<String>? = null) {
        val dialogFragment = AddMilkDialog(b, baseActivity, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Add Milk Dialog")
    }

    fun showEditMilkDialog(baseActivity: BaseActivity, milkEntry: MilkRecordEntity, response: ResponseListener<MilkRecordEntity>? = null) {
        val dialogFragment = EditMilkDialog(baseActivity, milkEntry, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Edit Milk Dialog")
    }

    fun showGiveCashDialog(b: Bundle, baseActivity: BaseActivity, giveCashEntry: DummyContent.DummyItem, response: ResponseListener<String>? = null) {
        // Unlike the other dialog helpers, this one builds its fragment through
        // GiveCashDialogFragment.newInstance instead of calling a constructor.
        val dialogFragment = GiveCashDialogFragment.newInstance(b, baseActivity, giveCashEntry, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Give Cash Dialog")
    }

    fun showEditCashDialog(b: Bundle, baseActivity: BaseActivity, giveCashEntry: PaymentEntity, response: ResponseListener<PaymentEntity>? = null) {
        val dialogFragment = EditCashDialogFragment(b ,baseActivity, giveCashEntry, response)
        dialogFragment.dialog?.setCanceledOnTouchOutside(true)
        dialogFragment.show(this.supportFragmentManager, "Edit Cash Dialog")
    }

    fun showDatePickerDialog(b: Bundle, response: ResponseListener<Date>) {
        // The date picker gets no cancel-on-outside setting and needs a non-null listener to
        // return the chosen Date.
        val pickerFragment = DatePickerDialogFragment(b, response)
        pickerFragment.show(this.supportFragmentManager, "datePicker")
    }

    /**
     * Logs the user out through Utility, then navigates to the login screen. Popping up to and
     * including mainFragment removes the main screens from the back stack. mNavController must be
     * assigned first.
     */
    fun logOut() {
        // Logout process
        Utility.getInstance()?.logOut()

        var navOption = NavOptions.Builder()
            .setPopUpTo(R.id.mainFragment, true)
            .build()
        mNavController.navigate(R.id.loginFragment, null, navOption)
    }

    fun showProgressBar() {
        // A screen restored with the activity (after a rotation, for instance) starts loading
        // while setContentView still inflates, before the subclass has looked its views up.
        if (!this::mSwipeRefreshLayout.isInitialized) return
        this.mSwipeRefreshLayout.isRefreshing = true
    }

    fun showToolbar() {
        this.mToolbar.visibility = View.VISIBLE
    }

    fun showMenuButton() {
        this.imgMenu.visibility = View.VISIBLE
    }

    fun showBackButton() {
        this.imgBack.visibility = View.VISIBLE
    }

    /**
     * Each call replaces mSnackBar with a new indefinite snackbar. It stays visible until its
     * action or code dismisses it. btnId is a string resource used as the action label, and
     * mCoordinatorLayout must be assigned.
     */
    fun showIndifiniteSnackBar(msg: String, btnId: Int, listener: View.OnClickListener?) {
        mSnackBar = Snackbar.make(
            mCoordinatorLayout,
            msg,
            Snackbar.LENGTH_INDEFINITE
        ).setAction(btnId, listener)
        mSnackBar.show()
    }

    /**
     * Clears the refresh indicator. Unlike showProgressBar, it reads mSwipeRefreshLayout without
     * checking that it is initialised.
     */
    fun hideProgressBar() {
        this.mSwipeRefreshLayout.isRefreshing = false
    }

    fun hideToolbar() {
        this.mToolbar.visibility = View.GONE
    }

    fun hideMenuButton() {
        this.imgMenu.visibility = View.GONE
    }

    fun hideBackButton() {
        this.imgBack.visibility = View.GONE
    }

    fun updateTitle(str: String) {
        this.tvTitle.text = str
    }

    /**
     * Resolves the string resource id through getString, so strId must name a string resource.
     */
    fun updateTitle(strId: Int) {
        this.tvTitle.text = getString(strId)
    }

    /**
     * Restores the title to the app_name string resource.
     */
    fun resetTitle() {
        this.tvTitle.text = getString(R.string.app_name)
    }
}
