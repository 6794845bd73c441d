/*
 * Exercises the login screen end to end: it fills the name, country code, phone and city fields,
 * taps continue, and checks the saved user, the Firestore users collection and the navigation.
 * userDocuments queries that collection with one equality filter per field pair. One test replaces
 * Query.get through a Robolectric shadow so that the lookup fails, then checks the progress
 * spinner ends without leaving login. Another signs in twice with one phone number and checks that
 * a single document is rewritten.
 */
package com.meltarel.milkrecordkeepingapp

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.firestore.Query
import com.google.firebase.firestore.QuerySnapshot
import com.meltarel.milkrecordkeepingapp.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast

/** The Firestore stand-in lives as long as the process, so each test signs in with its own number. */
class LoginTest : AppTestBase() {
    /** The users lookup fails, as it does without a network. */
    @Implements(Query::class)
    class FailingQuery {
        /**
         * While the shadow is active, Robolectric runs this in place of Query.get, so every lookup
         * completes at once with the exception.
         */
        @Implementation
        fun get(): Task<QuerySnapshot> = Tasks.forException(IllegalStateException("offline"))
    }

    /**
     * Folds the pairs into chained whereEqualTo filters, starting from the whole users collection,
     * and returns the matching document ids; reading result assumes the task has already
     * completed.
     */
    private fun userDocuments(vararg fields: Pair<String, String>) =
        fields.fold(Utility.fireStoreUsersCollectionRef as com.google.firebase.firestore.Query) { query, (field, value) ->
            query.whereEqualTo(field, value)
        }.get().result.documents.map { it.id }

    @Test
    fun continueSavesTheUserAndAddsTheirDocumentThenShowsMain() {
        startApp()
        // The saved name is "Bilal" and the saved city "Multan", so surrounding spaces are
        // expected to be trimmed.
        type(R.id.et_name, " Bilal ")
        // Position 1 gives the +91 prefix, and the typed leading 0 is dropped: 03115550101 is
        // saved as +913115550101.
        view<Spinner>(R.id.sp_country_codes).setSelection(1)
        type(R.id.et_phone_no, "03115550101")
        type(R.id.et_city_or_village, "Multan ")
        click(R.id.btn_continue)
        waitUntil("main screen") { destination() == R.id.mainFragment }

        val user = Utility.getInstance()!!.getUser()
        assertEquals(listOf("Bilal", "+913115550101", "Multan"), listOf(user.name, user.phoneNo, user.cityOrVillage))
        assertEquals(1, userDocuments("phoneNo" to "+913115550101", "name" to "Bilal", "cityOrVillage" to "Multan").size)
    }

    @Test
    fun emptyNameOrPhoneMarksTheFieldAndSavesNothing() {
        startApp()
        type(R.id.et_phone_no, "3115550102")
        click(R.id.btn_continue)
        // The name is checked while the phone is filled; the next step swaps the two, so each
        // field's own error is seen.
        assertEquals("Required", view<EditText>(R.id.et_name).error?.toString())
        assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast())

        type(R.id.et_name, "Bilal")
        type(R.id.et_phone_no, "")
        ShadowToast.reset()
        click(R.id.btn_continue)
        assertEquals("Required", view<EditText>(R.id.et_phone_no).error?.toString())
        assertEquals("Please fill the required fields", ShadowToast.getTextOfLatestToast())

        idle()
        assertEquals(R.id.loginFragment, destination())
        assertFalse(Utility.getInstance()!!.isUserLoggedIn())
        // With the spinner at its default position the prefix is +92, so this is the number typed
        // above, and no document may exist for it.
        assertTrue(userDocuments("phoneNo" to "+923115550102").isEmpty())
    }

    @Test
    @Config(shadows = [FailingQuery::class])
    fun aFailedLookupEndsTheProgressAndStaysOnLogin() {
        startApp()
        type(R.id.et_name, "Bilal")
        type(R.id.et_phone_no, "3115550104")
        click(R.id.btn_continue)
        // Waits only for the spinner to be gone; the screen staying on login shows the failure did
        // not navigate.
        awaitEquals(View.GONE) { view<View>(R.id.pb_loading).visibility }
        assertEquals(R.id.loginFragment, destination())
    }

    @Test
    fun signingInAgainWithTheSamePhoneOverwritesTheOneDocument() {
        signIn("Bilal", "3115550103")
        val first = userDocuments("phoneNo" to "+923115550103")
        assertEquals(1, first.size)

        // btn_test signs out and returns to login for the second sign-in.
        click(R.id.btn_test)
        type(R.id.et_name, "Bilal Ahmed")
        type(R.id.et_phone_no, "3115550103")
        click(R.id.btn_continue)
        waitUntil("main screen") { destination() == R.id.mainFragment }

        // The same single id comes back before and after, and it now matches the new name, so the
        // second sign-in rewrote that document instead of adding one.
        assertEquals(first, userDocuments("phoneNo" to "+923115550103"))
        assertEquals(first, userDocuments("phoneNo" to "+923115550103", "name" to "Bilal Ahmed"))
        assertEquals("Bilal Ahmed", Utility.getInstance()!!.getUser().name)
    }
}
