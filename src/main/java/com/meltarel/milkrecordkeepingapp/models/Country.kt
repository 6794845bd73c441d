package com.meltarel.milkrecordkeepingapp.models

/**
 * A country of the login screen's code spinner, e.g. name "Pakistan" and dial code "+92".
 */
class Country(var name: String, var dialCode: String)
