// Stand-in under the ProGuard name com.b.a.ad: the client of the BLE library stand-in. There is no
// radio: it scans, and hands out devices, from the stand-in devices in com.b.a.StandInDevice.
package com.b.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.b.a.c.c;
import com.b.a.c.e;
import com.b.a.c.f;

import io.reactivex.Observable;

public final class ad {

    private ad() {
    }

    /** Creates a client. */
    public static ad a(Context context) {
        return new ad();
    }

    /** Sets the log level; the stand-in logs nothing. */
    public static void a(int level) {
    }

    /** The device with this MAC address, or null when no stand-in device has it. */
    public ah a(String macAddress) {
        StandInDevice device = StandInDevice.find(macAddress);
        return device == null ? null : device.handle;
    }

    /**
     * Scans: while subscribed, every SCAN_INTERVAL_MS one result for each device in range, on the
     * main looper. Settings and filters are taken but change nothing.
     */
    public Observable<e> a(f settings, c... filters) {
        return Observable.<e>create(emitter -> {
            final Handler handler = new Handler(Looper.getMainLooper());
            final Runnable round = new Runnable() {
                @Override
                public void run() {
                    if (emitter.isDisposed()) {
                        return;
                    }
                    for (StandInDevice device : StandInDevice.devices) {
                        if (device.inRange) {
                            emitter.onNext(device.scanResult());
                        }
                    }
                    handler.postDelayed(this, StandInDevice.SCAN_INTERVAL_MS);
                }
            };
            emitter.setCancellable(() -> handler.removeCallbacks(round));
            handler.postDelayed(round, StandInDevice.SCAN_INTERVAL_MS);
        });
    }
}
