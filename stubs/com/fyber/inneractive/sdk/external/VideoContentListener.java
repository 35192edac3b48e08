// Stand-in for the Fyber Marketplace SDK interface of this name: video playback events of a full-screen ad.
package com.fyber.inneractive.sdk.external;

public interface VideoContentListener {
    void onProgress(int totalDurationInMsec, int positionInMsec);

    void onCompleted();

    void onPlayerError();
}
