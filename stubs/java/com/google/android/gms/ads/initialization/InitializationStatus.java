// Stand-in for the Google Mobile Ads SDK interface InitializationStatus: the state after
// initialization (no adapters here).
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
