package com.meltarel.milkrecordkeepingapp.fragments.ui.login

import androidx.lifecycle.ViewModel

/**
 * View model of the login screen. Sign-in itself runs in LoginFragment.
 */
class LoginViewModel : ViewModel()
