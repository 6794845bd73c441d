/*
 * Runs the sign-in screen, which skips straight to the main screen when a user is already stored
 * and otherwise collects a name, a phone number with a country dial code, and a city or village.
 * The continue handler checks the required fields and builds a User. It then looks up the
 * Firestore users collection by the full phone number and either overwrites the matching document
 * or adds a new one. After a successful write it records the document id on the user, saves the
 * user again through Utility and navigates to the main fragment. The view fields and the country
 * list are filled by initViews, and the listeners and validation read them.
 */
package com.meltarel.milkrecordkeepingapp.fragments.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.adapters.CountrySpinnerAdapter
import com.meltarel.milkrecordkeepingapp.models.Country
import com.meltarel.milkrecordkeepingapp.models.User
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility

@Suppress("UNREACHABLE_CODE")
class LoginFragment : Fragment() {


    private var phoneNumber: String? = null
    /**
     * These lateinit views are assigned only in initViews, so reading them before that call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var continueButton: Button
    lateinit var etNameView: EditText
    lateinit var etPhoneNoView: EditText
    lateinit var loadingProgressBar: ProgressBar
    private var loginViewModel: LoginViewModel? = null
    /**
     * The spinner's adapter is backed by this list, so a spinner position indexes the same Country
     * here when the phone number is built.
     */
    private lateinit var countryArrayList: ArrayList<Country>
    private lateinit var countryCodesAdapter: CountrySpinnerAdapter

    private var baseActivity: BaseActivity? =null
    private val TAG = LoginFragment::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The cast throws ClassCastException if the host activity is not a BaseActivity.
        baseActivity = (activity as BaseActivity)

        // When getInstance() returns null the safe call yields null, and the !! then throws
        // NullPointerException.
        if (Utility.getInstance()?.isUserLoggedIn()!!) {
            // The start screen is created while MainActivity is still setting its content view,
            // before mNavController is assigned, so the fragment's own controller is used.
            findNavController().navigate(R.id.action_loginFragment_to_mainFragment)
        } else {

            // initViews has to run before setClickListeners, because the listeners and
            // validateInputs read the lateinit views. The logged-in branch skips all three calls.
            initViews()
            initDataMembers()
            setClickListeners()
        }
    }

    override fun onResume() {
        super.onResume()

        Utility.d(TAG, ">>>>> onResume")
        // The toolbar is set up on every resume, so it is restored after returning from the help
        // screen.
        baseActivity?.showToolbar()
        baseActivity?.hideBackButton()
        baseActivity?.hideMenuButton()
    }


    fun initDataMembers() {

    }

    fun initViews() {
        etNameView = requireView().findViewById(R.id.et_name)
        etPhoneNoView = requireView().findViewById(R.id.et_phone_no)
        continueButton = requireView().findViewById(R.id.btn_continue)
        loadingProgressBar = requireView().findViewById(R.id.pb_loading)

        countryArrayList = Constants.countryCodesArrayList
        countryCodesAdapter = CountrySpinnerAdapter(requireContext(), R.layout.spinner_item, countryArrayList)
        requireView().findViewById<Spinner>(R.id.sp_country_codes).apply {
            adapter = countryCodesAdapter
        }
    }

    fun setClickListeners() {

        // The chain is: validate, build the user, save it locally, query by phone, then update or
        // add, and finally save again and navigate on success.
        continueButton.setOnClickListener { view ->

            Utility.d(TAG, ">>>>>>>>>> btn_continue")
            if (validateInputs()) {

                val user = getUserObj()
                // This first save happens before any network call and has no id yet. The user is
                // saved again once Firestore supplies a document id.
                Utility.getInstance()?.saveUser(user)
                Utility.hideSoftKeyboard(requireContext(), view)
                showProgressBar()

                Utility.d(TAG, ">>>>> checkingUser")
                // limit(1) means only the first matching document is ever used, even if several
                // share the phone number.
                Utility.fireStoreUsersCollectionRef
                    .whereEqualTo("phoneNo", user.phoneNo)
                    .limit(1)
                    .get().addOnSuccessListener { querySnapshot ->

                        if (querySnapshot.documents.size > 0) {

                            // Existing user with this phone number: overwrite the stored document
                            val userId = querySnapshot.documents.first().id
                            Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.document.set ")
                            // set() replaces the existing document's fields with the freshly
                            // entered name, phone and city or village.
                            Utility.fireStoreUsersCollectionRef
                                .document(userId)
                                .set(user)
                                .addOnSuccessListener {
                                    Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.document.set -> success: ")
                                    // The existing document's id is adopted so that the local copy
                                    // refers to the same Firestore record.
                                    user.id = userId

                                    hideProgressBar()
                                    Utility.getInstance()?.saveUser(user)
                                    // This uses the activity's controller, unlike the logged-in
                                    // redirect, which uses the fragment's own controller.
                                    baseActivity?.mNavController?.navigate(R.id.action_loginFragment_to_mainFragment)
                                }.addOnFailureListener{
                                    Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.document.set -> failure : ${it.message}")
                                    it.printStackTrace()
                                    // On failure the progress bar is hidden and the user stays on
                                    // this screen, while the earlier local save remains in place.
                                    hideProgressBar()
                                }


                        } else {

                            Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.add ")
                            // add() creates a new document with a generated id, which is then
                            // copied onto the user before the second local save.
                            Utility.fireStoreUsersCollectionRef
                                .add(user)
                                .addOnSuccessListener { documentReference ->

                                    Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.add -> success: id = ${documentReference.id}")
                                    user.id = documentReference.id
                                    hideProgressBar()
                                    Utility.getInstance()?.saveUser(user)
                                    baseActivity?.mNavController?.navigate(R.id.action_loginFragment_to_mainFragment)
                                }.addOnFailureListener{
                                    Utility.d(TAG, ">>>>>>> fireStoreUsersCollectionRef.add -> failure : ${it.message}")
                                    it.printStackTrace()
                                    hideProgressBar()
                            }
                        }
                    }.addOnFailureListener {
                        // A failed lookup only hides the progress bar, so neither write is
                        // attempted and no message is shown.
                        hideProgressBar()
                    }

            }
        }

        val btnHelp = requireView().findViewById<Button>(R.id.btn_help)

        btnHelp.setOnClickListener {
            Utility.d(TAG, ">>>>>>>> btn_help")
            baseActivity?.mNavController?.navigate(R.id.contactUsFragment)
        }

    }

    /**
     * Joins the selected dial code with the typed number after removing a single leading zero. For
     * example, a dial code of +91 and an input of 09876543210 give +919876543210, while an input
     * of 009876 becomes +9109876.
     */
    fun getPhoneNoWithCountryCode(): String {
        val selectedPosition: Int = requireView().findViewById<Spinner>(R.id.sp_country_codes).selectedItemPosition
        return "${countryArrayList[selectedPosition].dialCode}${requireView().findViewById<EditText>(R.id.et_phone_no).text.toString().removePrefix("0")}"
    }

    /**
     * Only the first empty field gets the error mark and focus, checking name before phone. The
     * check uses isEmpty without trimming, so whitespace-only input passes, and city or village is
     * not checked.
     */
    fun validateInputs(): Boolean {

        var errView: EditText? = null
        val requiredFieldMsg = getString(R.string.msg_please_fill_required_fields)
        val msgRequired = getString(R.string.msg_required)

        var valid = true

        if (etNameView.text.isEmpty()) {
            errView = etNameView
            valid = false
        } else if (etPhoneNoView.text.isEmpty()) {
            errView = etPhoneNoView
            valid = false
        }

        if (errView != null) {
            errView.error = msgRequired
            errView.requestFocus()
            Utility.showToastShort(requireContext(), requiredFieldMsg)
        }


        return valid
    }

    fun getUserObj():User {
        val user = User()

        // The name and city are trimmed, but the phone number comes from
        // getPhoneNoWithCountryCode, which only strips one leading zero.
        user.name = etNameView.text.toString().trim()
        user.phoneNo = getPhoneNoWithCountryCode()
        user.cityOrVillage =
            requireView().findViewById<EditText>(R.id.et_city_or_village).text.trim().toString()

        return user
    }

    private fun updateUiWithUser(model: LoggedInUserView) {
        val welcome = getString(R.string.welcome)
        val displayName = model.displayName
        context?.applicationContext?.let {
            Toast.makeText(
                it,
                "$welcome$displayName",
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun showLoginFailed(@StringRes errorString: Int) {
        context?.applicationContext?.let {
            Toast.makeText(
                it,
                errorString,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * The progress bar is shown before the Firestore lookup and hidden in every success and
     * failure callback of the lookup and the writes.
     */
    fun showProgressBar() {
        loadingProgressBar.visibility = View.VISIBLE
    }

    fun hideProgressBar() {
        loadingProgressBar.visibility = View.GONE
    }
}
