/*
 * Base for the screen tests. Before each test it clears singletons and flags the app keeps in
 * statics, sends RxJava's computation work to the main looper and prepares Phone; after each test
 * it finishes all activities and resets RxJava's plugins. The helpers start activities through
 * Robolectric, follow the intents they fire, click and then let the clock run briefly, and read
 * views, the saved address and the frames the trainer received.
 */
package com.velvabex.app.fitness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.velvabex.app.fitness.protocol.ControlCommand;
import com.velvabex.app.fitness.ui.MainActivity;
import com.velvabex.app.fitness.ui.WelcomeActivity;
import com.velvabex.app.fitness.util.AppManager;
import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.PreferenceHelper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as the phone would (see Phone) with the stand-in devices in range, and
 * clears what the app keeps in statics between tests. RxJava's computation scheduler (the scan's
 * 5 s timer) runs on the main looper, so Robolectric's clock drives it.
 */
public abstract class AppTest {

    /**
     * Looked up by address only after Phone.setUp has reset the device list; tests change its
     * fields before connecting to shape the status it reports.
     */
    protected StandInDevice trainer;
    /** The controller of the activity that follow started last. */
    protected ActivityController<? extends Activity> started;

    @Before
    public void startPhone() throws Exception {
        // Nulling these fields by reflection means no preference helper, command state or EventBus
        // subscriber from the previous test stays reachable through them; the field names must
        // match those classes exactly.
        clearStatic(PreferenceHelper.class, "instance");
        clearStatic(ControlCommand.class, "instance");
        clearStatic(EventBus.class, "defaultInstance");
        MainActivity.needReconnect = false;
        MainActivity.isConnectedOnce = false;
        // Returning the main-thread scheduler for every computation scheduler puts RxJava timers
        // on the main looper, where Phone.run can advance them.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> AndroidSchedulers.mainThread());
        Phone.setUp();
        trainer = StandInDevice.find("C0:00:00:00:00:01");
    }

    @After
    public void stopPhone() {
        AppManager.finishAllActivities();
        // Undoes the scheduler handler so that it can't carry over into tests that don't extend
        // this class.
        RxJavaPlugins.reset();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    protected WelcomeActivity startApp() {
        // setup drives create, start and resume; the 500 ms run lets whatever the welcome screen
        // schedules at start go through before a test clicks.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, Phone.launchIntent()).setup().get();
        Phone.run(500);
        return welcome;
    }

    /** Starts the activity that the given one asked for last. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        // Failing with the intent that did start, or null, makes a wrong navigation readable in
        // the test output.
        if (next == null || !next.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + next);
        }
        // Kept in started so a test can later pause this activity or hand it a new intent through
        // its controller.
        started = Robolectric.buildActivity(type, next).setup();
        return type.cast(started.get());
    }

    /** Welcome's open button: the main screen with the device dialog and its scan. */
    protected MainActivity openMain() {
        WelcomeActivity welcome = startApp();
        click(welcome, R.id.iv_open);
        return follow(welcome, MainActivity.class);
    }

    /** Open, the 1 s delay, the 5 s scan, the link to the strongest trainer and its status. */
    protected MainActivity connectedMain() {
        MainActivity main = openMain();
        // The 2 s beyond the delay and the scan leave time for linking and the trainer's first
        // status reply.
        Phone.run(8000);
        return main;
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // The 100 ms run lets the handlers and BLE writes that the click started finish before the
        // test reads the screen or the trainer.
        Phone.run(100);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static boolean selected(Activity activity, int id) {
        return activity.findViewById(id).isSelected();
    }

    protected static boolean visible(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static RecyclerView carousel(Activity activity) {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The rows of the device dialog's list, as "name address", sorted. */
    protected static List<String> listed(Dialog dialog) {
        RecyclerView list = dialog.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.tv_deviceName)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_address)).getText());
        }
        // Natural ordering makes the result independent of the order in which scan results
        // arrived.
        rows.sort(null);
        return rows;
    }

    protected static String hex(byte[] frame) {
        return ByteUtils.bytesToHex(frame);
    }

    /** The last frame the trainer got, as hex. */
    protected String lastFrame() {
        // Assumes the trainer has received at least one frame; an empty list throws.
        return hex(trainer.received.get(trainer.received.size() - 1));
    }

    protected static String savedAddress() {
        // The second argument is what comes back when nothing is stored, which the shutdown test
        // compares against.
        return PreferenceHelper.getInstance().getString("keyCurrentConnectAddress", "");
    }
}
