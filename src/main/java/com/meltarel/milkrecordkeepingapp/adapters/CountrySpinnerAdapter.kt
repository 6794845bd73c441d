/*
 * Shows a list of Country items in a spinner and renders the selected view and each drop-down row
 * the same way. Each row reuses the recycled view when one is given, or else inflates
 * spinner_item. It then sets the row's text to the dial code in parentheses followed by the
 * country name.
 */
package com.meltarel.milkrecordkeepingapp.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.meltarel.milkrecordkeepingapp.R
import com.meltarel.milkrecordkeepingapp.models.Country

class CountrySpinnerAdapter(context: Context, resource: Int, objects: MutableList<Country>) :
    ArrayAdapter<Country>(context, resource, objects) {

    lateinit var mCountryCodes: MutableList<Country>
    lateinit var mContext: Context

    init {
        mContext = context
        mCountryCodes = objects
    }

    /**
     * The root of spinner_item must be a TextView, or the cast below throws. For dialCode "+1" and
     * name "Canada", the row reads "(+1) Canada".
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val country = mCountryCodes[position]
        var retView: View = convertView ?: LayoutInflater.from(mContext).inflate(
            R.layout.spinner_item,
            parent,
            false
        )
        retView = retView as TextView
        retView.text = "(" + country.dialCode + ") " + country.name
        return retView
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {

        val country = mCountryCodes[position]
        var retView: View = convertView ?: LayoutInflater.from(mContext).inflate(
            R.layout.spinner_item,
            parent,
            false
        )
        retView = retView as TextView
        retView.text = "(" + country.dialCode + ") " + country.name
        return retView
    }
}
