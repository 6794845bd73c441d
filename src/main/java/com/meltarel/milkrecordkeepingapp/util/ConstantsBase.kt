package com.meltarel.milkrecordkeepingapp.util

class ConstantsBase {

    companion object {
        /**
         * Timestamp part of a backup file name, e.g. "2024-03-05_14-30-00". It holds no character
         * a file name can't take.
         */
        const val DATE_FORMAT_EXPORT = "yyyy-MM-dd_HH-mm-ss"
    }
}
