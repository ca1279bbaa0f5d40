/*
 * Shares web pages to WeChat chats or Moments through the WeChat SDK, and checks whether WeChat or
 * QQ is present. Each share first logs an analytics event whose name tells Moments from chat, then
 * creates and registers an API object with WECHAT_APP_KEY. shareToWechat downloads the image
 * through the app's request queue and sends only once it arrives, with a square thumbnail
 * attached. shareUrlToWechat sends the link at once with no thumbnail.
 */
package com.bradalor.pictorials.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.bradalor.pictorials.api.PictorialsClient;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

public class ShareManager {

    public static final String WECHAT_APP_KEY = "YOUR_WECHAT_APP_ID";
    private static final int THUMB_SIZE = 150;
    public static void shareToWechat(final Activity activity, final String title, final String content, final String targetUrl, final String imageUrl, final boolean timeLine){
        MobclickAgent.onEvent(activity, timeLine ? "share_wx_1" : "share_wx_0");
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareManager.WECHAT_APP_KEY, true);
        api.registerApp(ShareManager.WECHAT_APP_KEY);
        try{
            // The image is requested at most 300x300 in RGB_565. If the request fails or the image
            // arrives null, nothing is shared, because the error listener is empty.
            PictorialsClient.addToRequestQueue(new ImageRequest(imageUrl,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap loadedImage) {
                            if (loadedImage != null) {

                                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                                wxWebpageObject.webpageUrl = targetUrl;
                                WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
                                msg.title = title;
                                msg.description = content;
                                // The square crop is scaled to 150x150. The crop is recycled only
                                // when scaling returned a new bitmap, since createScaledBitmap can
                                // hand back its source.
                                Bitmap bitmap = BitmapUtils.cropSquare(loadedImage, true);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                                if(bitmap != null && thumbBmp != bitmap){
                                    bitmap.recycle();
                                }
                                // Quality 30 keeps the thumbnail bytes small.
                                msg.thumbData = BitmapUtils
                                        .compressToByteArrayByQuality(thumbBmp, 30);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The timestamp serves as a per-request transaction id.
                                req.transaction = String.valueOf(System.currentTimeMillis());
                                req.message = msg;
                                req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
                                        : SendMessageToWX.Req.WXSceneSession;
                                api.sendReq(req);
                            }
                        }
                    }, 300, 300,
                    Bitmap.Config.RGB_565, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }), "download");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void shareUrlToWechat(final Activity activity, final String title, final String content, final String targetUrl, final boolean timeLine){
        MobclickAgent.onEvent(activity, timeLine ? "share_wx_1" : "share_wx_0");
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareManager.WECHAT_APP_KEY, true);
        api.registerApp(ShareManager.WECHAT_APP_KEY);
        try{
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            wxWebpageObject.webpageUrl = targetUrl;
            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = title;
            msg.description = content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The prefix sets link-only shares apart from the bare timestamps of image shares.
            req.transaction = "webpage" + System.currentTimeMillis();
            req.message = msg;
            req.scene = timeLine ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;
            api.sendReq(req);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static boolean isWechatSupport(Activity activity){
        final IWXAPI api = WXAPIFactory.createWXAPI(activity, ShareManager.WECHAT_APP_KEY, true);
        api.registerApp(ShareManager.WECHAT_APP_KEY);
        // True only when WeChat is installed and its installed version supports the SDK API.
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    public static boolean isQQSupport(Activity activity){
        // Checks only that the QQ package is installed.
        return PackageUtils.isPackageAvailable(activity, "com.tencent.mobileqq");
    }
}
