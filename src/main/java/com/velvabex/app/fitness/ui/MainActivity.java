/*
 * Drives a Bluetooth-connected device from one screen. The screen has a carousel of twelve modes,
 * a strength bar moved by plus/minus buttons, and an arc dial that sets a countdown time. User
 * changes update local state and build byte commands through ControlCommand. While the timer
 * button is selected, those commands are written to bleService at once; otherwise they are flagged
 * as pending, and the next start sends one full command with mode, strength and seconds. Device
 * replies and connection changes arrive as BleEvent objects on the main thread and are mapped back
 * onto the same widgets. A Handler delays scanning and reconnecting by one second, and a language
 * toggle saves the timer state, swaps the locale during a loading animation, then restores the
 * timer.
 */
package com.velvabex.app.fitness.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.velvabex.app.fitness.MyApplication;
import com.velvabex.app.fitness.R;
import com.velvabex.app.fitness.adapter.DeviceAdapter;
import com.velvabex.app.fitness.adapter.FunctionAdapter;
import com.velvabex.app.fitness.base.BleServiceActivity;
import com.velvabex.app.fitness.bean.DeviceInfo;
import com.velvabex.app.fitness.bean.FunctionBean;
import com.velvabex.app.fitness.event.BleEvent;
import com.velvabex.app.fitness.protocol.CommandResponse;
import com.velvabex.app.fitness.protocol.ControlCommand;
import com.velvabex.app.fitness.util.ActivityUtils;
import com.velvabex.app.fitness.util.BitmapUtils;
import com.velvabex.app.fitness.util.ByteUtils;
import com.velvabex.app.fitness.util.CountdownTimer;
import com.velvabex.app.fitness.util.Logger2;
import com.velvabex.app.fitness.util.PreferenceHelper;
import com.velvabex.app.fitness.util.ScreenUtils;
import com.velvabex.app.fitness.util.TimeFormatter;
import com.velvabex.app.fitness.util.ToastUtils;
import com.velvabex.app.fitness.view.BubbleSeekBar.TextThumbSeekBar;
import com.velvabex.app.fitness.view.circleprogress.ArcProgress;
import com.velvabex.app.fitness.view.circleprogress.OnProgressCallback;
import com.velvabex.app.fitness.view.dialog.LoadingDialog;
import com.velvabex.app.fitness.view.recyclelayoutmanager.CarouselLayoutManager;
import com.velvabex.app.fitness.view.recyclelayoutmanager.RecyclerSnapHelper;
import com.velvabex.app.fitness.view.recyclelayoutmanager.ViewPagerLayoutManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BleServiceActivity implements FunctionAdapter.OnItemClickListener {
    //是否需要连接蓝牙
    public static boolean needReconnect = false;

    /**
     * Set true by initViews.
     */
    public static boolean isConnectedOnce;

    @BindView (R.id.iv_power)
    ImageView ivPower;
    @BindView (R.id.tv_left)
    TextView tvLeft;
    @BindView (R.id.tv_showtime)
    TextView tvShowtime;
    @BindView (R.id.tv_time)
    TextView tvTime;
    @BindView (R.id.iv_bg)
    ImageView ivBg;
    @BindView (R.id.arcprogress)
    ArcProgress arcprogress;
    @BindView (R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView (R.id.ll_SeekBar)
    LinearLayout llSeekBar;
    @BindView (R.id.rl_notify_openble)
    RelativeLayout rlNotifyOpenble;
    @BindView (R.id.iv_time_state)
    ImageView iv_time_state;
    @BindView (R.id.tv_time_state)
    TextView tvTimeState;
    @BindView (R.id.iv_changeLanguage)
    ImageView iv_changeLanguage;
    @BindView(R.id.tv_showFunction)
    TextView tvShowFunction;
    @BindView(R.id.tv_showStrength)
    TextView tvShowStrength;
    @BindView(R.id.app_title_name)
    TextView tvAppTitleName;

    /**
     * The remaining milliseconds from the latest countdown tick, or the time newly set while
     * stopped. Pausing copies it into totalTime so the next start resumes from there.
     */
    private long remainingTime;
    /**
     * 弹出的设备列表
     */
    private List<DeviceInfo> devices = new ArrayList<>();
    /**
     * A new Dialog is created on each showConnectDialog call. The refreshRssi and stopScan events
     * check whether the current one is showing.
     */
    private Dialog connectDialog;
    /**
     * Created once and reused by every dialog, so it keeps the last device list across openings.
     * refreshRssi hands it the service's latest list.
     */
    private DeviceAdapter dialogAdapter;
    private ProgressBar dialogProgressBar;
    private RelativeLayout rlNoDevice;
    private RecyclerView dialogRecyclerView;
    /**
     * Its progress is the strength value sent to the device. Touches are consumed in
     * initListeners, so only the plus/minus buttons, device replies and mode resets move it.
     */
    private TextThumbSeekBar strengthSeekBar;
    /**
     * Filled by initFunctions. An item's index is the mode position passed to ControlCommand and
     * used by the carousel.
     */
    private ArrayList<FunctionBean> functionItems;
    private FunctionAdapter functionAdapter;
    private CarouselLayoutManager carouselLayoutManager;
    /**
     * Holds the most recently built command bytes. Many paths overwrite it, and only some of them
     * then pass it to writeData.
     */
    private byte[] command;

    /**
     * Used as Handler message codes. MSG_SCAN carries a Boolean and MSG_RECONNECT carries a String
     * address, and handleMessage casts obj to exactly those types.
     */
    public final int MSG_SCAN = 1;
    public final int MSG_RECONNECT = 2;

    /**
     * 1: 弹出设备列表并重新扫描; 2: 按保存的地址连接设备
     */
    @SuppressLint("HandlerLeak")
    android.os.Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            // MSG_SCAN opens the device dialog first, then stops any running scan before starting
            // a new one with the same needSetting flag. Without a bound service, only the dialog
            // appears.
            switch (message.what) {
                case MSG_SCAN: {
                    boolean needSetting = (Boolean) message.obj;
                    showConnectDialog(needSetting);
                    if (bleService != null) {
                        bleService.stopScan();
                        bleService.startScanning(needSetting);
                    }
                    break;
                }
                // Stops scanning before asking the service to reconnect to the saved address.
                // Without a bound service, the message has no effect.
                case MSG_RECONNECT: {
                    String address = (String) message.obj;
                    if (bleService != null) {
                        bleService.stopScan();
                        bleService.reconnectToAddress(address);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    //倒计时
    private CountdownTimer countDownTimer;
    /**
     * Countdown length in ms that the next start uses. It is set from the arc dial, device
     * replies, mode resets and pauses. 10 * 60 * 1000 = 600000.
     */
    private long totalTime = 10 * 60 * 1000; //初始10分钟，单位：ms
    private int currentPosition;
    private boolean isConnected;
    /**
     * While true, device state replies are skipped, so they cannot change values during a running
     * countdown. Cleared on pause, finish, mode reset and disconnect.
     */
    private boolean isTimerStarted;
    /**
     * True between onResume and onPause, and cleared when iv_left opens WelcomeActivity.
     * onDeviceShutdown opens WelcomeActivity only while it is true.
     */
    private boolean isForeground;
    /**
     * 开始计时时置为true
     */
    private boolean isTimeSet = false;
    /**
     * 已写入命令的标识
     * Set by each change; the start then writes all settings and clears it.
     */
    private boolean isCommandPending = false;
    private int pendingCount = 0;

    /**
     * 是否正在切换语言
     */
    private boolean isLanguageSwitching = false;

    public static void start(Activity activity, boolean needReconnect) {
        // The flag is a static field, so it is set on the class rather than on the launched
        // instance.
        activity.startActivity(new Intent(activity, MainActivity.class));
        MainActivity.needReconnect = needReconnect;
    }

    @Override
    protected void beforeEnableBluetooth() {
        // Drops the service reference before Bluetooth is enabled. Every bleService != null guard
        // here then skips writes and scans until it is assigned again.
        bleService = null;
        super.beforeEnableBluetooth();
    }

    /**
     * 处理设备返回的数据
     * 进度条每个刻度对应239996ms
     */
    private void handleResponse(CommandResponse response) {
        // Only two reply types are acted on; any other type is ignored.
        if (response.getType() == -78) {   //获取设备功能和状态的回复
            if (!isTimerStarted) {
                // The flag byte selects which fields apply: bit 3 time, bit 2 strength, bit 1
                // mode, bit 0 run state. For flag 13 (binary 1101), time, strength and run state
                // are applied and the mode is left as it is.
                byte flag = response.getFlags();

                boolean isSetTime = (flag >> 3 & 1) == 1;
                boolean isSetStrength = (flag >> 2 & 1) == 1;
                boolean isSetFunction = (flag >> 1 & 1) == 1;
                boolean isSetState = (flag >> 0 & 1) == 1;

                if (isSetTime) {//时间
                    short seconds = response.getValue();
                    // Out-of-range seconds (zero, negative, or above 3600) fall back to 600. A
                    // reply of 1200 s gives 1200000 ms and dial progress (int)(1200000 / 239996) =
                    // 5.
                    if (0 >= seconds || seconds > 60 * 60) {//默认的设置
                        seconds = 10 * 60;
                    }
                    // This local shadows the field of the same name. The field is only updated
                    // after the text is set, so the log line before the assignment still shows the
                    // old total.
                    long totalTime = seconds * 1000;
                    String time_mmss = TimeFormatter.format(totalTime, TimeFormatter.FORMAT_MM_SS);
                    tvTime.setText(time_mmss);
                    Logger2.debug("设备从B2__3修改时间进度条写入_setCallback回调:", MainActivity.this.totalTime + "   " + time_mmss);
                    Logger2.debug("测试时间修改tvTime.setText(time_mmss):" + time_mmss);
                    MainActivity.this.totalTime = totalTime;
                    countDownTimer.setTotalTime(MainActivity.this.totalTime);
                    Logger2.debug("设备从B2来的刻度值:" + (MainActivity.this.totalTime / 239996.0F));
                    arcprogress.setProgress((int) (MainActivity.this.totalTime / 239996.0F));
                }
                if (isSetStrength) {//强度
                    int strength = response.getStrength();
                    strengthSeekBar.setProgress(strength);
                }
                if (isSetFunction) {
                    byte funMode = response.getMode();
                    // Device mode values are offset by 31 from adapter positions, so mode 31
                    // scrolls to and selects item 0.
                    recyclerView.smoothScrollToPosition(funMode - 31);
                    functionAdapter.selectItem(funMode - 31);
                }
                if (isSetState) {//状态
                    byte startState = response.getRunState();
                    // Run state 1 starts the countdown from the total set above and marks it
                    // started; any other value stops it. The dial stays touchable either way.
                    if (startState == 1) {
                        countDownTimer.start();
                        isTimerStarted = true;
                    } else {
                        countDownTimer.stop();
                    }
                    tvTimeState.setText(getResources().getString(startState == 1 ? R.string.pause_time : R.string.start_time));
                    arcprogress.setTouch(true);
                    iv_time_state.setSelected(startState == 1);
                }
            }

        } else if (response.getType() == -79) { //关机
            onDeviceShutdown();
        }
    }

    @Override
    public void onItemClick(int position, FunctionBean bean) {//点击某个模式图片
        // Tapping a mode scrolls the carousel to it, then resets time, strength and run state the
        // same way any mode change does.
        recyclerView.smoothScrollToPosition(position);

        resetTimeMode(position);
    }

    /**
     * 重置改变模式的初始状态
     */
    private void resetTimeMode(int position) {
        // Every mode change returns time to 600000 ms and strength to 0. The dial shows tick 2,
        // since 600000 / 239996 is about 2.5. It then builds a full command with run flag 0. That
        // command is written only if the timer was running, which stops the device; otherwise it
        // is just marked pending, so the next start sends the new mode.
        functionAdapter.selectItem(position);
        countDownTimer.stop();
        totalTime = 10 * 60 * 1000;
        remainingTime = totalTime;
        arcprogress.setProgress((int) (totalTime / 239996.0F));
        String time_mmss = TimeFormatter.format(totalTime, TimeFormatter.FORMAT_MM_SS);
        tvTime.setText(time_mmss);
        Logger2.debug("测试时间修改tvTime.setText():" + time_mmss);
        tvTimeState.setText(getResources().getString(R.string.start_time));
        arcprogress.setTouch(true);
        strengthSeekBar.setProgress(0);
        Logger2.debug("设备从B2__改变模式写入:" + bleService + "   " +
                iv_time_state.isSelected() + "  " + position);
        command = ControlCommand.getInstance().buildFullCommand(0, position, 0, (short) (totalTime / 1000));
        isCommandPending = true;
        if (bleService != null && iv_time_state.isSelected()) {
            Logger2.debug("设备从B2__改变模式写入:" + ByteUtils.bytesToHex(command));
            bleService.writeData(command);
        }
        // Cleared only after the write check, so the check above still sees whether the timer was
        // running.
        iv_time_state.setSelected(false);
        isTimerStarted = false;

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void initViews() {
        // Registers for BleEvent first. The mode list must exist before initWidgets builds the
        // adapter from it. initListeners needs the timer, seek bar and layout manager created
        // before it, and resetTimeMode(0) uses all of them.
        EventBus.getDefault().register(this);
        initFunctions();
        countDownTimer = new CountdownTimer();
        // Ticks every 1000 ms; its listener is attached in initListeners.
        countDownTimer.setIntervalTime(1000);
        initWidgets();
        initListeners();
        resetTimeMode(0);
        isConnectedOnce = true;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Binds the @BindView fields and the @OnClick handler to this activity's views.
        ButterKnife.bind(this);
    }

    private void showConnectDialog(final boolean needSetting) {
        // An open dialog is dismissed first because a new one is built on every call. The adapter
        // is reused, so the list shown is whatever devices it last received.
        if (connectDialog != null && connectDialog.isShowing()) {
            connectDialog.dismiss();
        }
        connectDialog = new Dialog(MainActivity.this, R.style.Dialog);
        if (dialogAdapter == null) {
            dialogAdapter = new DeviceAdapter(devices, R.layout.item_dialog_recycleview);
        }
        View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.connectdialog, null, false);
        dialogRecyclerView = view.findViewById(R.id.recyclerView);
        ImageView iv_close = view.findViewById(R.id.iv_close);
        dialogProgressBar = view.findViewById(R.id.progressBar);//显示圆圈进度条
        dialogProgressBar.setVisibility(View.VISIBLE);
        dialogProgressBar.showContextMenu();
        rlNoDevice = view.findViewById(R.id.rl_no);
        rlNoDevice.setVisibility(View.GONE);//默认不显示
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                connectDialog.dismiss();
                dialogProgressBar.setVisibility(View.GONE);//关闭dialog的时候，停掉小进度条
                // When the dialog was opened with needSetting false (the iv_right button), closing
                // it also stops the scan. A scan started with needSetting true keeps running.
                if (bleService != null && !needSetting) {
                    bleService.stopScan();
                }
            }
        });
        // 实例化LinearLayoutManager，传入上下文，指定列表为上下滑动
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        connectDialog.setCanceledOnTouchOutside(false);
        // 给RecyclerView对象添加适配器
        dialogRecyclerView.setAdapter(dialogAdapter);

        connectDialog.setContentView(view);
        //获取dialog所在的窗体
        Window dialogWindow = connectDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        //设置dialog的宽高为屏幕宽高的一定比例
        connectDialog.show();
        // Size is applied after show(): 70% of screen height and 85% of screen width. For example,
        // a 1920 by 1080 px screen gives 1344 by 918 px.
        Window connectdialogWindow = connectDialog.getWindow();
        WindowManager.LayoutParams params = connectdialogWindow.getAttributes();
        params.height = (int) (ScreenUtils.getScreenHeight(MainActivity.this) * 0.7);
        params.width = (int) (ScreenUtils.getScreenWidth(MainActivity.this) * 0.85);
        connectdialogWindow.setAttributes(params);
    }

    private void initFunctions() {
        // 初始化功能列表
        functionItems = new ArrayList<>();
        FunctionBean fb1 = new FunctionBean();
        fb1.setNormalIcon(R.drawable.shaping);
        fb1.setSelectedIcon(R.drawable.shaping_s);
        fb1.setSelected(true);
        fb1.setName(getResources().getString(R.string.function_suoxing));

        FunctionBean fb2 = new FunctionBean();
        fb2.setNormalIcon(R.drawable.body);
        fb2.setSelectedIcon(R.drawable.body_s);
        fb2.setName(getResources().getString(R.string.function_meiti));

        FunctionBean fb3 = new FunctionBean();
        fb3.setNormalIcon(R.drawable.relax);
        fb3.setSelectedIcon(R.drawable.relax_s);
        fb3.setName(getResources().getString(R.string.function_fangsong));

        FunctionBean fb4 = new FunctionBean();
        fb4.setNormalIcon(R.drawable.warmup);
        fb4.setSelectedIcon(R.drawable.warmup_s);
        fb4.setName(getResources().getString(R.string.function_reshen));

        FunctionBean fb5 = new FunctionBean();
        fb5.setNormalIcon(R.drawable.stretch);
        fb5.setSelectedIcon(R.drawable.stretch_s);
        fb5.setName(getResources().getString(R.string.function_lashen));

        FunctionBean fb6 = new FunctionBean();
        fb6.setNormalIcon(R.drawable.muscleincrease);
        fb6.setSelectedIcon(R.drawable.muscleincrease_s);
        fb6.setName(getResources().getString(R.string.function_zengji));

        FunctionBean fb7 = new FunctionBean();
        fb7.setNormalIcon(R.drawable.fatburn);
        fb7.setSelectedIcon(R.drawable.fatburn_s);
        fb7.setName(getResources().getString(R.string.function_ranzhi));

        FunctionBean fb8 = new FunctionBean();
        fb8.setNormalIcon(R.drawable.slimming);
        fb8.setSelectedIcon(R.drawable.slimming_s);
        fb8.setName(getResources().getString(R.string.function_shoushen));

        FunctionBean fb9 = new FunctionBean();
        fb9.setNormalIcon(R.drawable.pressing);
        fb9.setSelectedIcon(R.drawable.pressing_s);
        fb9.setName(getResources().getString(R.string.function_anya));

        FunctionBean fb10 = new FunctionBean();
        fb10.setNormalIcon(R.drawable.kneading);
        fb10.setSelectedIcon(R.drawable.kneading_s);
        fb10.setName(getResources().getString(R.string.function_roulie));

        FunctionBean fb11 = new FunctionBean();
        fb11.setNormalIcon(R.drawable.tap);
        fb11.setSelectedIcon(R.drawable.tap_s);
        fb11.setName(getResources().getString(R.string.function_qiaoji));

        FunctionBean fb12 = new FunctionBean();
        fb12.setNormalIcon(R.drawable.massage);
        fb12.setSelectedIcon(R.drawable.massage_s);
        fb12.setName(getResources().getString(R.string.function_tuina));

        functionItems.add(fb1);
        functionItems.add(fb2);
        functionItems.add(fb3);
        functionItems.add(fb4);
        functionItems.add(fb5);
        functionItems.add(fb6);
        functionItems.add(fb7);
        functionItems.add(fb8);
        functionItems.add(fb9);
        functionItems.add(fb10);
        functionItems.add(fb11);
        functionItems.add(fb12);
    }

    private void initWidgets() {
        Logger2.debug("change=oncreate=");
        // The Bluetooth notice starts hidden; onServiceConnected2 hides it again.
        rlNotifyOpenble.setVisibility(View.GONE);

        //arcProgress根据背景图确定基本大小
        final android.widget.RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) arcprogress.getLayoutParams();

        /*首次进入程序 获取控件的大小不准确*/
        ivBg.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on the first layout pass, when ivBg has its real size, then removes itself
                // so later passes do not resize the dial. The dial is 10 dp smaller than the
                // background in each direction. Its stroke width is a third of the background
                // width, by integer division.
                float inset = ScreenUtils.dp2px(MainActivity.this, 10f);
                layoutParams.height = (int) (ivBg.getHeight() - inset);
                layoutParams.width = (int) (ivBg.getWidth() - inset);
                arcprogress.setLayoutParams(layoutParams);
                arcprogress.setStrokeWidth(ivBg.getWidth() / 3);
                ivBg.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // 初始化 RecycleView
        functionAdapter = new FunctionAdapter(functionItems, R.layout.item_main_recycleview, MainActivity.this);
        functionAdapter.setListener(this);

        //rv流程布局实现滑动切换功能
        carouselLayoutManager = new CarouselLayoutManager.Builder(this, (int) ScreenUtils.dp2px(MyApplication.getInstance(), 5)) // set item space here
                .setMaxVisibleItemCount(5)
                .setOrientation(RecyclerView.HORIZONTAL)//设置方向 水平 垂直
                .build();
        carouselLayoutManager.setCenterPageEnabled(true);//启用页面居中
        RecyclerSnapHelper snapHelper = new RecyclerSnapHelper();
        recyclerView.setLayoutManager(carouselLayoutManager);
        recyclerView.setAdapter(functionAdapter);
        snapHelper.attachToRecyclerView(recyclerView);

        // 强度条
        strengthSeekBar = findViewById(R.id.textThumbSeekBar);//拖动condition值
        // The language preference defaults to Chinese; the button is selected when English is
        // active.
        boolean keyIsCnCurrentLang = PreferenceHelper.getInstance().getBoolean("keyIsCnCurrentLang", true);
        iv_changeLanguage.setSelected(!keyIsCnCurrentLang);
    }

    private void initListeners() {
        //禁止strengthSeekBar滑动
        strengthSeekBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        arcprogress.setCallback(new OnProgressCallback() {
            @Override
            public void onProgressChanged(int value) {
                //刻度进度转换成时间
                MainActivity.this.totalTime = (long) (value * 239996.0F);
                MainActivity.this.remainingTime = MainActivity.this.totalTime;
                String time_mmss = TimeFormatter.format(MainActivity.this.totalTime, TimeFormatter.FORMAT_MM_SS);
                tvTime.setText(time_mmss);
                Logger2.debug("测试时间修改tvTime.setText():" + time_mmss);
                countDownTimer.setTotalTime(MainActivity.this.totalTime);
                Logger2.debug("设备从B2__1修改时间进度条写入_setCallback回调:", MainActivity.this.totalTime + "   " + value);
            }
        });

        //每次滑动手松开后执行的方法
        arcprogress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                // On release, the chosen seconds go out as a value command: written at once while
                // the timer runs, otherwise marked pending. The dial is then set to the tick
                // matching totalTime. Returning false leaves the event to the view's own handling.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_UP:
                        Logger2.debug("ACTION_UP==1=", totalTime);
                        command = ControlCommand.getInstance().buildValueCommand((short) (totalTime / 1000));
                        Logger2.debug("设备从B2__修改时间进度条写入:" + ByteUtils.bytesToHex(command));
                        isCommandPending = true;
                        if (bleService != null && iv_time_state.isSelected()) {
                            bleService.writeData(command);
                        }
                        arcprogress.setProgress((int) (totalTime / 239996.0F));
                        Logger2.info("arcprogress", "v=" + (totalTime / 239996.0F));
                        break;
                }
                return false;
            }
        });

        countDownTimer.setListener(new CountdownTimer.OnTickListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each tick records the remaining time, which pausing and the language switch
                // resume from. The dial drops one tick for every 239996 ms that pass.
                MainActivity.this.remainingTime = millisUntilFinished;
                String time = TimeFormatter.format(millisUntilFinished, TimeFormatter.FORMAT_MM_SS);
                tvTime.setText(time);
                arcprogress.setProgress((int) (millisUntilFinished / 239996.0F));
                command = ControlCommand.getInstance().buildValueCommand((short) (millisUntilFinished / 1000));

            }

            @Override
            public void onFinish() {
                //CircleProgress得进度值置零
                arcprogress.setTouch(true);
                // Resets the display to 00:00 and stopped, and records for restoreState that the
                // timer is not running. It then sends a pause command; the button was just
                // deselected, so that write depends only on a bound service.
                arcprogress.setProgress(0);
                tvTime.setText("00:00");
                tvTimeState.setText(getResources().getString(R.string.start_time));
                iv_time_state.setSelected(false);
                PreferenceHelper.getInstance().putBoolean("keyTimeIsRun", false);
                remainingTime = 0;
                isTimerStarted = false;

                //时间走完之后手机发送的命令
                command = ControlCommand.getInstance().buildSettingCommand("STARTORPAUSE", 0);
                Logger2.debug("设备从B2__点击暂停写入:" + ByteUtils.bytesToHex(command));
                if (bleService != null && !iv_time_state.isSelected()) {
                    bleService.writeData(command);//给设备发送暂停指令
                }

            }

        });

        strengthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {//滑动停止
                // Would send the strength after a drag, written while running and otherwise marked
                // pending, the same way the plus/minus buttons do.
                Logger2.debug("设备从B2__修改强度进度条写入:" + seekBar.getProgress());
                command = ControlCommand.getInstance().buildSettingCommand("STRENGTH", seekBar.getProgress());
                Logger2.debug("设备从B2__修改强度进度条写入:" + ByteUtils.bytesToHex(command));
                isCommandPending = true;
                if (bleService != null && iv_time_state.isSelected()) {
                    bleService.writeData(command);
                }

            }
        });

        //RecyclerView滑动翻页监听
        carouselLayoutManager.setOnPageChangeListener(new ViewPagerLayoutManager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // Swiping the carousel to a new page resets time and strength the same way the
                // arrow and item taps do.
                resetTimeMode(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Logger2.debug("onPageScrollStateChanged=", state);
            }
        });
    }

    @Subscribe (threadMode = ThreadMode.MAIN)
    public void OnEvent(BleEvent bleEvent) {
        // Runs on the main thread, so each case may update views and use the handler directly.
        switch (bleEvent.type) {
            case conenctSuccess:
                Bundle bundle = bleEvent.bundle;
                bundle.getBoolean("isReconnect");
                if (connectDialog != null && connectDialog.isShowing()) {
                    connectDialog.dismiss();
                }
                isConnected = true;
                needReconnect = false;
                //连接成功是重新获取参数之后在设置
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (bleService != null) {
                            command = ControlCommand.getInstance().buildSyncCommand();
                            Logger2.debug("设备从B2__自动读取B2内容写入:" + ByteUtils.bytesToHex(command));
                            bleService.writeData(command);
                        }
                    }
                }, 1000);
                break;
            case disConnected:
                // Clearing isTimerStarted lets later device replies apply again. isConnected false
                // makes the start button return early.
                isConnected = false;
                isTimerStarted = false;

                break;
            case refreshRssi:
                if (bleService != null) {
                    // The field is replaced with the service's list, but the adapter only receives
                    // it while the dialog is showing.
                    devices = bleService.getDeviceList();
                    if (connectDialog.isShowing()) {
                        dialogAdapter.setData(devices);
                        Logger2.debug("OnEvent=//" + devices.size());
                    }

                }
                break;

            case refreshPower:
                Bundle data = bleEvent.bundle;
                byte power = data.getByte("keyRefreshPower");
                Bitmap bitmap = null;
                // Battery levels map in bands of 25: 80 gives battery_4, 60 battery_3, 30
                // battery_2 and 10 battery_1. A negative byte matches no band and leaves the icon
                // with a null bitmap.
                if (power >= 75) {
                    int id = R.drawable.battery_4;
                    bitmap = BitmapUtils.decodeSampledBitmap(id, 0, 0);
                } else if (power >= 50) {
                    int id = R.drawable.battery_3;
                    bitmap = BitmapUtils.decodeSampledBitmap(id, 0, 0);

                } else if (power >= 25) {
                    int id = R.drawable.battery_2;
                    bitmap = BitmapUtils.decodeSampledBitmap(id, 0, 0);

                } else if (power >= 0) {
                    int id = R.drawable.battery_1;
                    bitmap = BitmapUtils.decodeSampledBitmap(id, 0, 0);
                }

                tvLeft.setText(power + "%");
                ivPower.setImageBitmap(bitmap);
                break;


            case stopScan:
                dialogProgressBar.setVisibility(View.GONE);
                if (connectDialog.isShowing()) {
                    // When a scan ends with the dialog open and no devices found, the empty state
                    // is shown, then WelcomeActivity opens and this activity finishes.
                    if (devices == null || devices.isEmpty()) {
                        rlNoDevice.setVisibility(View.VISIBLE);
                        dialogRecyclerView.setVisibility(View.INVISIBLE);
                        ActivityUtils.startActivity(this, WelcomeActivity.class);

                        finish();

                    } else {
                        rlNoDevice.setVisibility(View.INVISIBLE);
                        dialogRecyclerView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case keyResponse:
                Bundle bundle1 = bleEvent.bundle;
                Logger2.debug("设备从B2返回的数据:" + bundle1.toString());
                // The reply is read as a Parcelable stored under the same key name, then parsed by
                // handleResponse.
                CommandResponse response = bundle1.getParcelable("keyResponse");
                handleResponse(response);
                break;

            case shutdown:
                onDeviceShutdown();
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown and drops queued scan, reconnect and sync messages. It also
        // unregisters from EventBus so no event reaches the destroyed activity.
        countDownTimer.stop();
        handler.removeCallbacksAndMessages(null);
        Logger2.debug("change=onDestroy=");
        EventBus.getDefault().unregister(this);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens WelcomeActivity and returns false without calling super.onKeyDown for
        // that key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //回到欢迎页面
            ActivityUtils.startActivity(this, WelcomeActivity.class);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    protected void onResume() {
        // Reapplies the saved language on every resume. With needReconnect set, the screen goes
        // back to mode 0; once the service is bound, the dialog and a scan start after one second.
        // Otherwise a bound service is asked for a sync of the device state.
        super.onResume();
        Logger2.debug("是否需要连接:" + needReconnect);
        isForeground = true;
        applyLanguage();
        if (needReconnect) {
            resetTimeMode(0);
            command = ControlCommand.getInstance().buildFullCommand(0, 0, 0, (short) (totalTime / 1000));
        }
        if (bleService != null) {
            if (needReconnect) {
                // The flag is cleared only on this path. Without a bound service it stays set for
                // a later resume or a successful connection.
                needReconnect = false;
                handler.removeMessages(MSG_SCAN);
                Message message = Message.obtain();
                message.what = MSG_SCAN;
                message.obj = true;
                handler.sendMessageDelayed(message, 1000);
            } else {
                command = ControlCommand.getInstance().buildSyncCommand();
                Logger2.debug("设备从B2__自动读取B2内容写入:" + ByteUtils.bytesToHex(command));
                bleService.writeData(command);
            }
        }

        Logger2.debug("onResume=", "onResume");
    }

    @Override
    public void onServiceConnected2(IBinder iBinder) {
        super.onServiceConnected2(iBinder);
        rlNotifyOpenble.setVisibility(View.GONE);
        //服务连上了,发起连接
        Logger2.debug("change=onConnected=" + isConnected);
        String currentConnectAddress = PreferenceHelper.getInstance().getString("keyCurrentConnectAddress", "");
        // With no saved address, a fresh scan opens after one second. With one, a reconnect is
        // scheduled only if the service has a current device that is not connected. Queued
        // messages of the same code are removed first, so at most one is pending.
        if (TextUtils.isEmpty(currentConnectAddress)) {
            handler.removeMessages(MSG_SCAN);
            Message message = Message.obtain();
            message.what = MSG_SCAN;
            message.obj = true;
            handler.sendMessageDelayed(message, 1000);
        } else {
            if (bleService.getCurrentDevice() != null && !bleService.getCurrentDevice().isConnected()) {
                handler.removeMessages(MSG_RECONNECT);
                Message message = Message.obtain();
                message.what = MSG_RECONNECT;
                message.obj = currentConnectAddress;
                handler.sendMessageDelayed(message, 1000);
            }
        }
    }

    @Override
    public void onServiceDisconnected2(ComponentName componentName) {
        super.onServiceDisconnected2(componentName);
    }

    @Override
    public void onBluetoothEnabled() {
        super.onBluetoothEnabled();
    }

    @SuppressLint ("HandlerLeak")
    @OnClick ({R.id.iv_time_state, R.id.iv_left, R.id.iv_function_right, R.id.iv_function_left,
            R.id.iv_right, R.id.SeekBar_less, R.id.SeekBar_plus, R.id.rl_time_switch, R.id.iv_changeLanguage})
    public void onViewClicked(View view) {
        // A single handler for every bound button, switched on the view id.
        switch (view.getId()) {
            case R.id.iv_left:

                //回到欢迎页面
                ActivityUtils.startActivity(this, WelcomeActivity.class);
                isForeground = false;
                break;

            case R.id.iv_right:
                showConnectDialog(false);
                if (bleService != null) {
                    bleService.startScanning(false);
                }

                break;

            case R.id.SeekBar_less:
                // 强度减少
                int strengthLess = strengthSeekBar.getProgress() - 1;

                // At strength 0 the decrement gives -1 and the method returns with nothing
                // changed. The plus button likewise stops at the bar's max.
                if (strengthLess < 0) {
                    return;
                }
                strengthSeekBar.setProgress(strengthLess);
                command = ControlCommand.getInstance().buildSettingCommand("STRENGTH", (byte) strengthLess);
                Logger2.debug("设备从B2__强度减少写入:" + ByteUtils.bytesToHex(command));
                isCommandPending = true;
                if (bleService != null && iv_time_state.isSelected()) {
                    bleService.writeData(command);
                }
                break;

            case R.id.SeekBar_plus:
                int strengthPlus = strengthSeekBar.getProgress() + 1;
                if (strengthPlus > strengthSeekBar.getMax()) {
                    return;
                }
                strengthSeekBar.setProgress(strengthPlus);
                command = ControlCommand.getInstance().buildSettingCommand("STRENGTH", (byte) strengthPlus);
                Logger2.debug("设备从B2__强度增加写入:" + ByteUtils.bytesToHex(command));
                isCommandPending = true;
                if (bleService != null && iv_time_state.isSelected()) {
                    bleService.writeData(command);
                }

                break;

            case R.id.iv_function_left:
                //模式选择左键
                currentPosition = carouselLayoutManager.getCurrentPosition();
                currentPosition--;
                if (currentPosition < 0) {
                    currentPosition = 0;
                }

                recyclerView.smoothScrollToPosition(currentPosition);
                resetTimeMode(currentPosition);
                break;


            case R.id.iv_function_right:
                //模式选择右键
                currentPosition = carouselLayoutManager.getCurrentPosition();
                currentPosition++;
                if (currentPosition > functionItems.size() - 1) {
                    currentPosition = functionItems.size() - 1;
                }

                recyclerView.smoothScrollToPosition(currentPosition);
                resetTimeMode(currentPosition);
                break;
            case R.id.rl_time_switch:

                // The write check runs after the button is deselected, so the pause command is
                // sent whenever a service is bound. The change is also marked pending, so the next
                // start sends a full command.
                if (iv_time_state.isSelected()) { //停止
                    iv_time_state.setSelected(false);
                    tvTimeState.setText(getResources().getString(R.string.start_time));
                    countDownTimer.stop();
                    arcprogress.setTouch(true);
                    totalTime = remainingTime;
                    command = ControlCommand.getInstance().buildSettingCommand("STARTORPAUSE", 0);
                    Logger2.debug("设备从B2__点击暂停写入:" + ByteUtils.bytesToHex(command));
                    isCommandPending = true;
                    if (bleService != null && !iv_time_state.isSelected()) {
                        bleService.writeData(command);//给设备发送暂停指令
                    }
                    isTimerStarted = false;


                } else {//开始
                    // Starting needs a connection. A total of 0, such as the dial set to tick 0,
                    // only shows a toast.
                    if (!isConnected) {
                        return;
                    }
                    if (totalTime == 0) {
                        ToastUtils.showToast(getResources().getString(R.string.toast_setTime));
                    } else {
                        isTimerStarted = true;
                        isTimeSet = true;
                        iv_time_state.setSelected(true);
                        tvTimeState.setText(getResources().getString(R.string.pause_time));
                        Logger2.debug("设备从B2来的总时间1:" + totalTime);
                        countDownTimer.setTotalTime(totalTime);

                        arcprogress.setProgress((int) (totalTime / 239996.0F));

                        countDownTimer.start();

                        Logger2.debug("downTimer");
                        Logger2.debug("设备从B2点击开始按钮写入的数据:" + bleService + "  " +
                                iv_time_state.isSelected());
                        // Settings changed while stopped were not written; they go with the start.
                        command = isCommandPending
                                ? ControlCommand.getInstance().buildFullCommand(1, carouselLayoutManager.getCurrentPosition(),
                                        strengthSeekBar.getProgress(), (short) (totalTime / 1000))
                                : ControlCommand.getInstance().buildSettingCommand("STARTORPAUSE", 1);
                        Logger2.debug("设备从B2点击开始按钮写入的数据:" + ByteUtils.bytesToHex(command));
                        // Cleared after either command is built. Any later change, written at once
                        // or not, sets it again.
                        isCommandPending = false;
                        if (bleService != null && iv_time_state.isSelected()) {
                            bleService.writeData(command);
                        }

                    }
                }

                break;

            case R.id.iv_changeLanguage:
                //切换程序内部语言，而不是切换系统语言
                Logger2.debug("切换语言操作___");

                // The run state is saved before the timer is stopped, so restoreState can restart
                // the countdown from remainingTime when the animation ends. The preference is
                // flipped before the animation, and applyLanguage reads it when the animation
                // starts.
                saveTimerState();
                if (iv_time_state.isSelected()) {
                    countDownTimer.stop();
                }
                isLanguageSwitching = true;
                PreferenceHelper.getInstance().putBoolean("keyIsCnCurrentLang",
                        !PreferenceHelper.getInstance().getBoolean("keyIsCnCurrentLang", true));
                startLanguageSwitch();

                break;


        }
    }

    /**
     * 保存timer的状态(是否在运行)
     */
    private void saveTimerState() {
        PreferenceHelper.getInstance().putBoolean("keyTimeIsRun",
                iv_time_state.isSelected());
    }

    /**
     * 重置状态
     */
    private void restoreState() {
        // Runs when the loading animation ends. The countdown total is reset to remainingTime,
        // which onTick kept current, and the time text is refreshed only when that value is above
        // 0.
        boolean isChinese = PreferenceHelper.getInstance().getBoolean("keyIsCnCurrentLang", true);
        iv_changeLanguage.setSelected(!isChinese);
        isLanguageSwitching = false;
        functionAdapter.notifyDataSetChanged();
        Logger2.debug("测试时间修改tvTime__:" + remainingTime);
        if (remainingTime > 0) {
            String time_mmss = TimeFormatter.format(remainingTime, TimeFormatter.FORMAT_MM_SS);
            tvTime.setText(time_mmss);
        }
        countDownTimer.setTotalTime(remainingTime);

        boolean timeIsRun = PreferenceHelper.getInstance().getBoolean("keyTimeIsRun", false);
        // Restarts the countdown only if it was running when the switch began, and sets the button
        // and label to match.
        if (timeIsRun) {
            //自动开启
            countDownTimer.start();
            command = ControlCommand.getInstance().buildRunStateCommand(1);
        } else {
            command = ControlCommand.getInstance().buildRunStateCommand(0);
        }

        tvShowtime.setText(getResources().getString(R.string.time));
        tvShowStrength.setText(getResources().getString(R.string.strength));
        tvShowFunction.setText(getResources().getString(R.string.function));

        iv_time_state.setSelected(timeIsRun);
        tvTimeState.setText(getResources().getString(timeIsRun ? R.string.pause_time : R.string.start_time));
    }


    /**
     * 语言改变
     */
    void applyLanguage() {

        // Sets the app's Resources configuration to Chinese or English and reloads the label
        // texts. Writing the value back stores the default true the first time it is read.
        boolean isChinese = PreferenceHelper.getInstance().getBoolean("keyIsCnCurrentLang", true);
        Resources resources = getResources();//获得res资源对象
        Configuration config = resources.getConfiguration();//获得设置对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。


        config.locale = isChinese ? Locale.CHINESE : Locale.ENGLISH;
        resources.updateConfiguration(config, dm);
        tvShowtime.setText(getResources().getString(R.string.time));
        tvShowStrength.setText(getResources().getString(R.string.strength));
        tvShowFunction.setText(getResources().getString(R.string.function));
        tvAppTitleName.setText(getResources().getString(R.string.app_name));
        PreferenceHelper.getInstance().putBoolean("keyIsCnCurrentLang", isChinese);
    }


    /**
     * 设备关机时的处理
     */
    void onDeviceShutdown() {//这个方法是关机的时候触发
        // Reached from a reply of type -79 and from the shutdown event. WelcomeActivity opens only
        // if this screen is in front. The service then disconnects, and the saved address is
        // cleared so onServiceConnected2 will scan rather than reconnect. Finally the activity
        // finishes.
        if (isForeground) {
            //为了退出后预先跳转好回到欢迎界面
            ActivityUtils.startActivity(this, WelcomeActivity.class);
        }

        if (bleService != null) {
            bleService.disconnect();
            bleService.setConnected(false);
        }

        PreferenceHelper.getInstance().putString("keyCurrentConnectAddress", "");
        finish();
    }

    public void startLanguageSwitch() {
        // Shows the loading dialog with the listener below; that listener's start and end
        // callbacks carry out the switch.
        LoadingDialog.show(this, true, null, animationListener);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            Logger2.debug("动画翻转___onAnimationStart");
            // applyLanguage runs when the animation starts and restoreState when it ends, so the
            // countdown stays stopped in between.
            applyLanguage();
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            Logger2.debug("动画翻转___onAnimationEnd");
            restoreState();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            Logger2.debug("动画翻转___onAnimationRepeat");
        }
    };
}
