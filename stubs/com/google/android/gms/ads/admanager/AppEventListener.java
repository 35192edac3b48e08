// Stand-in for the Google Mobile Ads SDK interface of this name: receives app events sent by an ad.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
