// Stand-in for IronSource LevelPlay's AdInfo (ad service, not rebuilt): describes the ad an event is about.
package com.ironsource.mediationsdk.adunit.adapter.utility;

/**
 * There are no getters here, unlike the real AdInfo, which exposes ad network and revenue details.
 */
public class AdInfo {
    private final String adUnit;

    public AdInfo(String adUnit) {
        this.adUnit = adUnit;
    }

    @Override
    public String toString() {
        return "AdInfo{adUnit=" + adUnit + "}";
    }
}
