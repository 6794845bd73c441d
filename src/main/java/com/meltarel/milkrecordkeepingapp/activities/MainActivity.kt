/*
 * Main navigation host. onCreate inflates the layout, fills view and navigation fields that this
 * class does not declare itself, and then attaches listeners that use those fields. The drawer
 * menu either hands work to helper dialogs (backup export and import, sharing, sign-out), opens
 * store pages, or navigates within the NavController graph. The back button pops the graph until
 * the start destination is reached, and then shows a prepared exit dialog instead of closing the
 * screen.
 */
package com.meltarel.milkrecordkeepingapp.activities

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.setupWithNavController
import com.google.android.material.navigation.NavigationView
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility

class MainActivity : BaseActivity() {
    private val TAG: String = MainActivity::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_main)

        // Views must be bound before setClickListeners runs, because the listeners are attached to
        // imgMenu, imgBack and mNavView.
        initViews()
        initDatamembers()
        setClickListeners()

        GDPRConsents()

        // Testing Mode.
        testOperations()
    }

    fun initViews() {
        mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)
        // The refresh gesture is switched off, so pulling down on this screen does nothing.
        mSwipeRefreshLayout.isEnabled = false

        // This only works after setContentView, because the nav host fragment is looked up by id
        // in the inflated layout.
        mNavController = findNavController(R.id.nav_host_fragment)
        mNavView = findViewById(R.id.nav_view)
        mToolbar = findViewById(R.id.toolbar_view)
        mAppBarLayout = findViewById(R.id.app_bar_layout)
        mCoordinatorLayout = findViewById(R.id.coordinator_layout)
        mDrawerLayout = findViewById(R.id.drawer_layout)

        // Setting up drawer's menu with controller
        mNavView.setupWithNavController(mNavController)

        // The drawer is set as the openable layout, so top-level destinations count as drawer
        // roots; the fallback returns false, so navigate-up is reported as not handled once the
        // graph has nothing left to pop.
        mAppBarConfiguration = AppBarConfiguration.Builder(mNavController.graph)
                .setOpenableLayout(findViewById<DrawerLayout>(R.id.drawer_layout))
                .setFallbackOnNavigateUpListener({ false })
                .build()

        // Setting drawer version name
        val headerView: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        val tvVersionName: TextView = headerView.findViewById(R.id.tv_version_name)
        // The version label is fixed text here, not read from the package info.
        tvVersionName.text = "2.5"

        imgDropDownMenu = findViewById(R.id.img_dropdown_menu)
        imgMenu = findViewById(R.id.img_menu)
        imgBack = findViewById(R.id.img_back)
        tvTitle = findViewById(R.id.tv_title)

        // The exit dialog is built now so that onBackPressed only has to show it.
        prepareExitDialog()
    }

    fun initDatamembers() {}

    fun setClickListeners() {
        // Toggles the drawer: an open drawer is closed, and a closed one is opened.
        imgMenu.setOnClickListener(View.OnClickListener {
            Utility.d(TAG, ">>>>>>> imgMenu")
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START)
            } else {
                mDrawerLayout.openDrawer(GravityCompat.START)
            }
        })

        imgBack.setOnClickListener(View.OnClickListener {
            Utility.d(TAG, ">>>>>>> imgBack")
            // popBackStack returns false when only the start destination is left; the result is
            // ignored, so the tap then does nothing.
            mNavController.popBackStack()
        })

        // Each selected item runs its action and then falls through to the drawer close below; ids
        // not matched by the when block only close the drawer.
        mNavView.setNavigationItemSelectedListener(NavigationView.OnNavigationItemSelectedListener { item ->

            when (item.itemId) {
                R.id.item_export_backup -> {
                    Utility.d(TAG, ">>>>>> item_export_backup")

                    showExportBackUpDialog(Bundle(), this, null)
                }
                R.id.item_restore_backup -> {
                    Utility.d(TAG, ">>>>>> item_import_backup")

                    showImportBackUpDialog(Bundle(), this, null)
                }
                R.id.item_more_apps -> {
                    Utility.d(TAG, ">>>>>> item_more_apps")

                    // The store app URI is tried first; if no activity handles it,
                    // ActivityNotFoundException is caught and the same page opens as a web URL.
                    val uri = Uri.parse("market://developer?id=Tech+Innovatives")
                    val goMarket = Intent(Intent.ACTION_VIEW, uri)
                    // NO_HISTORY keeps the store page off the back stack, and NEW_DOCUMENT with
                    // MULTIPLE_TASK open it as a separate task.
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    try {
                        startActivity(goMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/developer?id=Tech+Innovatives")))
                    }
                }
                R.id.item_update_app -> {
                    Utility.d(TAG, ">>>>>> item_update_app")

                    // Same store-then-web fallback as above, this time pointing at this app's own
                    // listing.
                    val uri = Uri.parse("market://details?id=com.meltarel.milkrecordkeepingapp")
                    val goMarket = Intent(Intent.ACTION_VIEW, uri)
                    goMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
                    try {
                        startActivity(goMarket)
                    } catch (e: ActivityNotFoundException) {
                        startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id=com.meltarel.milkrecordkeepingapp")))
                    }
                }
                R.id.item_share -> {

                    Utility.d(TAG, ">>>>>> item_share")
                    shareAppLink(Constants.APP_LINK)
                }
                R.id.item_settings -> {

                    Utility.d(TAG, ">>>>>> item_settings")
                    mNavController.navigate(R.id.settingsFragment)
                }
                R.id.item_sign_out -> {
                    Utility.d(TAG, ">>>>>> item_sign_out")
                    logOut()
                }
            }

            // Returning false leaves the tapped item unhighlighted in the drawer.
            mDrawerLayout.closeDrawer(GravityCompat.START)
            return@OnNavigationItemSelectedListener false
        })

    }

    override fun onBackPressed() {
        // A null previous entry means the current destination is the start of the graph, so a
        // normal back press would close the activity; the exit dialog is shown instead.
        if (mNavController.previousBackStackEntry == null) {
            showExitDialog()
        } else {
            super.onBackPressed()
        }
    }

    fun GDPRConsents() {}

    fun testOperations() {}
}
