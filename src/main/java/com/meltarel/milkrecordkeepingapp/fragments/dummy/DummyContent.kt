package com.meltarel.milkrecordkeepingapp.fragments.dummy

/**
 * Placeholder content handed to the give cash dialog.
 */
object DummyContent {

    data class DummyItem(val id: String, val content: String, val details: String)
}
