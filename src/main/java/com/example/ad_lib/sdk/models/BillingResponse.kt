package com.example.ad_lib.sdk.models

import com.example.ad_lib.sdk.enums.ErrorType

/** A failed billing step: its type, the Play Billing response code and the debug message. */
data class BillingResponse(
    val errorType: ErrorType,
    val responseCode: Int,
    val debugMessage: String
)
