package com.meltarel.milkrecordkeepingapp.fragments.ui.login

/**
 * User details shown to a signed-in user.
 */
data class LoggedInUserView(
    val displayName: String
)
