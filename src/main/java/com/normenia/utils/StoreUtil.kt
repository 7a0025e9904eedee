package com.normenia.utils

object StoreUtil {
    private val australianStates = setOf("NSW", "VIC", "QLD", "WA", "SA", "TAS", "ACT", "NT")

    /**
     * The name of the business number where the store is: "ABN" in an Australian state or
     * territory, "NZBN" elsewhere.
     */
    fun getBnTitle(state: String?): String =
        if (state?.trim()?.uppercase() in australianStates) "ABN" else "NZBN"
}
