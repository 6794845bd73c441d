/*
 * Shows a date picker that may start on a date given in a Bundle, then hands the chosen date to a
 * ResponseListener. The init block sets mCalendar, onCreateDialog reads the dialog's start values
 * from it, and onDateSet builds a new Date and calls onSuccess.
 */
package com.meltarel.milkrecordkeepingapp.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker

import androidx.fragment.app.DialogFragment

import com.meltarel.milkrecordkeepingapp.listeners.ResponseListener
import com.meltarel.milkrecordkeepingapp.util.Constants
import com.meltarel.milkrecordkeepingapp.util.Utility

import java.util.Calendar
import java.util.Date

class DatePickerDialogFragment(b: Bundle = Bundle(),
	var response : ResponseListener<Date>? = null

) : DialogFragment(), DatePickerDialog.OnDateSetListener{

	private val TAG = DatePickerDialogFragment::class.java.simpleName

	/**
	 * Starts at the current moment; the init block may overwrite it before onCreateDialog reads
	 * it.
	 */
	var mCalendar : Calendar = Calendar.getInstance()

    init{
		// Without KEY_DATE the calendar keeps the current date. A picker the fragment manager
		// recreates gets neither bundle nor listener; its dialog restores the date it showed.
		if(b.containsKey(Constants.KEY_DATE)){
			val date : Date = b.getSerializable(Constants.KEY_DATE) as Date
			mCalendar.time = date
		}
	}

	override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
		val year  = mCalendar[Calendar.YEAR]
		val month = mCalendar[Calendar.MONTH]
		val day = mCalendar[Calendar.DAY_OF_MONTH]
		return DatePickerDialog(requireContext(), this, year, month, day)
	}

	override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
		Utility.d(TAG ,">>>>>>> day-month-year: $day-$month-$year")
		// A fresh calendar keeps the current time of day, so the Date holds the picked date with
		// today's hours. Month is zero-based, as in Calendar.
		val calendar = Calendar.getInstance()
		calendar[Calendar.DAY_OF_MONTH] = day
		calendar[Calendar.MONTH] = month
		calendar[Calendar.YEAR] = year
		val time = calendar.time
        // With no listener, the chosen date is dropped.
        response?.onSuccess(time)
	}

}
