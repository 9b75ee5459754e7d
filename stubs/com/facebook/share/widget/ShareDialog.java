// Stand-in for Facebook's ShareDialog (social service, not rebuilt): hands the quote and link to the installed
// Facebook app as a plain ACTION_SEND text intent (startActivityForResult with REQUEST_CODE); the result comes
// back through the CallbackManager the callback was registered with: RESULT_OK -> onSuccess(Result(null)),
// RESULT_CANCELED -> onCancel(), anything else -> onError. No Facebook app installed -> onError. Every answer is
// posted on the main looper.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";
    private static final int REQUEST_CODE = 0x5F4B;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The Facebook SDK has not been initialized, call FacebookSdk.sdkInitialize first");
        }
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        if (!(callbackManager instanceof CallbackManagerImpl)) {
            throw new FacebookException("Unexpected CallbackManager, use CallbackManager.Factory.create()");
        }
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                // The result never has a post id here; in the real SDK it can hold the id of the
                // new post.
                deliver(c -> c.onSuccess(new Sharer.Result(null)));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                deliver(FacebookCallback::onCancel);
            } else {
                deliver(c -> c.onError(new FacebookException("Share finished with result code " + resultCode)));
            }
        });
    }

    public void show(ShareLinkContent content) {
        // Without the Facebook app, the real dialog falls back to a web share dialog; here the
        // callback only gets onError.
        if (!isFacebookInstalled()) {
            deliver(c -> c.onError(new FacebookException("The Facebook app (" + FACEBOOK_PACKAGE + ") is not installed")));
            return;
        }
        // The real dialog sends the content through the Facebook app's own share protocol, not as
        // a plain text intent.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, shareText(content));
        try {
            activity.startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            deliver(c -> c.onError(new FacebookException("The Facebook app cannot share text: " + e.getMessage())));
        }
    }

    private boolean isFacebookInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String shareText(ShareLinkContent content) {
        String quote = content != null ? content.getQuote() : null;
        String url = content != null && content.getContentUrl() != null ? content.getContentUrl().toString() : null;
        if (TextUtils.isEmpty(quote)) return url != null ? url : "";
        if (TextUtils.isEmpty(url)) return quote;
        return quote + "\n" + url;
    }

    private interface Delivery {
        void to(FacebookCallback<Sharer.Result> callback);
    }

    private void deliver(Delivery delivery) {
        mainHandler.post(() -> {
            FacebookCallback<Sharer.Result> c = callback;
            if (c != null) delivery.to(c);
        });
    }
}
