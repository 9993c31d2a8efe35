/*
 * Holds one push notification's data as an immutable message, built through a mutable Builder.
 * There are three ways to fill a Builder: a JSON string, an Android Bundle or a String map. Each
 * parser walks the incoming keys, sends known keys to typed setters and puts every other key into
 * extras as text. A key whose value fails to convert is logged and skipped, so that field keeps
 * the Builder default. toBundle writes the message back under the same key names, so
 * newBuilder(Bundle) can rebuild it from that Bundle.
 */
package com.melvirex.vfly.bean;

import android.os.Bundle;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import tv.athena.klog.api.KLog;

public class PushMessage implements Serializable {

    //=================== key =======================
    public static final String TAG = "PushMessage";
    public static final long serialVersionUID = -1087568122436002462L;

    /**
     * 0是未知来源
     * 1是系统通知，
     * 2是透传消息
     */
    public static final int FROM_UNKNOWN = 0;
    /**
     * Builder.from starts at FROM_UNKNOWN, and all three parsers copy the incoming value as is, so
     * from may hold numbers outside these three.
     */
    public static final int FROM_NOTIFICATION = 1;
    public static final int FROM_PASS_THROUGH = 2;

    /**
     * The JSON, Bundle and map parsers and toBundle all use these key strings, so changing one
     * changes what every path reads and writes.
     */
    public static final String KEY_CHANNEL_TYPE = "channelType";
    public static final String KEY_CHANNEL_ID = "channelId";
    public static final String KEY_NOTIFY_ID = "notifyId";
    public static final String KEY_ID = "id";
    public static final String KEY_PUSH_ID = "pushId";
    public static final String KEY_PUSH_MSG = "msgid";
    public static final String KEY_FROM = "from";
    public static final String KEY_TITLE = "title";
    public static final String KEY_DESC = "desc";
    public static final String KEY_ACTION = "action";
    public static final String KEY_YYPUSH_SKIPLINK = "yypushskiplink";
    public static final String KEY_STYLE = "style";
    /**
     * Only newBuilder(Bundle) reads this key as a MultiStyle; in JSON or map input it falls to the
     * default branch and is kept in extras as plain text.
     */
    public static final String KEY_MULTI_STYLE = "mutil_style";
    public static final String KEY_ONGOING = "ongoing";//是否常驻通知

    public static final String PUSH_GROUP = "pushGroup";
    public static final String STICKY_PUSH = "stickyPush";

    /**
     * 组
     */
    public int pushGroup = -1;

    /**
     * 是否是粘性推送
     */
    public  final int stickyPush;

    //是否是常驻推送
    public int ongoing = 0;

    public interface PushKind {
        /**
         * 第一组推送
         */
        public static final int VALUE_ONE = 1;
        /**
         * 第二组推送
         */
        public static final int VALUE_TWO = 2;
        /**
         * 第三组推送
         */
        public static final int VALUE_THREE = 3;
    }

    /**
     * Only the Bundle and map parsers set this; the JSON parser has no case for channelType, so
     * that key ends up in extras and the field stays at the Builder default "".
     */
    public final String channelType;
    public final int channelId;
    /**
     * Defaults to -1 in the Builder, while pushId and msgId default to 0.
     */
    public final long id;

    public final long pushId;

    public final long msgId;             //消息id（流水号）
    public final int from;
    public final String title;
    public final String desc;
    /**
     * Not final, unlike most message fields, so code holding the message can replace it after
     * build().
     */
    public String action;
    /**
     * 跳转链接
     */
    public final String yyPushSkipLink;
    /**
     * -1 when no input supplied it; createNotificationId uses it only when it is greater than
     * zero.
     */
    public final int notifyId;
    public final int style;

    /**
     * Null unless a Bundle carried a MultiStyle under KEY_MULTI_STYLE or setMultiStyle was called.
     */
    public final MultiStyle multiStyle;

    /**
     * 其他扩展字段
     */
    public final Map<String, String> extras;


    /**
     * Serializable so that toBundle can store it with putSerializable and newBuilder(Bundle) can
     * cast it back from getSerializable.
     */
    public static class MultiStyle implements Serializable {
        public static final String KEY_PIC = "pic";
        public static final String KEY_BIG_PIC = "big_pic";
        public static final String KEY_BTN_TEXT = "btn_text";
        public final String pic;
        public final String bigPic;
        public final String btnText;
        public MultiStyle(String pic, String bigPic, String btnText){
            this.pic = pic;
            this.bigPic = bigPic;
            this.btnText = btnText;
        }
    }

    /**
     * The field initial values are the values a message gets for any key the input lacks or fails
     * to parse, e.g. channelId, notifyId and style stay -1.
     */
    public static class Builder {
        public String channelType = "";
        public int channelId = -1;
        public int notifyId = -1;
        public int style = -1;
        /**
         * The PushMessage constructor wraps this map without copying it, so extras added to this
         * Builder after build() also show up in messages already built from it.
         */
        public Map<String, String> extras = new HashMap<>();

        public MultiStyle multiStyle;
        public String title;
        public String desc;
        public String action;
        public String yyPushSkipLink;

        public int ongoing = 0;

        public int stickyPush = 0;
        public int pushGroup = -1;


        public long pushId = 0;
        public long msgId = 0;

        public long id = -1;

        public int from = 0;

        public Builder() {
        }

        public Builder setChannelType(String channelType) {
            this.channelType = channelType;
            return this;
        }

        public void setYyPushSkipLink(String yyPushSkipLink) {
            this.yyPushSkipLink = yyPushSkipLink;
        }

        public Builder setChannelId(int channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setPushId(long pushId) {
            this.pushId = pushId;
            return this;
        }

        public Builder setId(long id) {
            this.id = id;
            return this;
        }

        public Builder setPushGroup(int pushGroup) {
            this.pushGroup = pushGroup;
            return this;
        }

        public Builder setFrom(int from) {
            this.from = from;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDesc() {
            return desc;
        }

        public Builder setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public Builder setStickyPush(int sticky) {
            stickyPush = sticky;
            return this;
        }

        public Builder setMsgId(long msgId) {
            this.msgId = msgId;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public Builder setNotifyId(int notifyId) {
            this.notifyId = notifyId;
            return this;
        }

        public int getNotifyId() {
            return notifyId;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /**
         * 添加其他扩展字段
         */
        public Builder putExtra(String key, Object value) {
            // A null key or value is dropped. A String is stored as it is, and any other object
            // goes through String.valueOf, so an Integer 5 becomes "5". A repeated key replaces
            // the earlier value.
            if (key != null && value != null) {
                if (value instanceof String) {
                    extras.put(key, (String) value);
                } else {
                    extras.put(key, String.valueOf(value));
                }
            }
            return this;
        }

        public Builder setMultiStyle(MultiStyle multiStyle) {
            this.multiStyle = multiStyle;
            return this;
        }

        public void setOngoing(int ongoing) {
            this.ongoing = ongoing;
        }

        public String getTitle() {
            return title;
        }

        public String getYyPushSkipLink() {
            return yyPushSkipLink;
        }

        public int getOngoing(int ongoing) {
            return this.ongoing;
        }

        /**
         * Each call makes a new message. All messages from one Builder share its extras map.
         */
        public PushMessage build() {
            return new PushMessage(this);
        }
    }

    /**
     * Builds from a JSON object text. Keys that need typed values use JSONObject getters, which
     * accept any value the library can coerce, such as a numeric string for getInt.
     */
    public static Builder newBuilder(String content) {
        Builder builder = new Builder();
        // Null or empty content gives a Builder with only defaults.
        if (TextUtils.isEmpty(content)) {
            return builder;
        }

        try {
            JSONObject json = new JSONObject(content);

            Iterator _it = json.keys();

            while (_it.hasNext()) {
                String key = (String) _it.next();
                try {
                    switch (key) {
                        case KEY_CHANNEL_ID:
                            builder.setChannelId(json.getInt(key));
                            break;
                        case KEY_ID:
                            builder.setId(json.getLong(key));
                            break;
                        case KEY_PUSH_ID:
                            // pushId and msgId have their own catch, which prints the stack trace
                            // instead of logging through KLog; either way the field keeps its
                            // prior value and the loop goes on.
                            try {
                                builder.setPushId(json.getLong(key));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case KEY_PUSH_MSG:
                            try {
                                builder.setMsgId(json.getLong(key));
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            break;
                        case KEY_FROM:
                            builder.setFrom(json.getInt(key));
                            break;
                        case KEY_TITLE:
                            builder.setTitle(json.getString(key));
                            break;
                        case KEY_DESC:
                            builder.setDesc(json.getString(key));
                            break;
                        case KEY_ACTION:
                            builder.setAction(json.getString(key));
                            break;
                        case KEY_NOTIFY_ID:
                            builder.setNotifyId(json.getInt(key));
                            break;
                        case KEY_STYLE:
                            builder.setStyle(json.getInt(key));
                            break;
                        case STICKY_PUSH:
                            builder.setStickyPush(json.getInt(key));
                            break;
                        case PUSH_GROUP:
                            builder.setPushGroup(json.getInt(key));
                            break;
                        case KEY_YYPUSH_SKIPLINK:
                            builder.setYyPushSkipLink(json.getString(key));
                            break;
                        case KEY_ONGOING:
                            builder.setOngoing(json.getInt(KEY_ONGOING));
                            break;
                        default:
                            // Any unknown key is read with getString, which coerces non-string
                            // values to their text form, and then stored in extras.
                            builder.putExtra(key, json.getString(key));
                            break;
                    }
                } catch (Exception ex) {
                    // One bad value only skips its own key; the remaining keys are still parsed.
                    KLog.e(TAG, "newBuilder by string content. parse fail, key:" + key);

                }
            }
        } catch (Exception e) {
            // Reached when the content is not a JSON object. The JSONObject constructor fails
            // before any key is read, so the returned Builder holds only defaults.
            KLog.e(TAG, "newBuilder by string content fail");
        }
        return builder;
    }

    /**
     * Copies every Builder field as it is; there is no validation, so any value a parser or setter
     * accepted reaches the message.
     */
    public PushMessage(Builder builder) {
        channelType = builder.channelType;
        channelId = builder.channelId;
        id = builder.id;
        pushId = builder.pushId;
        msgId = builder.msgId;
        from = builder.from;
        title = builder.title;
        desc = builder.desc;
        action = builder.action;
        yyPushSkipLink = builder.yyPushSkipLink;
        notifyId = builder.notifyId;
        style = builder.style;
        // An unmodifiable view, so callers cannot add to extras through the message, but later
        // changes to the Builder's map still show through.
        extras = Collections.unmodifiableMap(builder.extras);
        multiStyle = builder.multiStyle;
        stickyPush = builder.stickyPush;
        pushGroup = builder.pushGroup;
        ongoing = builder.ongoing;
    }

    /**
     * Picks a notification id that fits in an int. A positive notifyId wins; otherwise pushId is
     * used, folded below Integer.MAX_VALUE when it is that large. For example pushId 2147483650
     * gives 2147483650 % 2147483647 = 3, and pushId exactly 2147483647 gives 0.
     */
    public int createNotificationId() {
        try {
            return notifyId > 0 ? notifyId : pushId >= Integer.MAX_VALUE ? (int) (pushId % Integer.MAX_VALUE) : (int) pushId;//pushId可能超过int的最大值
        } catch (Exception e) {
            return (int) pushId;
        }
    }

    /**
     * Builds from a Bundle, such as one made by toBundle(). A pushGroup written by toBundle() is
     * read back into Builder.pushGroup.
     */
    public static Builder newBuilder(Bundle bundle) {
        Builder builder = new Builder();
        if (bundle == null) {
            return builder;
        }

        // Every key is visited once. Known keys go to typed getters, and the default passed to a
        // getter is what it returns when the stored value has another type.
        Set _it = bundle.keySet();

        for (Object o : _it) {
            // Bundle keys are Strings, so this cast holds for keys in a Bundle.
            String key = (String) o;
            if (!TextUtils.isEmpty(key)) {
                try {
                    switch (key) {
                        case KEY_CHANNEL_TYPE:
                            builder.setChannelType(bundle.getString(key, null));
                            break;
                        case KEY_CHANNEL_ID:
                            builder.setChannelId(bundle.getInt(key, -1));
                            break;
                        case KEY_NOTIFY_ID:
                            builder.setNotifyId(bundle.getInt(key, -1));
                            break;
                        case KEY_ID:
                            builder.setId(bundle.getLong(key, -1));
                            break;
                        case KEY_PUSH_ID:
                            // A pushId or msgId stored with another type reads as -1 here, not the
                            // Builder default 0.
                            builder.setPushId(bundle.getLong(key, -1));
                            break;
                        case KEY_PUSH_MSG:
                            builder.setMsgId(bundle.getLong(key, -1));
                            break;
                        case KEY_FROM:
                            builder.setFrom(bundle.getInt(key, 0));
                            break;
                        case KEY_TITLE:
                            builder.setTitle(bundle.getString(key));
                            break;
                        case KEY_DESC:
                            builder.setDesc(bundle.getString(key));
                            break;
                        case KEY_ACTION:
                            builder.setAction(bundle.getString(key));
                            break;
                        case KEY_STYLE:
                            builder.setStyle(bundle.getInt(key, -1));
                            break;
                        case KEY_MULTI_STYLE:
                            // A value of another Serializable type throws ClassCastException here,
                            // which is caught below, leaving multiStyle null.
                            builder.setMultiStyle((MultiStyle) bundle.getSerializable(key));
                            break;
                        case KEY_YYPUSH_SKIPLINK:
                            builder.setYyPushSkipLink(bundle.getString(key, null));
                            break;
                        case STICKY_PUSH:
                            builder.setStickyPush(bundle.getInt(key));
                            break;
                        case PUSH_GROUP:
                            builder.setPushGroup(bundle.getInt(key, -1));
                            break;
                        case KEY_ONGOING:
                            builder.setOngoing(bundle.getInt(KEY_ONGOING, 0));
                            break;
                        default:
                            // Unknown keys keep their value via putExtra: non-string objects
                            // become their String.valueOf text, and a null value is dropped.
                            builder.putExtra(key, bundle.get(key));
                            break;
                    }
                } catch (Exception ex) {
                    // The failing key is logged and iteration continues with the next key.
                    KLog.e(TAG, "newBuilder by bundle. parse fail key: ", key);
                }
            }
        }
        return builder;
    }

    /**
     * Builds from String pairs, such as a data map delivered with a push. Numbers are parsed from
     * text.
     */
    public static Builder newBuilder(Map<String, String> map) {
        Builder builder = new Builder();
        if (map == null || map.isEmpty()) {
            return builder;
        }

        Set<Map.Entry<String, String>> entries = map.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (TextUtils.isEmpty(key)) {
                continue;
            }
            // Entries with an empty key or value are skipped, so, for example, "notifyId" mapped
            // to "" leaves notifyId at -1.
            if (TextUtils.isEmpty(value)) {
                continue;
            }
            try {
                switch (key) {
                    case KEY_CHANNEL_TYPE:
                        builder.setChannelType(value);
                        break;
                    case KEY_CHANNEL_ID:
                        // Integer.valueOf and Long.valueOf throw NumberFormatException on text
                        // such as "abc"; the catch at the end of the loop logs it and the field
                        // keeps its default.
                        builder.setChannelId(Integer.valueOf(value));
                        break;
                    case KEY_NOTIFY_ID:
                        builder.setNotifyId(Integer.valueOf(value));
                        break;
                    case KEY_ID:
                        builder.setId(Long.valueOf(value));
                        break;
                    case KEY_PUSH_ID:
                        try {
                            builder.setPushId(Long.valueOf(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case KEY_PUSH_MSG:
                        try {
                            builder.setMsgId(Long.valueOf(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    case KEY_FROM:
                        builder.setFrom(Integer.valueOf(value));
                        break;
                    case KEY_TITLE:
                        builder.setTitle(value);
                        break;
                    case KEY_DESC:
                        builder.setDesc(value);
                        break;
                    case KEY_ACTION:
                        builder.setAction(value);
                        break;
                    case KEY_STYLE:
                        builder.setStyle(Integer.valueOf(value));
                        break;
                    case KEY_YYPUSH_SKIPLINK:
                        builder.setYyPushSkipLink(value);
                        break;
                    case STICKY_PUSH:
                        builder.setStickyPush(Integer.valueOf(value));
                        break;
                    case PUSH_GROUP:
                        builder.setPushGroup(Integer.valueOf(value));
                        break;
                    case KEY_ONGOING:
                        // ongoing, like pushId and msgId, has its own catch, so a bad value prints
                        // a stack trace and is not logged through KLog.
                        try {
                            builder.setOngoing(Integer.parseInt(value));
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        break;
                    default:
                        // Values here are already non-empty Strings, so putExtra stores them
                        // unchanged.
                        builder.putExtra(key, value);
                        break;
                }
            } catch (Exception e) {
                KLog.e(TAG, "newBuilder by map. parse fail key:" + key);
            }
        }
        return builder;
    }

    /**
     * 把Message里面的数据存储到Bundle中
     *
     * @return Bundle
     */
    public Bundle toBundle() {
        // Writes every typed field, including defaults such as -1, so a Bundle made here always
        // holds all the fixed keys.
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CHANNEL_TYPE, channelType);
        bundle.putInt(KEY_CHANNEL_ID, channelId);
        bundle.putLong(KEY_ID, id);
        bundle.putLong(KEY_PUSH_ID, pushId);
        bundle.putLong(KEY_PUSH_MSG, msgId);
        bundle.putInt(KEY_FROM, from);
        bundle.putString(KEY_TITLE, title);
        bundle.putString(KEY_DESC, desc);
        bundle.putString(KEY_ACTION, action);
        bundle.putString(KEY_YYPUSH_SKIPLINK, yyPushSkipLink);
        bundle.putInt(KEY_NOTIFY_ID, notifyId);
        bundle.putInt(KEY_STYLE, style);
        // A null multiStyle is stored as a null entry; newBuilder(Bundle) casts it back to null.
        bundle.putSerializable(KEY_MULTI_STYLE, multiStyle);
        bundle.putInt(STICKY_PUSH, stickyPush);
        bundle.putInt(PUSH_GROUP, pushGroup);
        bundle.putInt(KEY_ONGOING, ongoing);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                // Extras with an empty key or value are left out, so they do not survive a
                // toBundle and newBuilder(Bundle) round trip.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    // Extras are written after the fixed keys, so an extra added through putExtra
                    // under a fixed key name such as "title" replaces that field's value in the
                    // Bundle.
                    bundle.putString(entry.getKey(), entry.getValue());
                }
            }
        }
        return bundle;
    }
}
