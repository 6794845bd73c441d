package com.meltarel.milkrecordkeepingapp.listeners

/**
 * Lets a list's adapter report row taps and list state back to the fragment that shows it.
 */
interface OnListFragmentInteractionListener<T> {

    fun onListFragmentInteraction(item: T)

    fun onListFragmentInteraction(listItemIndex: Int, item: T)

    fun loadNextPage()

    fun listIsEmpty()

    fun showMilkDetail(position: Int, item: T)

    fun showPaymentDetail(position: Int, item: T)
}
