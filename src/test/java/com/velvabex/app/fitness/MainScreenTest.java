/*
 * Drives MainActivity end to end on top of AppTest: a StandInDevice answers over Bluetooth, taps
 * and drags go through real touch dispatch, and Phone.run advances time. Results are read from
 * three places: the views, the trainer's fields, and the raw frames it received. Status replies
 * can also be posted straight onto EventBus, bypassing the device. Order matters: connectedMain
 * must finish before status-driven views are read, and after a click the test must let Phone.run
 * complete the write before checking the trainer.
 */
package com.velvabex.app.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvabex.app.fitness.adapter.FunctionAdapter;
import com.velvabex.app.fitness.event.BleEvent;
import com.velvabex.app.fitness.protocol.CommandResponse;
import com.velvabex.app.fitness.ui.MainActivity;
import com.velvabex.app.fitness.ui.WelcomeActivity;
import com.velvabex.app.fitness.util.BitmapUtils;
import com.velvabex.app.fitness.view.BubbleSeekBar.TextThumbSeekBar;
import com.velvabex.app.fitness.view.circleprogress.ArcProgress;
import com.velvabex.app.fitness.view.recyclelayoutmanager.ViewPagerLayoutManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTest {

    /**
     * The hex of buildSyncCommand's frame, which must be the first frame after every link;
     * syncCount counts how often it was sent.
     */
    private static final String SYNC = "4402b101b454";

    private static int strength(MainActivity main) {
        return ((TextThumbSeekBar) main.findViewById(R.id.textThumbSeekBar)).getProgress();
    }

    /**
     * The position the carousel has scrolled to, which tests check next to the selected mode
     * because the two are kept apart in the code.
     */
    private static int modeShown(MainActivity main) {
        return ((ViewPagerLayoutManager) carousel(main).getLayoutManager()).getCurrentPosition();
    }

    /**
     * Index of the first item whose bean is selected, or -1 when none is; it reads the adapter's
     * items directly.
     */
    private static int modeSelected(MainActivity main) {
        FunctionAdapter adapter = (FunctionAdapter) carousel(main).getAdapter();
        for (int i = 0; i < adapter.items.size(); i++) {
            if (adapter.items.get(i).isSelected()) {
                return i;
            }
        }
        return -1;
    }

    /** The carousel item of a mode, when it is in view. */
    private static View modeItem(MainActivity main, int position) {
        // Throws a NullPointerException when the position isn't laid out, since
        // findViewHolderForAdapterPosition then returns null.
        return carousel(main).findViewHolderForAdapterPosition(position).itemView;
    }

    private int syncCount() {
        int count = 0;
        for (byte[] frame : trainer.received) {
            count += hex(frame).equals(SYNC) ? 1 : 0;
        }
        return count;
    }

    /** A finger pressing the view at (x, y), moving to (toX, toY) and lifting. */
    private static void drag(View view, float x, float y, float toX, float toY) {
        // Ten moves 16 ms apart give a path and speed like a real finger; the 200 ms pause before
        // lifting and the 1 s after let scrolling, snapping and any resulting writes complete.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            Phone.run(16);
            // Each move covers step/10 of the way, so the tenth lands exactly on the target.
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x + (toX - x) * step / 10, y + (toY - y) * step / 10, 0));
        }
        Phone.run(200);
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, toY, 0));
        Phone.run(1000);
    }

    private static Bitmap icon(MainActivity main, int id) {
        BitmapDrawable drawable = (BitmapDrawable) ((ImageView) main.findViewById(id)).getDrawable();
        return drawable == null ? null : drawable.getBitmap();
    }

    private static void reply(CommandResponse response) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("keyResponse", response);
        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.keyResponse, bundle));
    }

    /**
     * Builds a 0xB2 status reply with mode given as a carousel position and stored with 31 added,
     * the same offset buildFullCommand uses (mode 2 goes out as 0x21); flags decide which fields
     * count.
     */
    private static CommandResponse status(int flags, int run, int mode, int strength, int seconds) {
        CommandResponse response = new CommandResponse();
        response.setType((byte) 0xB2);
        response.setFlags((byte) flags);
        response.setRunState((byte) run);
        response.setMode((byte) (mode + 31));
        response.setStrength((byte) strength);
        response.setValue((short) seconds);
        return response;
    }

    @Test
    public void theDeviceListShowsOnlyBeaconDevicesWhileScanning() {
        openMain();
        // With openMain's 1 s delay, 2.5 s falls inside the 5 s scan, so rows are listed and the
        // progress bar still shows.
        Phone.run(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.recyclerView);

        // Matching the whole list fails if any other device in range is shown as well.
        assertEquals("[Trainer-01 C0:00:00:00:00:01, Trainer-02 C0:00:00:00:00:02]", listed(dialog).toString());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertTrue(((ImageView) list.getChildAt(i).findViewById(R.id.iv_icon)).getDrawable() != null);
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        dialog.findViewById(R.id.iv_close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void afterTheScanTheStrongestTrainerLinksAndItsStatusShows() {
        // Set before connecting so the first status reply carries them; 300 s must then read
        // 05:00.
        trainer.mode = 3;
        trainer.strength = 7;
        trainer.timeSeconds = 300;
        MainActivity main = connectedMain();

        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(trainer.isConnected());
        assertFalse(StandInDevice.find("C0:00:00:00:00:02").isConnected());
        assertEquals(trainer.address, savedAddress());
        // The sync request must reach the trainer before any other frame.
        assertEquals(SYNC, hex(trainer.received.get(0)));
        assertEquals("05:00", text(main, R.id.tv_time));
        assertEquals(7, strength(main));
        assertEquals(3, modeSelected(main));
        assertEquals(3, modeShown(main));

        // the start keeps the settings the trainer reported
        click(main, R.id.rl_time_switch);
        Phone.run(200);
        assertEquals(1, trainer.runState);
        assertEquals(3, trainer.mode);
        assertEquals(7, trainer.strength);
        assertEquals(300, trainer.timeSeconds);
    }

    @Test
    public void aScanThatFindsNothingShowsNoDeviceAndGoesBack() {
        // With no device on the air the scan ends empty; 7 s covers the 1 s delay, the 5 s scan
        // and the reaction to it.
        StandInDevice.devices.clear();
        MainActivity main = openMain();
        Phone.run(7000);

        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_no).getVisibility());
        assertTrue(main.isFinishing());
        follow(main, WelcomeActivity.class);
    }

    @Test
    public void batteryShowsItsLevelAndPercent() {
        MainActivity main = connectedMain();
        assertEquals("80%", text(main, R.id.tv_left));
        // The reported 80 falls in the 75-and-up band checked in the next test, hence battery_4.
        assertTrue(icon(main, R.id.iv_power).sameAs(BitmapUtils.decodeSampledBitmap(R.drawable.battery_4, 0, 0)));
    }

    @Test
    public void batteryLevelsPickFourIconsAndANegativeValueNone() {
        MainActivity main = connectedMain();
        // Pairs of percent and expected icon on both edges of each band: 75 and 74 split battery_4
        // from battery_3, 50 and 49 the next pair, 25 and 24 the last.
        int[][] levels = {{75, R.drawable.battery_4}, {74, R.drawable.battery_3}, {50, R.drawable.battery_3},
                {49, R.drawable.battery_2}, {25, R.drawable.battery_2}, {24, R.drawable.battery_1}, {0, R.drawable.battery_1}};
        for (int[] level : levels) {
            trainer.setBattery(level[0]);
            Phone.run(100);
            assertTrue(level[0] + "%", icon(main, R.id.iv_power).sameAs(BitmapUtils.decodeSampledBitmap(level[1], 0, 0)));
        }
        // A negative level must clear the icon rather than leave the previous one showing.
        trainer.setBattery(-1);
        Phone.run(100);
        assertNull(icon(main, R.id.iv_power));
    }

    @Test
    public void arrowsAndTapsSelectAModeAndResetTimeAndStrength() {
        MainActivity main = connectedMain();
        // Raising strength and starting first shows that a mode change resets both: time back to
        // 10:00, strength 0, running stopped, and the trainer told the same.
        click(main, R.id.SeekBar_plus);
        click(main, R.id.rl_time_switch);
        click(main, R.id.iv_function_right);
        Phone.run(1000);

        assertEquals(1, modeShown(main));
        assertEquals(1, modeSelected(main));
        assertEquals("10:00", text(main, R.id.tv_time));
        assertEquals(0, strength(main));
        assertFalse(selected(main, R.id.iv_time_state));
        assertEquals(1, trainer.mode);
        assertEquals(0, trainer.runState);
        assertEquals(0, trainer.strength);

        // Two left steps from position 1 end at 0, so the carousel does not move past its first
        // mode.
        click(main, R.id.iv_function_left);
        click(main, R.id.iv_function_left);
        Phone.run(1000);
        assertEquals(0, modeShown(main));

        // Tapping an item that is in view scrolls to it and selects it, like the arrows do.
        modeItem(main, 1).performClick();
        Phone.run(1000);
        assertEquals(1, modeShown(main));
        assertEquals(1, modeSelected(main));
    }

    @Test
    public void aSwipeSelectsTheNextMode() {
        MainActivity main = connectedMain();
        click(main, R.id.SeekBar_plus);
        RecyclerView list = carousel(main);
        // A horizontal drag from 70% to 30% of the width moves left by 40%, enough to page to the
        // next mode.
        float y = list.getHeight() / 2f;
        drag(list, list.getWidth() * 0.7f, y, list.getWidth() * 0.3f, y);

        assertEquals(1, modeShown(main));
        assertEquals(1, modeSelected(main));
        assertEquals(0, strength(main));
    }

    @Test
    public void strengthStepsWithinItsBoundsAndIsWrittenWhileRunning() {
        MainActivity main = connectedMain();
        // Changing mode first resets strength to 0, so the minus click tests the lower bound.
        click(main, R.id.iv_function_right);
        click(main, R.id.SeekBar_less);
        assertEquals(0, strength(main));
        click(main, R.id.SeekBar_plus);
        assertEquals(1, strength(main));
        Phone.run(200);
        // While stopped, the step changes only the screen; the trainer still holds 0.
        assertEquals(0, trainer.strength);

        // what was set while stopped goes to the trainer with the start
        click(main, R.id.rl_time_switch);
        Phone.run(200);
        assertEquals(1, trainer.strength);
        assertEquals(1, trainer.mode);
        click(main, R.id.SeekBar_plus);
        Phone.run(200);
        assertEquals(2, trainer.strength);

        TextThumbSeekBar bar = main.findViewById(R.id.textThumbSeekBar);
        // Setting max and clicking plus tests the upper bound; the drag toward 10% afterwards
        // shows that touch on the bar doesn't lower it.
        bar.setProgress(bar.getMax());
        click(main, R.id.SeekBar_plus);
        assertEquals(bar.getMax(), strength(main));
        drag(bar, bar.getWidth() * 0.9f, bar.getHeight() / 2f, bar.getWidth() * 0.1f, bar.getHeight() / 2f);
        assertEquals(bar.getMax(), strength(main));
    }

    @Test
    public void draggingTheArcSetsTheTimeWrittenOnRelease() {
        MainActivity main = connectedMain();
        click(main, R.id.rl_time_switch);
        ArcProgress arc = main.findViewById(R.id.arcprogress);
        // from the left (tick 3) to just right of the top of the ring (tick 8)
        drag(arc, arc.getWidth() * 0.05f, arc.getHeight() / 2f, arc.getWidth() * 0.57f, arc.getHeight() * 0.06f);

        // tick 8 is 1919968 ms; the running countdown has taken a second off since
        assertTrue(text(main, R.id.tv_time).startsWith("31:5"));
        // 8 * 239996 is 1919968 ms, and integer division gives 1919 s (31:59), the value written
        // on release.
        assertEquals(8 * 239996 / 1000, trainer.timeSeconds);
    }

    @Test
    public void startCountsDownPauseKeepsTheRestAndTheEndStopsTheDevice() {
        // Three seconds keeps the countdown short enough to run out inside the test.
        trainer.timeSeconds = 3;
        MainActivity main = openMain();
        // A click before the link exists leaves the switch off.
        click(main, R.id.rl_time_switch);
        assertFalse(selected(main, R.id.iv_time_state));
        // By now the link is up and the status reply shows the trainer's 3 s.
        Phone.run(8000);
        assertEquals("00:03", text(main, R.id.tv_time));

        click(main, R.id.rl_time_switch);
        assertTrue(selected(main, R.id.iv_time_state));
        Phone.run(1000);
        assertEquals(1, trainer.runState);
        click(main, R.id.rl_time_switch);
        Phone.run(2000);
        assertEquals(0, trainer.runState);
        assertEquals(main.getString(R.string.start_time), text(main, R.id.tv_time_state));
        String paused = text(main, R.id.tv_time);
        // Either value is accepted because the pause can land on either side of a countdown tick.
        assertTrue(paused, paused.equals("00:01") || paused.equals("00:02"));

        click(main, R.id.rl_time_switch);
        // Resuming continues from the paused value rather than the full time.
        assertEquals(paused, text(main, R.id.tv_time));
        // Polls for up to 5 s until the countdown ends and the switch drops out of running, then 3
        // s more lets the stop reach the trainer.
        for (int i = 0; i < 100 && selected(main, R.id.iv_time_state); i++) {
            Phone.run(50);
        }
        Phone.run(3000);
        assertEquals("00:00", text(main, R.id.tv_time));
        assertEquals(main.getString(R.string.start_time), text(main, R.id.tv_time_state));
        assertEquals(0, trainer.runState);
    }

    @Test
    public void aZeroTimeCantBeStarted() {
        MainActivity main = connectedMain();
        ArcProgress arc = main.findViewById(R.id.arcprogress);
        // down the left side into the gap at the bottom: tick 0
        drag(arc, arc.getWidth() * 0.05f, arc.getHeight() / 2f, arc.getWidth() * 0.2f, arc.getHeight() * 0.95f);
        assertEquals("00:00", text(main, R.id.tv_time));

        click(main, R.id.rl_time_switch);
        // The refusal shows only as the toast and the unselected switch; nothing is written to the
        // trainer here.
        assertEquals(main.getString(R.string.toast_setTime), ShadowToast.getTextOfLatestToast());
        assertFalse(selected(main, R.id.iv_time_state));
    }

    @Test
    public void theLanguageSwitchRelabelsAndKeepsTheSessionRunning() {
        MainActivity main = connectedMain();
        // Checking the starting label first proves the switch is what changes it.
        assertEquals("时间", text(main, R.id.tv_showtime));
        click(main, R.id.rl_time_switch);
        click(main, R.id.iv_changeLanguage);
        Phone.run(1500);

        assertEquals("Time", text(main, R.id.tv_showtime));
        assertEquals("Fitness", text(main, R.id.app_title_name));
        assertEquals("shaping", ((TextView) modeItem(main, 0).findViewById(R.id.tv_functionName)).getText().toString());
        assertTrue(selected(main, R.id.iv_changeLanguage));
        assertTrue(selected(main, R.id.iv_time_state));
        assertEquals("Pause", text(main, R.id.tv_time_state));
    }

    @Test
    public void statusRepliesApplyTheirFlaggedFieldsUnlessASessionRuns() {
        MainActivity main = connectedMain();
        // Flag 0x04 names only strength, so 9 applies while run state 1, mode 5 and 100 s are
        // ignored.
        reply(status(0x04, 1, 5, 9, 100));
        assertEquals(9, strength(main));
        assertEquals("10:00", text(main, R.id.tv_time));
        assertEquals(0, modeSelected(main));
        assertFalse(selected(main, R.id.iv_time_state));

        // Flag 0x08 names the time: 60 s shows as 01:00, while 0 and 3601 put the default 10:00
        // back instead of keeping the last value.
        reply(status(0x08, 0, 0, 0, 60));
        assertEquals("01:00", text(main, R.id.tv_time));
        reply(status(0x08, 0, 0, 0, 0));
        assertEquals("10:00", text(main, R.id.tv_time));
        reply(status(0x08, 0, 0, 0, 3601));
        assertEquals("10:00", text(main, R.id.tv_time));

        // Once a session runs, even a reply flagging all fields (0x0F) changes neither strength
        // nor the running state.
        click(main, R.id.rl_time_switch);
        reply(status(0x0F, 0, 4, 2, 60));
        assertEquals(9, strength(main));
        assertTrue(selected(main, R.id.iv_time_state));
    }

    @Test
    public void theTrainerShuttingDownClosesTheMainScreenAndForgetsIt() {
        MainActivity main = connectedMain();
        trainer.shutDown();
        // Half a second is enough for the shutdown to finish the screen, clear the saved address
        // and start welcome.
        Phone.run(500);

        assertTrue(main.isFinishing());
        assertEquals("", savedAddress());
        follow(main, WelcomeActivity.class);
    }

    @Test
    public void aLostLinkIsRescannedAndRelinked() {
        MainActivity main = connectedMain();
        // Losing the link is seen within 100 ms; the app rescans and relinks within 3 s, and the
        // relink sends a second sync.
        trainer.loseLink();
        Phone.run(100);
        assertFalse(trainer.isConnected());

        Phone.run(3000);
        assertTrue(trainer.isConnected());
        assertEquals(2, syncCount());
        click(main, R.id.rl_time_switch);
        Phone.run(200);
        assertEquals(1, trainer.runState);

        // a scan started while the relink scan waits replaces it: a later return links nothing
        StandInDevice other = StandInDevice.find("C0:00:00:00:00:02");
        trainer.inRange = false;
        trainer.loseLink();
        // Half-way into the relink wait, iv_right starts the user's scan, and 6 s later the other
        // trainer is the one linked.
        Phone.run(1500);
        click(main, R.id.iv_right);
        Phone.run(6000);
        assertTrue(other.isConnected());
        click(main, R.id.iv_right);
        trainer.inRange = true;
        // Sixty checks 100 ms apart cover 6 s, so a late link at any point fails.
        for (int i = 0; i < 60; i++) {
            Phone.run(100);
            assertFalse(trainer.isConnected());
        }
    }

    @Test
    public void navigationBetweenTheScreens() throws Exception {
        MainActivity main = openMain();
        // Keep openMain's controller now, because follow below replaces started with the welcome
        // screen's.
        ActivityController<? extends Activity> controller = started;
        Phone.run(8000);
        click(main, R.id.iv_left);
        follow(main, WelcomeActivity.class);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        WelcomeActivity welcome = follow(main, WelcomeActivity.class);
        // Unlike the iv_left path, back starts welcome without finishing main, which the
        // singleTask return below relies on.
        assertFalse(main.isFinishing());

        Phone.run(500);
        // Pausing main puts it behind welcome before newIntent brings it back.
        controller.pause();
        click(welcome, R.id.iv_right);
        assertTrue(welcome.isFinishing());
        Intent back = shadowOf(welcome).getNextStartedActivity();
        // the main screen is kept (singleTask): it comes back and asks the device for its state
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, Phone.app().getPackageManager()
                .getActivityInfo(back.getComponent(), 0).launchMode);
        controller.newIntent(back).resume();
        Phone.run(500);
        // The second sync frame is the state request the return sends.
        assertEquals(2, syncCount());

        // The device added after the link must appear in a fresh scan started by iv_right, with
        // the progress bar showing.
        StandInDevice.devices.add(new StandInDevice("Trainer-03", "C0:00:00:00:00:04", -80, true));
        click(main, R.id.iv_right);
        Phone.run(1000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertTrue(listed(dialog).contains("Trainer-03 C0:00:00:00:00:04"));
    }
}
