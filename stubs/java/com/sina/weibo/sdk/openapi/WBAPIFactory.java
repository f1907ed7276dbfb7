// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), written for this project from its callers.
package com.sina.weibo.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.sina.weibo.sdk.api.BaseMediaObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/** Makes the link to the Weibo client (the app with package {@link #WEIBO_PACKAGE}). */
public class WBAPIFactory {
    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    static final String ACTION_SHARE = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new WeiboApi(context);
    }

    private static class WeiboApi implements IWBAPI {
        private final Context context;
        private AuthInfo authInfo;

        WeiboApi(Context context) {
            this.context = context;
        }

        @Override
        public void registerApp(Context context, AuthInfo authInfo) {
            this.authInfo = authInfo;
        }

        @Override
        public boolean isWBAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            if (authInfo == null || message == null || (clientOnly && !isWBAppInstalled())) {
                return false;
            }
            Intent intent = new Intent(ACTION_SHARE);
            intent.setPackage(WEIBO_PACKAGE);
            intent.putExtra("appKey", authInfo.getAppKey());
            intent.putExtra("redirectUri", authInfo.getRedirectUrl());
            intent.putExtra("scope", authInfo.getScope());
            intent.putExtra("callerPackage", authInfo.getPackageName());
            if (message.textObject != null) {
                Bundle text = putCommon(new Bundle(), message.textObject);
                text.putString("text", message.textObject.text);
                intent.putExtra("text", text);
            }
            if (message.imageObject != null) {
                Bundle image = putCommon(new Bundle(), message.imageObject);
                image.putByteArray("imageData", message.imageObject.imageData);
                intent.putExtra("image", image);
            }
            if (message.mediaObject != null) {
                Bundle media = putCommon(new Bundle(), message.mediaObject);
                if (message.mediaObject instanceof WebpageObject) {
                    media.putString("defaultText", ((WebpageObject) message.mediaObject).defaultText);
                }
                intent.putExtra("media", media);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        private static Bundle putCommon(Bundle bundle, BaseMediaObject object) {
            bundle.putString("identify", object.identify);
            bundle.putString("title", object.title);
            bundle.putString("description", object.description);
            bundle.putByteArray("thumbData", object.thumbData);
            bundle.putString("actionUrl", object.actionUrl);
            return bundle;
        }
    }
}
