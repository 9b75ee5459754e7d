// Stand-in for IronSource LevelPlay's InitializationListener (ad service, not rebuilt): told when IronSource.init has started the SDK.
package com.ironsource.mediationsdk.sdk;

public interface InitializationListener {
    void onInitializationComplete();
}
