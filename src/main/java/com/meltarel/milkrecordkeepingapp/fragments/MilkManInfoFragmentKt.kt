package com.meltarel.milkrecordkeepingapp.fragments

/**
 * These constants are file-private, so they don't clash with identically named constants elsewhere
 * in this package.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"
