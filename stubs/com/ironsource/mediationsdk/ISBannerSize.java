// Stand-in for IronSource LevelPlay's ISBannerSize (ad service, not rebuilt): the size a banner is created with.
package com.ironsource.mediationsdk;

/**
 * Only BANNER exists here; the real class also offers LARGE, RECTANGLE and SMART.
 */
public class ISBannerSize {
    public static final ISBannerSize BANNER = new ISBannerSize("BANNER");

    private final String description;

    private ISBannerSize(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description;
    }
}
