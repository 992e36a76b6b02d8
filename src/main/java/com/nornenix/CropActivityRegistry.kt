package com.nornenix

/**
 * Holds the crop helper that NPTempActivity hosts: a caller registers its CropActivityBase here,
 * then starts NPTempActivity.
 */
class CropActivityRegistry {
    var cropActivity: CropActivityBase? = null

    companion object {
        /**
         * One registry per process. getInstance always returns this same object, so what one
         * screen registers another reads.
         */
        private val registry = CropActivityRegistry()

        fun getInstance(): CropActivityRegistry = registry
    }
}
