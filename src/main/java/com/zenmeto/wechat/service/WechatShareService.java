/*
 * Builds a WeChat share request for a webpage, an in-memory bitmap or an image file, and sends it
 * through WechatManager on the IntentService worker thread. The static start methods pack the
 * share details into an intent. Bitmaps do not travel in the intent; they go through the static
 * sharedBitmap field, which is set before startService and read back in onHandleIntent.
 * onHandleIntent picks the message shape from the type extra, then sets the scene from isCircle
 * before sending.
 */
package com.zenmeto.wechat.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.zenmeto.wechat.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import h.h.wechat.WechatManager;
import h.h.wechat.image.ImageUtils;

public class WechatShareService extends IntentService {

    public static final int TYPE_WEBPAGE = 0x01;
    public static final int TYPE_BITMAP = 0x02;
    public static final int TYPE_IMAGE_PATH = 0x03;

    public static final float THUMB_SIZE = 50.0f;

    /**
     * Holds the caller's bitmap between a startShare call and onHandleIntent. A later start call
     * overwrites it, so an intent still waiting in the queue reads the newer bitmap.
     */
    public static Bitmap sharedBitmap;

    /**
     * No-argument constructor that lets the system create the service. The empty string becomes
     * the worker thread's name.
     */
    public WechatShareService() {
        super("");
    }

    public WechatShareService(String name) {
        super(name);
    }

    /**
     * Builds a request id from the type prefix followed by the current time in milliseconds, for
     * example "img" plus the clock value. With a null type, only the milliseconds are used.
     */
    private String createTransaction(String type) {
        return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public static void startShareWebpage(Context context, String webLink, String title, String desc, String url, boolean isCircle) {
        Intent intent = new Intent(context, WechatShareService.class);
        Bundle bundle = new Bundle();
        bundle.putInt("type", TYPE_WEBPAGE);
        bundle.putString("webUrl", webLink);
        bundle.putString("title", title);
        bundle.putString("description", desc);
        bundle.putString("image", url);
        bundle.putBoolean("isCircle", isCircle);
        intent.putExtras(bundle);

        context.startService(intent);
    }

    /**
     * The image itself is shared by its file path, but the thumbnail is still made from
     * sharedBitmap, so a bitmap must be passed as well.
     */
    public static void startShareImageFile(Context context, Bitmap bitmap, String imgPath, boolean isCircle) {
        sharedBitmap = bitmap;

        Intent intent = new Intent(context, WechatShareService.class);
        intent.putExtra("type", TYPE_IMAGE_PATH);
        intent.putExtra("isCircle", isCircle);
        intent.putExtra("imgPath", imgPath);

        context.startService(intent);
    }

    public static void startShareBitmap(Context context, Bitmap bitmap, boolean isCircle) {
        sharedBitmap = bitmap;

        Intent intent = new Intent(context, WechatShareService.class);
        intent.putExtra("type", TYPE_BITMAP);
        intent.putExtra("isCircle", isCircle);

        context.startService(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Bundle bundle = intent.getExtras();
        if (bundle == null) return;

        // A missing isCircle extra reads as false, which selects a chat session rather than the
        // timeline.
        boolean isCircle = bundle.getBoolean("isCircle");
        SendMessageToWX.Req req = new SendMessageToWX.Req();

        switch (bundle.getInt("type")) {
            case TYPE_WEBPAGE: {
                String webUrl = bundle.getString("webUrl");
                String title = bundle.getString("title");
                String desc = bundle.getString("description");
                // The two-argument getString turns both a missing and a null image URL into "",
                // and an empty URL selects the launcher icon as the thumbnail.
                String imgUrl = bundle.getString("image", "");
                WXWebpageObject webpage = new WXWebpageObject();
                if (!webUrl.isEmpty()) {
                    webpage.webpageUrl = webUrl;
                }
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title;
                msg.description = desc;

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 5;
                Bitmap bitmap = imgUrl.isEmpty() ? BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher) :
                        ImageUtils.decodeSampledBitmapFromUrl(imgUrl, THUMB_SIZE, THUMB_SIZE);
                // When decodeSampledBitmapFromUrl returns null, the launcher icon is used instead,
                // so thumbData is always filled for webpage shares.
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                }
                msg.thumbData = ImageUtils.toPngBytes(bitmap);

                req.message = msg;
                req.transaction = createTransaction("webpage");
            }
            break;

            case TYPE_BITMAP:
            {
                // With no bitmap there is nothing to share, so the service returns without calling
                // WechatManager.
                if (sharedBitmap == null) return;

                WXImageObject imgObj = new WXImageObject(sharedBitmap);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                // The full bitmap goes into the image object. A 50 by 50 copy, filtered while
                // scaling, becomes the PNG thumbnail.
                Bitmap thumBitmap = Bitmap.createScaledBitmap(sharedBitmap, 50, 50, true);
                msg.thumbData = ImageUtils.toPngBytes(thumBitmap);
                req.message = msg;
                req.transaction = createTransaction("img");
            }
            break;

            case TYPE_IMAGE_PATH: {
                // This type also needs sharedBitmap, because the thumbnail is scaled from it even
                // though the shared image is read from imgPath.
                if(sharedBitmap == null) return;

                String imgPath = intent.getStringExtra("imgPath");
                WXImageObject imgObj = new WXImageObject();
                imgObj.setImagePath(imgPath);

                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imgObj;

                Bitmap thumBitmap = Bitmap.createScaledBitmap(sharedBitmap, 50, 50, true);
                msg.thumbData = ImageUtils.toPngBytes(thumBitmap);
                req.message = msg;
                req.transaction = createTransaction("img");
            }
            break;
        }

        // This check runs for each type that did not return early.
        if (isCircle) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        }

        WechatManager.getInstance().sendRequest(req);

    }
}
