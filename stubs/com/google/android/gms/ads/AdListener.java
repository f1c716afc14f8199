// Stand-in for the ad SDK's AdListener, which is not rebuilt here: only the close event that the app handles.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
