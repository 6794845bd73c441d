/*
 * Holds global mutable switches for debug, test, ad loading and logging behaviour.
 */
package com.meltarel.milkrecordkeepingapp.util

class Env {

    companion object {
        // For debug mode
        var DEBUG_MODE = true
        var DO_NOT_LOAD_ADS = false
        var TEST_OPERATION = true
        var SHOW_LOGS = true
    }
}
