package com.example.ad_lib.sdk.enums

/** Which owned-purchase query a list of purchases came from. */
enum class ProductType {
    INAPP,
    SUBS,
    /**
     * Both INAPP and SUBS purchases in one list.
     */
    COMBINED
}
