/*
 * Briefly shows a window that wakes the screen and asks the system to dismiss the keyguard, then
 * closes itself. launch starts it as a new task kept out of recents. onCreate sets the window
 * flags and, on API 26+, the dismiss request, all before it inflates the layout. onResume posts
 * finish() on the layout's fl view: with no delay on API 26+ except on one ROM singled out by
 * RomUtils, and after 500 ms otherwise.
 */
package com.yy.pushsvc.locknotification;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.yy.pushsvc.lock.R;
import com.yy.pushsvc.util.RomUtils;

public class DisableKeyguardActivity extends FragmentActivity {

    public static void launch(Context context) {
        Intent intent = new Intent(context, DisableKeyguardActivity.class);
        // NEW_TASK lets a non-Activity context such as a service start this screen, and
        // EXCLUDE_FROM_RECENTS keeps the short-lived window out of the recent-apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Not-touch-modal together with watch-outside-touch lets touches outside this window's
        // bounds pass to windows behind it, and this window still receives an outside event.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                , WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                , WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        KeyguardManager manager = ((KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE));
        // requestDismissKeyguard exists only from API 26, and the null callback means the outcome
        // is never observed here.
        if (null != manager && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.requestDismissKeyguard(this, null);
        }
        // On older builds of the ROM matched by this RomUtils check, FLAG_DISMISS_KEYGUARD is
        // added again, the same rule LockActivity.setLockShow applies.
        if (RomUtils.isXiaomi() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        }

        // setTurnScreenOn is the API 27+ counterpart of the FLAG_TURN_SCREEN_ON flag added above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setTurnScreenOn(true);
        }

        setContentView(R.layout.activity_disable_keyguard);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.alpha = 1.0f;
        window.setAttributes(attributes);
    }

    @Override
    public void onResume() {
        super.onResume();
        long delayTime = 0;
        // The delay is 0 ms on API 26+ unless the RomUtils ROM check matches, and 500 ms in every
        // other case. Posting through the view queues finish() on the main thread after the
        // current resume work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !RomUtils.isOppo()) {
            delayTime = 0;
        } else {
            delayTime = 500;
        }
        findViewById(R.id.fl).postDelayed(new Runnable() {
            public void run() {
                finish();
            }
        }, delayTime);
    }
}
