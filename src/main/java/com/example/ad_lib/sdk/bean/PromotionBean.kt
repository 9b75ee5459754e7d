package com.example.ad_lib.sdk.bean

/** The weight the ad strategy gives the custom ad of one package. */
class PromotionBean(val packName: String, val weight: Double)
