/*
 * A splash ad unit id; RemoteConfig reads a list of these from its strategy.
 */
package com.example.ad_lib.sdk.bean

class SplashIdBean(val splashId: String)
