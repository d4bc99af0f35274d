/*
 * Keeps the state of the current call in a static singleton and shows a floating call-timer window
 * while the call screen is minimised. getInstance can hand out a plain object before Android has
 * created the service. When the system later creates the service, onCreate copies that saved state
 * into the real instance and replaces the singleton. onMinimizeVoip starts the service,
 * onStartCommand adds the window if a call is active and overlays are allowed, and markVoiceDel
 * clears the state, closes the window and stops a running service.
 */
package com.norrofen.dachuan.view.ronglian.small;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.dachuan.view.activity.car.RealTimeCallActivity;
import com.norrofen.library.app.XApplication;
import com.yuntongxun.ecsdk.ECVoIPCallManager;

/**
 * 音视频通话最小化服务
 *
 * 保存当前通话的现场（通话id、类型、对方id等），通话界面关闭后回来时据此恢复；
 * 记录接通时间，算出通话时长；
 * 通话界面最小化时服务运行，显示一个悬浮小窗口（通话时长），点击回到通话界面，通话结束时停止。
 */
public class VoiceMeetingService extends Service {

    private static VoiceMeetingService sInstance;

    /**
     * Static so that markVoiceDel, onDestroy and callers reach the same window through any
     * instance. onStartCommand only creates a window when this is null, so there is at most one.
     */
    private static MiniWindow mMiniWindow;

    /**
     * 服务是否在运行（最小化期间）
     */
    private static boolean sRunning = false;

    /**
     * 当前通话id，为空表示没有通话
     */
    public String callId;
    /**
     * 通话界面的 mIncomingCall，原样保存、原样取回
     */
    public boolean outgoingCall;
    public ECVoIPCallManager.CallType callType;
    /**
     * 对方id
     */
    public String contactId;
    /**
     * 直通车通话id（上报通话结果时作为userId）
     */
    public String nickname;
    /**
     * 接通的时间（毫秒），0表示未接通
     */
    public long mDuration;

    /**
     * 最小化时小窗口是否是视频通话
     */
    private boolean mIsVideo;

    /**
     * 通话现场；服务没有运行时也可用
     */
    public static VoiceMeetingService getInstance() {
        if (sInstance == null) {
            // An object created with new is only a data holder, not a running service, and its
            // Context methods cannot be used until the system's instance replaces it.
            sInstance = new VoiceMeetingService();
        }
        return sInstance;
    }

    /**
     * 是否有正在进行的通话
     */
    public static boolean inMeeting() {
        return !TextUtils.isEmpty(getInstance().callId);
    }

    /**
     * 通话时长（秒），未接通为0
     */
    public static long getDuration() {
        long start = getInstance().mDuration;
        if (start <= 0) {
            return 0;
        }
        // mDuration holds the connect timestamp, so elapsed seconds are now minus start divided by
        // 1000; for example, 125500 ms gives 125.
        return (System.currentTimeMillis() - start) / 1000;
    }

    public static MiniWindow getMiniWindow() {
        return mMiniWindow;
    }

    /**
     * @return 正在显示的小窗口，没有时为null
     */
    public MiniWindow getVoipSmallWindow() {
        return mMiniWindow;
    }

    /**
     * 重置通话计时
     */
    public void setTime() {
        mDuration = 0;
    }

    /**
     * 关闭小窗口
     */
    public void dest() {
        if (mMiniWindow != null) {
            mMiniWindow.dismiss();
        }
    }

    /**
     * 通话结束：清除通话现场，关闭小窗口，停止服务
     */
    public void markVoiceDel() {
        callId = null;
        outgoingCall = false;
        callType = null;
        contactId = null;
        nickname = null;
        mDuration = 0;
        dest();
        // stopSelf only works on the system-created instance, which is why the running flag is
        // checked. The call fields are cleared either way.
        if (sRunning) {
            stopSelf();
        }
    }

    /**
     * 通话界面最小化
     *
     * @param minimize true最小化（显示小窗口），false关闭小窗口
     * @param isVideo  是否视频通话
     */
    public void onMinimizeVoip(boolean minimize, boolean isVideo) {
        if (!minimize) {
            dest();
            return;
        }
        // Stored on the current instance before the service starts; onCreate copies it if the
        // system creates a new instance.
        mIsVideo = isVideo;
        Context context = XApplication.getInstance();
        context.startService(new Intent(context, VoiceMeetingService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 系统创建的服务接管已保存的通话现场
        VoiceMeetingService saved = sInstance;
        if (saved != null && saved != this) {
            callId = saved.callId;
            outgoingCall = saved.outgoingCall;
            callType = saved.callType;
            contactId = saved.contactId;
            nickname = saved.nickname;
            mDuration = saved.mDuration;
            mIsVideo = saved.mIsVideo;
        }
        sInstance = this;
        sRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with no active call stops at once. START_NOT_STICKY keeps the system from
        // recreating the service after it is killed.
        if (!inMeeting()) {
            stopSelf();
            return START_NOT_STICKY;
        }
        if (mMiniWindow == null) {
            // From API 23 the overlay needs the user's draw-over-apps permission. Without it only
            // a toast appears, and the service keeps running with no window.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "未开启悬浮窗权限，无法显示通话小窗口", Toast.LENGTH_SHORT).show();
            } else {
                mMiniWindow = new MiniWindow(this, mIsVideo);
                mMiniWindow.show();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Cleared first so a later markVoiceDel does not call stopSelf on a destroyed service.
        sRunning = false;
        dest();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 悬浮小窗口：显示通话类型和时长，每秒刷新，点击回到通话界面
     */
    public static class MiniWindow {
        private final WindowManager windowManager;
        private final TextView view;
        private final boolean video;
        private final Handler handler = new Handler(Looper.getMainLooper());
        /**
         * Runs on the main looper, rewriting the label and reposting itself every second until
         * dismiss removes it.
         */
        private final Runnable tick = new Runnable() {
            @Override
            public void run() {
                view.setText((video ? "视频通话 " : "语音通话 ") + formatTime(getDuration()));
                handler.postDelayed(this, 1000);
            }
        };

        MiniWindow(final Context context, boolean video) {
            this.video = video;
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            view = new TextView(context);
            view.setTextColor(Color.WHITE);
            view.setBackgroundColor(0xCC000000);
            // 12 dp in pixels, for example 36 px at density 3; show also uses it to set the
            // vertical offset.
            int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 回到通话界面，界面从服务中恢复通话现场
                    Intent intent = new Intent(context, RealTimeCallActivity.class);
                    // Needed because the context is a service, not an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            });
        }

        void show() {
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                            ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                            : WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    PixelFormat.TRANSLUCENT);
            // Placed at the top end corner and pushed down by eight times the padding, for example
            // 288 px at density 3.
            params.gravity = Gravity.TOP | Gravity.END;
            params.y = view.getPaddingTop() * 8;
            windowManager.addView(view, params);
            handler.post(tick);
        }

        public void dismiss() {
            handler.removeCallbacks(tick);
            // Checks for a parent so that dismissing a window that was never added, or was already
            // removed, does not throw.
            if (view.getParent() != null) {
                windowManager.removeView(view);
            }
            if (mMiniWindow == this) {
                mMiniWindow = null;
            }
        }

        /**
         * 秒数转为 mm:ss，满一小时为 HH:mm:ss
         */
        private static String formatTime(long seconds) {
            // Example: 3725 s gives 01:02:05, while 125 s gives 02:05.
            if (seconds >= 3600) {
                return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
            }
            return String.format("%02d:%02d", seconds / 60, seconds % 60);
        }
    }
}
