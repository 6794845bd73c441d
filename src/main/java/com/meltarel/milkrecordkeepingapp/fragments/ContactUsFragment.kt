/*
 * Shows a contact screen whose two buttons hand the work to the hosting BaseActivity. One composes
 * an email to the address and subject kept in string resources; the other dials the phone number
 * resource. Each time the screen resumes, it also sets the activity's title and shows the back
 * button.
 */
package com.meltarel.milkrecordkeepingapp.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.activities.BaseActivity
import com.meltarel.milkrecordkeepingapp.util.Utility

/**
 * Contact screen: one button writes an email, the other dials the phone number.
 */
class ContactUsFragment : Fragment() {

    private val TAG = ContactUsFragment::class.java.simpleName

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_contact_us, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The host activity must be a BaseActivity; with any other host, the cast throws on click.
        view.findViewById<Button>(R.id.btn_email_us).setOnClickListener {
            Utility.d(TAG, ">>>>>>> btn_email_us")
            (activity as BaseActivity).composeEmail(
                arrayOf(getString(R.string.contact_email)),
                getString(R.string.contact_email_subject)
            )
        }

        view.findViewById<Button>(R.id.btn_call_us).setOnClickListener {
            Utility.d(TAG, ">>>>>>> btn_call_us")
            (activity as BaseActivity).dialPhoneNumber(getString(R.string.contact_phone_no))
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as BaseActivity).updateTitle(R.string.title_contact_us)
        (activity as BaseActivity).showBackButton()
    }
}
