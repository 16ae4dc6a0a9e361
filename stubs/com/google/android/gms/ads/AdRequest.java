// Stand-in for the ad network's SDK: a request carries nothing, and every request is filled.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    /** Tells the listener that the ad has loaded, on the main thread, as the network answers later. */
    void fill(final Receiver receiver) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                receiver.loaded();
            }
        });
    }

    interface Receiver {
        void loaded();
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
