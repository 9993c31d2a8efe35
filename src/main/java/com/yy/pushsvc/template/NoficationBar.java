/*
 * Works out whether the notification background is dark. It builds a throwaway notification, turns
 * its content view into real views, finds the title TextView and compares that text color with
 * black. An Activity context inflates a NotificationCompat layout; any other context applies the
 * framework builder's RemoteViews. When android.R.id.title is absent, both paths fall back to
 * walking the view tree with iteratorView and a Filter callback. The titleColor field carries the
 * color out of that callback on the non-Activity path.
 */
package com.yy.pushsvc.template;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.yy.pushsvc.core.log.PushLog;

import java.util.ArrayList;
import java.util.List;

public class NoficationBar {
    public static final String TAG = "NoficationBar";
    public static String DUMMY_TITLE = "DUMMY_TITLE";

    /**
     * Euclidean RGB distance below which two colors count as similar; black to white is about
     * 441.7.
     */
    public static final double COLOR_THRESHOLD = 180.0;

    public int titleColor;

    public interface Filter {
        void filter(View v);
    }

    /**
     * 判断通知栏是否是深色系
     */
    public boolean isDarkNotificationBar(Context context) {
        boolean isDark = false;
        try {
            // A title color far from black implies light text on a dark bar. Gray 0x646464 is
            // about 173.2 from black, under 180, so the bar counts as light; 0x808080 is about
            // 221.7, so it counts as dark. Any exception leaves the result false.
            isDark = !isColorSimilar(Color.BLACK, getNotificationTitleColor(context));
        } catch (Throwable e)  {
            PushLog.inst().log("NoficationBar.templateNotificationIntercept() exception:" + Log.getStackTraceString(e));
        }
        return isDark;

    }

    private int getNotificationTitleColor(Context context) {
        int color = Color.BLACK;
        if (context instanceof Activity) {
            color = getNotificationColorCompat(context);
        } else {
            color = getNotificationColorInternal(context);
        }
        return color;
    }

    /**
     * 通过NotificationCompat创建
     */
    private int getNotificationColorCompat(Context context) {
        int color = Color.BLACK;
        Notification notification = new NotificationCompat.Builder(context).build();
        if (notification != null && notification.contentView != null) {
            int layoutId = notification.contentView.getLayoutId();
            ViewGroup notificationLayout =(ViewGroup) LayoutInflater.from(context).inflate(layoutId, null);
            TextView titleView = (TextView) notificationLayout.findViewById(android.R.id.title);

            if (titleView == null) {
                // Take the TextView with the largest text size as the title
                final List<TextView> textViews = new ArrayList<>();

                 iteratorView(notificationLayout, new Filter() {
                     @Override
                     public void filter(View v) {
                         if (v instanceof TextView) {
                             textViews.add((TextView) v);
                         }
                     }
                 });

                // Starting at Integer.MIN_VALUE lets the first TextView's size win; on ties the
                // earlier view in traversal order is kept.
                float maxTextSize = Integer.MIN_VALUE;
                int maxTextindex = 0;
                int size = textViews.size();
                for (int i = 0; i < size; i++) {
                    float textSize = textViews.get(i).getTextSize();
                    if (textSize > maxTextSize) {
                        maxTextindex = i;
                        maxTextSize = textSize;
                    }
                }
                textViews.get(maxTextindex).setText(DUMMY_TITLE);
                color = textViews.get(maxTextindex).getCurrentTextColor();
            } else {
                color = titleView.getCurrentTextColor();
            }

        }
        return color;
    }

    /**
     * 通过Notification创建
     */
    private int getNotificationColorInternal(Context context) {
        // Both title and text hold DUMMY_TITLE, so the fallback walk below can recognise the title
        // view by its text.
        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentTitle(DUMMY_TITLE);
        builder.setContentText(DUMMY_TITLE);
        RemoteViews contentView = null;
        // From API 24, createContentView builds the view without building a Notification. On 16 to
        // 23 the view comes from the built Notification; below 16 there is none, and black is
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentView = builder.createContentView();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            contentView = builder.build().contentView;
        }
        if (contentView == null) {
            return Color.BLACK;
        }
        ViewGroup group = (ViewGroup) contentView.apply(context, new FrameLayout(context));
        TextView titleView = (TextView) group.findViewById(android.R.id.title);
        int color = Color.BLACK;
        if (titleView == null) {
            // Because the content text also holds DUMMY_TITLE, the last matching TextView in
            // traversal order sets the color. If none matches, titleColor keeps its value from an
            // earlier call, or 0 on the first call.
            iteratorView(group, new Filter() {
                @Override
                public void filter(View v) {
                    if (v instanceof TextView) {
                        TextView tv = ((TextView) v);
                        if (DUMMY_TITLE.equals(tv.getText().toString())) {
                            titleColor = tv.getCurrentTextColor();
                        }
                    }
                }
            });
            color = titleColor;
        } else {
            color = titleView.getCurrentTextColor();
        }
        return color;
    }

    /**
     * Alpha is forced to 0xff on both colors, so only RGB differences count and diffAlpha is
     * always 0.
     */
    private boolean isColorSimilar(int color1, int color2) {
        int alpha = 0xff;
        color1 = color1 | alpha << 24;
        color2 = color2 | alpha << 24;

        int diffAlpha = Color.alpha(color1) - Color.alpha(color2);
        int diffRed = Color.red(color1) - Color.red(color2);
        int diffGreen = Color.green(color1) - Color.green(color2);
        int diffBlue = Color.blue(color1) - Color.blue(color2);

        double distance = Math.sqrt((diffAlpha * diffAlpha + diffRed * diffRed + diffGreen
                * diffGreen +  diffBlue * diffBlue));
        return distance < COLOR_THRESHOLD;
    }

    /**
     * Pre-order walk: the filter sees a group before its children, and the recursion reaches every
     * descendant.
     */
    private void iteratorView(View v, Filter filter) {
        if (v == null || filter == null) {
            return;
        }
        filter.filter(v);
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                iteratorView(group.getChildAt(i), filter);
            }
        }
    }

}
