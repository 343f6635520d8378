/*
 * Application subclass that sets up crash reporting, the networking engine and the image loader
 * once at startup, and serves as a process-wide hub reached through getInstance. It keeps an
 * ordered list of running activities that other code fills through addActivity and removeActivity.
 * exit, exitWithDoubleClick and jumpToLogin drain that list to finish screens. Static helpers
 * supply image display options, and initUmeng runs an update check tied to the given activity.
 */
package com.vellero.bb;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.vellero.bb.ui.activity.auth.LoginActivity;
import com.vellero.bb.util.KeyboardUtil;
import com.vellero.bb.util.ToastUtil;
import com.vellero.netengine.ApiRespHandler;
import com.vellero.netengine.OKVolley;
import com.vellero.netengine.VolleyRespHandler;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.LinkedList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 应用应用程序类
 */
public class App extends Application {

    public static ScheduledExecutorService sExecutorService = Executors.newScheduledThreadPool(5);
    // 便于全局访问
    private static App sInstance;

    // 所有已启动Activity
    private LinkedList<Activity> mActivities = new LinkedList<>();

    private static final String TAG = App.class.getSimpleName();

    /**
     * Time in milliseconds of the last back press that showed the exit tip; it starts at 0, so the
     * first press always shows the tip.
     */
    private long mLastPressBackKeyTime;

    public App() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the initializers below run, so getInstance already returns this object while
        // they execute.
        sInstance = this;

        // bugly异常捕获
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        // 网络引擎初始化
        initNetengine();

        initImageLoader();
    }

    /* Networking engine */
    private void initNetengine() {
        OKVolley.init(this);
        ApiRespHandler.init("error", "message", "data", 0, -1, -2);
        VolleyRespHandler.setIsDebug(false);
    }

    /* ImageLoader */
    private void initImageLoader() {
        // Loader threads run at priority 3 (NORM_PRIORITY 5 minus 2), and disk-cache file names
        // are MD5 hashes. LIFO order loads the most recently requested image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(getDefaultImgOptions())
                .build();
        ImageLoader.getInstance().init(config);
    }

    public static DisplayImageOptions getDefaultImgOptions() {
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 100x100 bitmap takes
        // 20,000 bytes; transparency is dropped.
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        return imgOptions;
    }

    public static DisplayImageOptions getAvatarImgOptions() {
        // Caches in memory only, and the avatar placeholder covers loading, an empty URI and a
        // failed load alike.
        DisplayImageOptions imgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageOnLoading(R.mipmap.holder_avatar)
                .showImageForEmptyUri(R.mipmap.holder_avatar)
                .showImageOnFail(R.mipmap.holder_avatar)
                .build();
        return imgOptions;
    }

    public static App getInstance() {
        return sInstance;
    }

    public void addActivity(Activity activity) {
        mActivities.add(activity);
    }

    public void removeActivity(Activity activity) {
        mActivities.remove(activity);
    }

    /**
     * 在双击系统返回按键时退出应用程序
     */
    public void exitWithDoubleClick() {
        // Example: a press at 10,000 ms stores the time and shows the tip. A press at 11,200 ms is
        // 1,200 ms later, within the 1,500 ms window, and exits. A press at 11,600 ms restarts the
        // window and shows the tip again.
        if (System.currentTimeMillis() - mLastPressBackKeyTime <= 1500L) {
            exit();
        } else {
            mLastPressBackKeyTime = System.currentTimeMillis();
            ToastUtil.show(R.string.exit_tip);
        }
    }

    /**
     * 退出应用程序
     */
    public void exit() {
        // Polls every entry from the head until the list is empty, finishing those not already
        // finishing, and then kills the process.
        while (mActivities.size() != 0) {
            Activity activity = mActivities.poll();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.gc();
        System.exit(0);
    }

    /**
     * 友盟更新检查
     */
    public void initUmeng(final Activity activity) {
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setDeltaUpdate(false);
        UmengUpdateAgent.setUpdateOnlyWifi(true);
        // With the popup off, the listener below alone decides whether to show a dialog; update is
        // called only after all options are set.
        UmengUpdateAgent.setUpdateAutoPopup(false);
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    // 有可用更新
                    case 0:
                        UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                        break;
                    default:
                        break;
                }
            }
        });
        UmengUpdateAgent.update(activity);
    }

    public String getCurrentVersionName() {
        // Returns null when the package lookup throws.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {

        }
        return versionName;
    }

    public void jumpToLogin(Activity lastActivity) {
        // Polls from the head (oldest added first) until one entry remains, finishing each polled
        // activity that is neither already finishing nor lastActivity. If lastActivity was added
        // last, it is the entry left in the list. lastActivity finishes itself only after the
        // login screen starts.
        while (mActivities.size() != 1) {
            Activity activity = mActivities.poll();
            if (!activity.isFinishing() && activity != lastActivity) {
                activity.finish();
            }
        }

        KeyboardUtil.closeKeyboard(lastActivity);
        lastActivity.startActivity(new Intent(lastActivity, LoginActivity.class));
        lastActivity.overridePendingTransition(R.anim.activity_forward_enter,R.anim.activity_forward_exit);
        lastActivity.finish();
    }
}
