// Stand-in for the AdMob SDK's MediaContent (ad service, not rebuilt): the media of a native ad. The stand-in
// plays no video, so it never has video content.
package com.google.android.gms.ads;

public final class MediaContent {
    private final VideoController videoController = new VideoController();

    public MediaContent() {
    }

    public VideoController getVideoController() {
        return videoController;
    }

    public boolean hasVideoContent() {
        return false;
    }
}
