/*
 * ThinkingData settings, held in SDKConfig's nullable thConfig.
 */
package com.example.ad_lib.sdk.bean

class ThinkingConfig(val app_id: String, val server_url: String)
