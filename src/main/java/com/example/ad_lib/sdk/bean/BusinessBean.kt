package com.example.ad_lib.sdk.bean

/** An ad network and the app key it starts with. */
class BusinessBean(val name: String, val appKey: String)
