package com.caltetix.biobridge.ble;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.caltetix.biobridge.R;
import com.caltetix.biobridge.data.ModeData;
import com.caltetix.biobridge.fan.BaseActivity;
import com.caltetix.biobridge.views.OrganSystemGridLayoutKt;

import fan.zhang.system.func.ContextFuncKt;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.Nullable;

@Metadata(bv = {1, 0, 3}, d1 = {"\0#\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\b\n\u0002\b\u0003\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0005*\u0001\b\u0018\0 \u00102\u00020\u0001:\u0001\u0010B\u0005\u00a2\u0006\u0002\u0010\u0002J\b\u0010\u000b\u001a\u00020\fH\u0016J\b\u0010\r\u001a\u00020\fH\u0016J\b\u0010\u000e\u001a\u00020\fH\u0016J\b\u0010\u000f\u001a\u00020\fH\u0014R\u0014\u0010\u0003\u001a\u00020\u0004X\u0096D\u00a2\u0006\b\n\0\u001a\u0004\b\u0005\u0010\u0006R\u0010\u0010\u0007\u001a\u00020\bX\u0082\u000e\u00a2\u0006\u0004\n\u0002\u0010\tR\u000e\u0010\n\u001a\u00020\u0004X\u0082\u000e\u00a2\u0006\u0002\n\0\u00a8\u0006\u0011"}, d2 = {"Lcom/caltetix/biobridge/ble/BleDetectionCountdownTimerActivity;", "Lcom/caltetix/biobridge/fan/BaseActivity;", "()V", "layoutId", "", "getLayoutId", "()I", "mHandler", "com/caltetix/biobridge/ble/BleDetectionCountdownTimerActivity$mHandler$1", "Lcom/caltetix/biobridge/ble/BleDetectionCountdownTimerActivity$mHandler$1;", "mTimer", "addListener", "", "initData", "initView", "onDestroy", "Companion", "app_productSMMMRelease"}, k = 1, mv = {1, 1, 16})
public final class BleDetectionCountdownTimerActivity extends BaseActivity {
    public static final int WHAT_COUNT_DOWN_TIMER = 100;
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    public final int layoutId = R.layout.activity_ble_detection_count_down_timer;
    public Handler mHandler;
    public int mTimer = 5;

    @Override
    public int getLayoutId() {
        return this.layoutId;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {
    }

    public BleDetectionCountdownTimerActivity() {
        final BleDetectionCountdownTimerActivity bleDetectionCountdownTimerActivity = this;
        // Ticks once per second, showing the remaining count; at 1 it leaves the screen
        this.mHandler = new Handler() {
            @Override
            public void handleMessage(@Nullable Message msg) {
                super.handleMessage(msg);
                boolean z = false;
                if (msg != null && msg.what == BleDetectionCountdownTimerActivity.WHAT_COUNT_DOWN_TIMER) {
                    z = true;
                }
                if (z) {
                    bleDetectionCountdownTimerActivity.mTimer = bleDetectionCountdownTimerActivity.mTimer - 1;
                    int resId = OrganSystemGridLayoutKt.getDrawableIdByString(bleDetectionCountdownTimerActivity, "icon_" + bleDetectionCountdownTimerActivity.mTimer);
                    ((ImageView) bleDetectionCountdownTimerActivity.findViewById(R.id.mBleDetectionTimerView)).setImageResource(resId);
                    if (bleDetectionCountdownTimerActivity.mTimer == 1) {
                        if (ModeData.INSTANCE.getMode() == 1) {
                            ContextFuncKt.startActivity(bleDetectionCountdownTimerActivity, BleDetectionActivity.class);
                        }
                        bleDetectionCountdownTimerActivity.finish();
                        return;
                    }
                    sendEmptyMessageDelayed(BleDetectionCountdownTimerActivity.WHAT_COUNT_DOWN_TIMER, 1000L);
                }
            }
        };
    }

    @Override
    public void addListener() {
        this.mHandler.sendEmptyMessageDelayed(100, 1000L);
    }

    @Override
    public void onDestroy() {
        this.mHandler.removeCallbacksAndMessages((Object) null);
        super.onDestroy();
    }

    @Metadata(bv = {1, 0, 3}, d1 = {"\0\u0012\n\u0002\u0018\u0002\n\u0002\u0010\0\n\u0002\b\u0002\n\u0002\u0010\b\n\0\b\u0086\u0003\u0018\u00002\u00020\u0001B\u0007\b\u0002\u00a2\u0006\u0002\u0010\u0002R\u000e\u0010\u0003\u001a\u00020\u0004X\u0086T\u00a2\u0006\u0002\n\0\u00a8\u0006\u0005"}, d2 = {"Lcom/caltetix/biobridge/ble/BleDetectionCountdownTimerActivity$Companion;", "", "()V", "WHAT_COUNT_DOWN_TIMER", "", "app_productSMMMRelease"}, k = 1, mv = {1, 1, 16})
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
