/*
 * Welcome screen that shows whether a Bluetooth device is connected and lets the user disconnect
 * it or go on to MainActivity. The connected flag and three views (ivBg's selected state and the
 * visibility of iv_right and rl_top) are kept in step by three sources. These are sticky BleEvents
 * from EventBus, the service's current device once the service connects, and a tap on iv_open that
 * disconnects. Pressing Back twice within the interval clears the stored device address, tears
 * down the Bluetooth service and ends the process.
 */
package com.velvabex.app.fitness.ui;

import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.autoupdatesdk.UpdateCheckCallback;
import com.baidu.autoupdatesdk.UpdateChecker;
import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.base.BleServiceActivity;
import com.velvabex.app.fitness.bean.DeviceInfo;
import com.velvabex.app.fitness.event.BleEvent;
import com.velvabex.app.fitness.protocol.ControlCommand;
import com.velvabex.app.fitness.service.BleService;
import com.velvabex.app.fitness.util.ActivityUtils;
import com.velvabex.app.fitness.util.AppManager;
import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.Logger2;
import com.velvabex.app.fitness.util.LoggerProvider;
import com.velvabex.app.fitness.util.PreferenceHelper;
import com.velvabex.app.fitness.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WelcomeActivity extends BleServiceActivity {
    @BindView(R.id.iv_bg)
    ImageView ivBg;
    @BindView(R.id.rl_top)
    RelativeLayout rl_top;
    @BindView(R.id.iv_open)
    ImageView ivOpen;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    /**
     * Mirrors the connection state shown by the views. It decides whether tapping iv_open
     * disconnects or opens MainActivity.
     */
    private boolean connected;
    private long lastExitClickTime = 0L;
    private long exitIntervalMillis = 2000L;

    /**
     * The first Back press shows a toast and records the time; a second press soon after exits.
     * For example, with lastExitClickTime at 0, a press at 10000 ms gives 10000 > 2000, so it
     * toasts and stores 10000. A press at 11500 ms gives 1500, which is not greater than 2000, so
     * the app exits. A gap of exactly 2000 also exits.
     */
    private void exitApp() {
        if ((System.currentTimeMillis() - lastExitClickTime) > exitIntervalMillis) {//当系统当前时间与点击第一次时间只差大于2000毫秒，提示再点击一次退出程序
            ToastUtils.showToast(getResources().getString(R.string.exit));
            lastExitClickTime = System.currentTimeMillis();
        } else {//如果两次点击的时间只差小于2000毫秒,退出程序
            // The exit clears the saved device address, finishes the activities, disconnects and
            // unbinds and stops the service, and unregisters from EventBus before System.exit ends
            // the process. The null checks let the exit go ahead when the service never connected.
            PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", "");
            AppManager.finishAllActivities();
            if (bleService != null) {
                bleService.disconnect();
            }
            if (bleConnection != null) {
                bleConnection.unbind();
                bleConnection.stopService(BleService.class);
            }
            EventBus.getDefault().unregister(this);
            System.exit(0);
        }
    }

    /**
     * Because the subscription is sticky, the last BleEvent posted is delivered on register, and
     * later ones on the main thread. Only the connect-success and disconnect types change the
     * screen; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void OnEvent(BleEvent event) {
        switch (event.type) {
            case conenctSuccess: {
                connected = true;
                ivBg.setSelected(true);
                iv_right.setVisibility(View.VISIBLE);
                rl_top.setVisibility(View.VISIBLE);
                break;
            }
            case disConnected: {
                connected = false;
                ivBg.setSelected(false);
                iv_right.setVisibility(View.INVISIBLE);
                rl_top.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onServiceConnected2(IBinder service) {
        super.onServiceConnected2(service);
        if (bleService != null) {
            DeviceInfo deviceInfo = bleService.getCurrentDevice();
            if (deviceInfo != null) {
                boolean isConnected = deviceInfo.isConnected();
                ivBg.setSelected(isConnected);
                connected = isConnected;
                iv_right.setVisibility(isConnected ? View.VISIBLE : View.INVISIBLE);
                rl_top.setVisibility(isConnected ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_welcome;
    }

    @Override
    protected void initViews() {
        // A sticky event delivered during register can set the views and the flag. The reset lines
        // below run after it and override both, and onServiceConnected2 sets them again later.
        EventBus.getDefault().register(this);
        connected = false;
        ivBg.setSelected(false);
        iv_right.setVisibility(View.INVISIBLE);
        rl_top.setVisibility(View.INVISIBLE);
        // Unless MainActivity has recorded a connection, the stored device address is cleared on
        // every start.
        if (MainActivity.isConnectedOnce == false) {
            PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", "");
        }

        // The update check's callbacks only write debug logs; the screen does not change with the
        // result.
        UpdateChecker.check(this, new UpdateCheckCallback() {
            @Override
            public void onNoUpdateFound() {
                LoggerProvider.getInstance().debug("自动升级_1__onNoUpdateFound");
            }

            @Override
            public void onCheckComplete() {
                LoggerProvider.getInstance().debug("自动升级_2__onCheckComplete");
            }

        }, true);

    }

    @Override
    public void onBluetoothEnabled() {
        super.onBluetoothEnabled();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed to exitApp and super is skipped, so the default back handling is not run
        // from here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @OnClick(value = {R.id.iv_open, R.id.iv_right})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_open://开/关借口
                // When the device is connected, a tap disconnects it. The views are reset and the
                // address cleared first. Then the sync command is written before disconnect, so it
                // goes out while the link is still up. Finally both the local flag and the
                // service's flag are cleared and a shutdown event is posted. If bleService is
                // null, the tap does nothing.
                if (connected) {
                    if (bleService != null) {
                        iv_right.setVisibility(View.INVISIBLE);
                        rl_top.setVisibility(View.INVISIBLE);
                        ivBg.setSelected(false);
                        //断开蓝牙做标记
                        PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", "");
                        byte[] sync = ControlCommand.getInstance().buildSyncCommand();
                        Logger2.log("设备从B2__断开连接写入:" + ByteUtils.bytesToHex(sync));
                        bleService.writeData(sync);
                        bleService.disconnect();
                        connected = false;
                        bleService.setConnected(false);
                        EventBus.getDefault().post(new BleEvent(BleEvent.EventType.shutdown));
                    }
                } else {
                    // When the device is not connected, MainActivity is opened with true and this
                    // screen finishes.
                    MainActivity.start(WelcomeActivity.this,true);
                    WelcomeActivity.this.finish();
                }
                break;
            case R.id.iv_right://跳转到下一个界面
                ActivityUtils.startActivity(this, MainActivity.class);
                WelcomeActivity.this.finish();
                break;
        }
    }
}
