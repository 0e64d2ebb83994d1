/*
 * Gives Robolectric tests a device to run the app on. setUp prepares permissions, Bluetooth,
 * location, the StandInDevice list and a bound BleService. run advances the main looper's clock
 * task by task, waiting after each for the BLE library's and RxJava's own threads to go quiet.
 * Tests must call setUp before starting an activity, and must use run rather than idling the
 * looper directly, or work posted from those threads may arrive after the assertions.
 */
package com.velvabex.app.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.velvabex.app.fitness.service.BleService;

import java.time.Duration;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the phone for the app under Robolectric: the manifest's permissions granted as a person
 * tapping Allow would, Bluetooth LE present and on, location on, the stand-in devices on the air,
 * and bindService reaching a BleService that the host created.
 */
public class Phone {

    /** The threads of the BLE library and of RxJava's schedulers. */
    private static final Pattern LIBRARY_THREADS = Pattern.compile("RxBleThread-\\d+|pool-\\d+-thread-\\d+|Rx\\w+-\\d+");

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void setUp() throws Exception {
        Application app = app();
        // Granting exactly what the manifest requests keeps the grants in step with it.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setLocationEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        StandInDevice.reset();
        // One service is created up front and its binder registered, so every bindService for
        // BleService reaches that same instance.
        BleService service = Robolectric.setupService(BleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class),
                service.onBind(new Intent(app, BleService.class)));
    }

    /** The launcher activity, as the manifest names it. */
    public static Intent launchIntent() {
        return app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
    }

    /**
     * Lets the main looper run for the given time, task by task, and after each the BLE library's
     * threads finish what it started.
     */
    public static void run(long millis) {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // The end is fixed before any task runs, so tasks that post further tasks can't push it
        // out.
        long end = SystemClock.uptimeMillis() + millis;
        settle();
        // Steps to each due task instead of idling the whole span at once, so background threads
        // can react between tasks; a zero next time means the queue is empty and ends the loop.
        for (long next; (next = main.getNextScheduledTaskTime().toMillis()) != 0 && next <= end; ) {
            // The max guards against a task that is already overdue.
            main.idleFor(Duration.ofMillis(Math.max(0, next - SystemClock.uptimeMillis())));
            settle();
        }
        // The remaining time is idled so the clock always ends at exactly the start plus millis.
        main.idleFor(Duration.ofMillis(end - SystemClock.uptimeMillis()));
        settle();
    }

    /** Waits until nothing is due on the main looper and the library's threads are parked, thrice in a row. */
    private static void settle() {
        // A 5 s wall-clock limit turns a thread that never parks into a failure instead of a hung
        // test.
        long deadline = System.nanoTime() + 5_000_000_000L;
        for (int quiet = 0; quiet < 3; ) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                Thread.State state = thread.getState();
                // Only RUNNABLE or BLOCKED threads with library names count as busy; waiting or
                // sleeping ones are parked.
                busy |= LIBRARY_THREADS.matcher(thread.getName()).matches()
                        && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED);
            }
            // Three quiet passes in a row, 1 ms apart, are required because a thread may post to
            // the looper and then park, and the idle at the top of the next pass runs that post.
            quiet = busy ? 0 : quiet + 1;
            if (System.nanoTime() > deadline) {
                throw new AssertionError("the BLE library's threads never settled");
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
