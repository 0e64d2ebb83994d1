/*
 * A base activity that runs a fixed startup sequence in onCreate: set the layout, register a
 * Bluetooth state receiver, register with AppManager, bind views, colour the status bar, call
 * initViews, then start the device checks. Those checks test for BLE support, request runtime
 * permissions, check location and then Bluetooth, and end in the subclass's onBluetoothEnabled
 * once Bluetooth is on. That call can come straight from the permission grant, from the enable
 * prompt returning RESULT_OK, or from a STATE_ON broadcast. Turning Bluetooth off later
 * re-prompts, and cancelling the enable prompt exits the app.
 */
package com.velvabex.app.fitness.base;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.util.AppManager;
import com.velvabex.app.fitness.util.StatusBarUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.List;

public abstract class BaseBluetoothActivity extends AppCompatActivity {
    protected Context context;
    /**
     * Set only by checkBluetoothSupport, so it stays null when BLE is unavailable; every later use
     * checks for null, so no enable prompt is ever shown on such a device.
     */
    public BluetoothAdapter bluetoothAdapter;
    private BaseBluetoothActivity activity;
    /**
     * Only STATE_OFF and STATE_ON act; intermediate states such as turning on or off, and a
     * missing extra (read as -1), fall through the switch and are ignored.
     */
    private final BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int btState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (btState) {
                    case BluetoothAdapter.STATE_OFF:
                        enableBluetooth();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        onBluetoothEnabled();
                        break;
                }
            }
        }
    };

    private IntentFilter createStateFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return filter;
    }

    /**
     * A failed support check only shows a toast and logs; the permission request below still runs,
     * with bluetoothAdapter left null.
     */
    private void requestPermissions() {
        // Check that the device supports BLE
        try {
            checkBluetoothSupport();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The rationale callback re-requests at once without showing anything. On grant, the
        // location dialog is shown without waiting for it, and the Bluetooth step proceeds in
        // parallel. On denial, a dialog appears only when some permission is permanently denied;
        // otherwise nothing further happens.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.BLUETOOTH, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (!isLocationEnabled()) {
                            showGpsDialog();
                        }

                        // check enable bluetooth.
                        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                            onBluetoothEnabled();
                        } else {
                            // enable bluetooth.
                            enableBluetooth();
                        }
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        if (AndPermission.hasAlwaysDeniedPermission(BaseBluetoothActivity.this, data)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(BaseBluetoothActivity.this, R.style.PermissionDialog);
                            builder.setTitle(getResources().getString(R.string.have_not_permission));
                            builder.setMessage(getResources().getString(R.string.enable_permission));
                            builder.setCancelable(true);
                            builder.setPositiveButton(getString(R.string.setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_APPLICATION_SETTINGS opens the general applications
                                    // settings screen rather than this app's own details page.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_SETTINGS);
                                    startActivity(intent);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Declining to open settings closes the dialog and exits the
                                    // whole app through AppManager.
                                    AppManager.exitApp();
                                }
                            });
                            builder.create().show();
                        }
                    }
                }).start();
    }

    /**
     * Each of the three checks shows a toast and throws: missing BLE feature, no BluetoothManager
     * service, or no adapter. Assigning bluetoothAdapter is a side effect of passing the first
     * two.
     */
    private void checkBluetoothSupport() throws Exception {
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this, "ble not support", Toast.LENGTH_SHORT).show();
            throw new Exception(getString(R.string.ble_not_support));
        }

        BluetoothManager bluetoothMgr = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothMgr == null) {
            Toast.makeText(this, "ble not support", Toast.LENGTH_SHORT).show();
            throw new Exception(getString(R.string.ble_not_support));
        }
        bluetoothAdapter = bluetoothMgr.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "ble not support", Toast.LENGTH_SHORT).show();
            throw new Exception(getString(R.string.ble_not_support));
        }
    }

    private Unbinder unbinder = null;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void onBluetoothEnabled();

    /**
     * Returns true if either the network or the GPS provider is on, so network-only location is
     * enough.
     */
    protected boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean networkEnabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        boolean gpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (!(networkEnabled || gpsEnabled)) {
            return false;
        }
        return true;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The settings button uses request code
     * 0x12c, which onActivityResult passes straight to super because it only handles 200.
     */
    protected void showGpsDialog() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.notifyTitle)
                .setMessage(R.string.gpsNotifyMsg)
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.cancel();
                            }
                        })
                .setPositiveButton(R.string.setting,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0x12c);
                            }
                        }).setCancelable(false).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used by enableBluetooth. On cancel, the activity finishes and
        // the app exits, and the return skips super. On OK, the subclass is notified directly.
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                finish();
                AppManager.exitApp();
                return;
            } else if (resultCode == RESULT_OK) {
                onBluetoothEnabled();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up views in it. initViews
        // runs after binding so subclasses see bound fields, and requestPermissions runs last so
        // views exist before any Bluetooth callback.
        setContentView(getLayoutId());

        /**
         * register broadcast receiver, monitoring bluetooth state change.
         */
        registerReceiver(stateReceiver, createStateFilter());

        AppManager.addActivity(this);
        unbinder = ButterKnife.bind(this);
        this.context = this;
        this.activity = this;

        /**
         * set activity color.
         */
        StatusBarUtils.setStatusBarColor(activity, getResources().getColor(R.color.actionbar));
        initViews();

        /**
         * start checking device, ex. bluetooth support, permission, location enable and bluetooth enable.
         */
        requestPermissions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(stateReceiver);
        AppManager.removeActivity(this);

        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * A hook that does nothing by default. It runs on every enableBluetooth call, including ones
     * from the STATE_OFF broadcast, and before the enabled check, so it runs even when no prompt
     * follows.
     */
    protected void beforeEnableBluetooth() {
    }

    /**
     * prompt to turn on bluetooth if it is off.
     */
    protected void enableBluetooth() {
        beforeEnableBluetooth();
        // Nothing happens when the adapter is null or Bluetooth is already on; the result comes
        // back through onActivityResult with request code 200.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 200);
        }
    }
}
