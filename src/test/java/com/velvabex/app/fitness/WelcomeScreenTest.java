package com.velvabex.app.fitness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Process;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;

import com.velvabex.app.fitness.service.BleService;
import com.velvabex.app.fitness.ui.MainActivity;
import com.velvabex.app.fitness.ui.WelcomeActivity;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest extends AppTest {

    /**
     * Matches a substring of any captured log message, whatever its tag or level.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Taken from the app's BluetoothManager, so shadowOf on it changes the adapter the app itself
     * uses.
     */
    private static BluetoothAdapter adapter() {
        return Phone.app().getSystemService(BluetoothManager.class).getAdapter();
    }

    @Test
    public void launchBindsTheServiceChecksForUpdatesAndShowsNoLink() {
        WelcomeActivity welcome = startApp();

        // the service is started, then bound: each sends its intent
        List<String> sent = new ArrayList<>();
        // Drains the started-service intents in order; the two entries are the start and then the
        // bind.
        for (Intent intent; (intent = shadowOf(Phone.app()).getNextStartedService()) != null; ) {
            sent.add(intent.getComponent().getClassName());
        }
        assertEquals(Arrays.asList(BleService.class.getName(), BleService.class.getName()), sent);
        assertEquals(1, shadowOf(Phone.app()).getBoundServiceConnections().size());
        assertFalse(selected(welcome, R.id.iv_bg));
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.iv_right).getVisibility());
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.rl_top).getVisibility());
        // The update check is shown to have run and found nothing by these two log texts, checked
        // as written.
        assertTrue(logged("自动升级_1__onNoUpdateFound"));
        assertTrue(logged("自动升级_2__onCheckComplete"));
        // Raises an error through RxJava's global hook; the assertion expects the app's installed
        // handler to log the message behind the text "handle".
        RxJavaPlugins.onError(new IllegalStateException("boom"));
        assertTrue(logged("handleboom"));
    }

    @Test
    public void openWhileUnlinkedShowsTheDeviceDialogAndScans() {
        WelcomeActivity welcome = startApp();
        click(welcome, R.id.iv_open);

        // Opening without a link leaves the welcome screen for MainActivity with needReconnect
        // set.
        assertTrue(welcome.isFinishing());
        follow(welcome, MainActivity.class);
        assertTrue(MainActivity.needReconnect);
        // 2500 ms covers several 500 ms scan rounds; of the three default devices only the two
        // trainers carry the beacon, so two are listed.
        Phone.run(2500);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.progressBar).getVisibility());
        assertEquals(2, listed(dialog).size());
    }

    @Test
    public void openWhileLinkedUnlinksAndForgetsTheDevice() {
        MainActivity main = connectedMain();
        click(main, R.id.iv_left);
        WelcomeActivity welcome = follow(main, WelcomeActivity.class);
        Phone.run(500);
        assertTrue(selected(welcome, R.id.iv_bg));
        assertTrue(visible(welcome, R.id.iv_right));

        // Opening while linked must write exactly one frame: 44 02 B1 01 B4 54, the sync payload
        // B1 01 with checksum 02 + B1 + 01 = B4.
        int before = trainer.received.size();
        click(welcome, R.id.iv_open);
        Phone.run(500);
        assertEquals(before + 1, trainer.received.size());
        assertEquals("4402b101b454", lastFrame());
        // Afterwards the screen shows no link, the saved address is empty, MainActivity is
        // finishing and the trainer's link is down.
        assertFalse(selected(welcome, R.id.iv_bg));
        assertEquals(View.INVISIBLE, welcome.findViewById(R.id.iv_right).getVisibility());
        assertEquals("", savedAddress());
        assertTrue(main.isFinishing());
        assertFalse(trainer.isConnected());
    }

    @Test
    public void backTwiceWithinTwoSecondsEndsTheApp() throws InterruptedException {
        WelcomeActivity welcome = startApp();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(welcome.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
        Thread.sleep(2100); // the app reads the wall clock
        // After 2.1 s the second press falls outside the two-second window, so it counts as a
        // first press again and nothing ends.
        welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(welcome.isFinishing());

        SecurityManager before = System.getSecurityManager();
        // This SecurityManager permits everything but turns System.exit into an exception, so the
        // test can see the process end without the test JVM stopping; the old manager is put back
        // in finally.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The third press comes within two seconds of the second, so the app ends with exit
            // status 0.
            welcome.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("the process should end");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void withoutBleOnlyAToastShows() {
        // With the BLE feature off, the app only shows the toast and binds no service.
        shadowOf(Phone.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        startApp();

        assertEquals("ble not support", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(Phone.app()).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndRefusingEndsTheApp() {
        shadowOf(adapter()).setEnabled(false);
        WelcomeActivity welcome = startApp();

        ShadowActivity.IntentForResult prompt = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        // Cancelling the enable prompt must finish the activity and kill the process.
        shadowOf(welcome).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        assertTrue(welcome.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void bluetoothSwitchedOffLaterAsksAgain() {
        WelcomeActivity welcome = startApp();
        shadowOf(adapter()).setEnabled(false);
        // A STATE_OFF broadcast after start-up must bring back the enable prompt, this time with
        // request code 200.
        welcome.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Phone.run(100);

        ShadowActivity.IntentForResult prompt = shadowOf(welcome).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.intent.getAction());
        assertEquals(200, prompt.requestCode);
    }

    @Test
    public void permissionAlwaysDeniedShowsADialogWhoseCancelEndsTheApp() throws InterruptedException {
        shadowOf(Phone.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WelcomeActivity welcome = startApp();
        BridgeActivity bridge = follow(welcome, BridgeActivity.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
        // The bridge activity asked for the permission, so the test hands it the result with the
        // single permission denied.
        bridge.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        // the library checks the result on a background thread, then answers on the main looper
        for (int i = 0; i < 40 && ShadowDialog.getLatestDialog() == null; i++) {
            // Each pass waits 50 ms of real time for the background check and runs 50 ms of
            // main-looper work; 40 passes allow about two seconds.
            Thread.sleep(50);
            Phone.run(50);
        }

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button of the denied-permission dialog must kill the process.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.run(100);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void locationOffShowsTheGpsDialog() {
        LocationManager location = Phone.app().getSystemService(LocationManager.class);
        // With both the GPS and network providers off, the app must show a dialog whose message is
        // the gpsNotifyMsg string.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        WelcomeActivity welcome = startApp();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(welcome.getString(R.string.gpsNotifyMsg),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
