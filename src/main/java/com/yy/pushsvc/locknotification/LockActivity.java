/*
 * Full-screen page shown above the lock screen that presents stored lock-screen push messages as a
 * swipeable pager under a clock. startMyself passes an ArrayList<LockInfo> in the intent. onCreate
 * configures the window before super.onCreate, inflates the layout and has ViewBuilder turn the
 * list into one View per message. It then wires the pager and indicator in initView and reports
 * each message as shown. A minute-tick receiver registered in initView keeps the time text current
 * until onDestroy unregisters it. Any exception during onCreate is logged and finishes the
 * activity.
 */
package com.yy.pushsvc.locknotification;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belviren.hiidostatis.defs.obj.Property;
import com.yy.pushsvc.LockInfo;
import com.yy.pushsvc.bridge.YYPushMsgDispacher;
import com.yy.pushsvc.core.log.PushLog;
import com.yy.pushsvc.lock.R;
import com.yy.pushsvc.services.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.RomUtils;
import com.yy.pushsvc.util.ScreenUtil;
import com.yy.pushsvc.widget.PushGalleryIndicator;
import com.yy.pushsvc.widget.ZoomOutPagerTransformer;

import java.util.ArrayList;
import java.util.List;

import tv.athena.util.TimeUtils;

public class LockActivity extends Activity {
    public ViewPager viewpager;
    public PushGalleryIndicator mPagerNavigation;
    public TextView mTimeTv;
    public TextView mYearTv;
    /**
     * One page View per message, built in onCreate. The adapter, the indicator width and the
     * scroll math all read this list, so it must be set before initView runs.
     */
    public List<View> views;
    public ViewPagerAdapter pagerAdapter;
    public SystemTimeChangedReceiver receiver;
    public static final String TAG = "LockActivity";
    public static final String INTENT_ENTITY = "INTENT_ENTITY";
    /**
     * Gap between pages in dp, converted with ScreenUtil.dpToPx when it is applied.
     */
    public static final int ITEM_MARGIN = 20;//dp
    /**
     * Messages read from the INTENT_ENTITY extra; onCreate reports each one as shown.
     */
    public ArrayList<LockInfo> entity;

    /**
     * Sets the hide-navigation and immersive bits on the window's layout params, separately from
     * the decor-view flags set in setImmersiveSticky.
     */
    private void hideNavigation() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                //隐藏导航栏
                View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
    }

    /**
     * activity 入口
     * @param context
     * @param entityList ArrayList<LockInfo>
     */
    public static void startMyself(Context context, ArrayList<LockInfo> entityList) {
        // A null list starts nothing, while an empty list still starts the activity.
        if (entityList == null) {
            return;
        }
        PushLog.inst().log( TAG + ",startActivity()");
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra(INTENT_ENTITY, entityList);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initView() {
        viewpager = (ViewPager) findViewById(R.id.ll_lock_pager_viewpager);
        mPagerNavigation = (PushGalleryIndicator) findViewById(R.id.tv_lock_pager_navigation);
        mTimeTv = (TextView) findViewById(R.id.tv_lock_pager_time);
        mYearTv = (TextView) findViewById(R.id.tv_lock_pager_year);
        // ACTION_TIME_TICK arrives once a minute and only reaches receivers registered in code.
        // That is why it is registered here and released in onDestroy.
        IntentFilter filter = new IntentFilter();
        // 时间的流逝
        filter.addAction(Intent.ACTION_TIME_TICK);
        receiver = new SystemTimeChangedReceiver();
        registerReceiver(receiver, filter);
        setCurTime();
        findViewById(R.id.ll_lock_pager_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
                // The dismiss request needs API 26. It is skipped when the RomUtils ROM check
                // matches or the keyguard is not locked. finish() runs in every case.
                if (null != keyguardManager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && !RomUtils.isOppo()) {
                    if (isKeyguardLocked()) {
                        keyguardManager.requestDismissKeyguard(LockActivity.this, null);
                    }
                }
                finish();
            }
        });
        // The indicator track is 140 dp split evenly by page count, so with 4 pages each segment
        // is 35 dp in pixels. views must hold at least one page here because its size is the
        // divisor.
        mPagerNavigation.setIndicatorWidth(ScreenUtil.dpToPx(140) / views.size());
        // With a single page the indicator is hidden but keeps its layout space.
        if (views.size() <= 1) {
            mPagerNavigation.setVisibility(View.INVISIBLE);
        }
        pagerAdapter = new ViewPagerAdapter();
        viewpager.setAdapter(pagerAdapter);
        viewpager.setPageMargin(ScreenUtil.dpToPx(ITEM_MARGIN));
        // Keeps up to three pages on each side of the current page attached, so neighbouring cards
        // stay built while the user swipes.
        viewpager.setOffscreenPageLimit(3);
        // true selects reverse drawing order for the pages; the transformer receives 0.8f as its
        // argument.
        viewpager.setPageTransformer(true, new ZoomOutPagerTransformer(0.8f));
        viewpager.addOnPageChangeListener(mOnPageChangeListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        try {
            PushLog.inst().log(TAG + ",onCreate()");
            // Window flags and system UI settings are applied before super.onCreate and
            // setContentView, so they are in place when the window first shows. setStatusBarColor
            // then clears the translucent-status flag that setImmersiveSticky sets.
            setImmersiveSticky();
            setStatusBarColor();
            hideNavigation();
            setLockShow();
            setBlurBackground();
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_push_lock_pager);

            // A missing extra yields null. The size() call below then throws into the catch, which
            // finishes the activity.
            entity = (ArrayList<LockInfo>) getIntent().getSerializableExtra(INTENT_ENTITY);

            PushLog.inst().log(TAG + ",entitySize=" + entity.size());
            // The dark-bar result from NoficationBar is passed to ViewBuilder when it builds one
            // View per LockInfo.
            boolean darkNotificationBar = new NoficationBar().isDarkNotificationBar(this);
            views = new ViewBuilder().getNotificationView(this, entity,darkNotificationBar);
            if (views == null || views.size() == 0) {
                finish();
            }
            initView();
            // These reports run after initView, so messages are counted as shown only if the pager
            // setup did not throw.
            for (LockInfo pushMessage : entity) {
                reportShow(pushMessage.msgId, pushMessage.payload, "" + pushMessage.pushId,
                    pushMessage.channelType);
            }
        } catch (Throwable e) {
            finish();
            PushLog.inst().log(TAG + ",onCreate(),erro=" + e.toString());
        }
    }

    /**
     * Serves the prebuilt views list directly. instantiateItem adds the page View and returns that
     * same object as the key, which is why isViewFromObject can compare by identity. destroyItem
     * removes the view again.
     */
    public class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports zero pages while views is null.
            return views != null ? views.size() : 0;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView(views.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private boolean isKeyguardLocked() {
        KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return km != null && km.isKeyguardLocked();
    }

    /**
     * Moves the indicator bar in step with swipes; onPageScrolled is the only callback that does
     * anything.
     */
    public ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // translationX = (position % size + offset) * segment width. With a segment width of
            // 100 px, position 1 and offset 0.25, the bar moves to 125 px.
            int indexSize = position % views.size();
            float translationX = indexSize * mPagerNavigation.getIndicatorWidth()
                    + positionOffset * mPagerNavigation.getIndicatorWidth();
            mPagerNavigation.setIndicatorTranslationX(translationX);
        }

        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * 设置系统栏半透明沉浸式-设置flag
     */
    public void setImmersiveSticky() {
        // Requests a translucent status bar. On API 19+ it also lays content out behind the status
        // and navigation bars, with sticky immersive mode.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_VISIBLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    /**
     * Hours are not padded but minutes are: 9 h 5 min shows as 9:05 and 14 h 30 min as 14:30. The
     * date line is formatted by TimeUtils with the year.mon.day pattern.
     */
    private void setCurTime() {
        int hourOf24HClock = TimeUtils.getHourOf24HClock(System.currentTimeMillis());
        int minute = TimeUtils.getMinute(System.currentTimeMillis());
        if (minute < 10) {
            mTimeTv.setText(hourOf24HClock + ":0" + minute);
        } else {
            mTimeTv.setText(hourOf24HClock + ":" + minute);
        }
        mYearTv.setText(TimeUtils.getFormatTimeString(System.currentTimeMillis(), "year.mon.day"));
    }

    /**
     * 锁屏上方显示
     */
    private void setLockShow() {
        // FLAG_SHOW_WHEN_LOCKED lets this window appear over the keyguard, and on API 27+
        // setShowWhenLocked is called as well.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // On older builds of the ROM matched by this RomUtils check, FLAG_DISMISS_KEYGUARD is also
        // added.
        if (RomUtils.isXiaomi() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//小米8.0以下
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true);
        }
    }

    @SuppressLint("CheckResult")
    private void setBlurBackground() {
        try {
            Window window = getWindow();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
                // 这里获取到了权限
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                Drawable wallpaperDrawable = wallpaperManager.getDrawable();
                if (wallpaperDrawable == null) {
                    PushLog.inst().log("LockActivity,wallpaper==null");
                    window.setBackgroundDrawableResource(R.drawable.icon_gallery_bg_default);
                }
            }
        } catch (Exception e) {
            PushLog.inst().log(TAG + ",checkSelfPermission error:" + e);
        }
    }

    /**
     * Lets the window draw the system bar backgrounds and clears translucent status, so that on
     * API 23+ a transparent status bar color takes effect.
     */
    private void setStatusBarColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PushLog.inst().log( TAG + ",onDestroy");
        // receiver is still null if onCreate failed before initView, so this check skips
        // unregistering a receiver that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        PushLog.inst().log( TAG + ",onPause");
    }

    public class SystemTimeChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // 时间流逝
            if (action.equals(Intent.ACTION_TIME_TICK)) {
                setCurTime();
            }
        }
    }

    /**
     * Forwards the shown message to YYPushMsgDispacher.onNotificationArrived, with pushid parsed
     * back to a long and payload as default-charset bytes. It then sends a
     * PushLockNotificationShow event with msgid and pushid properties. A failure is logged, and
     * the caller's loop goes on to report the remaining messages.
     */
    private void reportShow(long msgid, String payload, String pushid, String channelType) {
        try {
            YYPushMsgDispacher.getInstance().onNotificationArrived(msgid, Long.valueOf(pushid),
                    payload.getBytes(), channelType, getApplicationContext(), 2);
            Property property = new Property();
            property.putString("msgid", String.valueOf(msgid));
            property.putString("pushid", String.valueOf(pushid));
            PushReporter.getInstance().reportNotificationEventToHiido(
                    "PushLockNotificationShow", channelType, property);
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",reportShow,erro" + e);
        }
    }
}
