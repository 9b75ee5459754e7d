package com.example.ad_lib.sdk.bean

/** One ad type: the network that serves it and its ad unit. */
class AdConfigBean(val type: String, val business: String, val adPosition: String, val extra: String)
