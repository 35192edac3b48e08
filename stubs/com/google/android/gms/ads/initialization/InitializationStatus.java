// Stand-in for the Google Mobile Ads SDK interface of this name: the status passed when initialization completes.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
