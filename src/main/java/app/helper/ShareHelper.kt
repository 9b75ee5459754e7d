package app.helper

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import ads.core.AdSdkManager
import com.example.ad_lib.sdk.enums.ShareMethod
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import strings.StringDecoder

object ShareHelper {

    private var shareMethod = ShareMethod.Type_System

    private var callbackManager: CallbackManager? = null

    private fun getShareMethodId(): Int{
        return when (shareMethod) {
            ShareMethod.Type_Messenger -> 0
            ShareMethod.Type_WhatsApp -> 1
            ShareMethod.Type_FaceBook -> 2
            ShareMethod.Type_Twitter -> 3
            ShareMethod.Type_System -> 4
        }
    }

    // ===== 公共入口 =====
    fun share(activity: Activity,shareContent: String, shareUrl: String, shareMethod: ShareMethod ) {
        ShareHelper.shareMethod = shareMethod
        val shareType = getShareMethodId()
        AnalyticsTracker.trackInt(shareType);

        if (shareMethod == ShareMethod.Type_FaceBook) {
            shareViaFacebook(activity, shareContent, shareUrl)
        } else {
            val shareIntent = Intent().apply {
                action = StringDecoder.decode("", "")
                val content = "$shareContent\n$shareUrl"
                putExtra(StringDecoder.decode("", ""), content)
                type = StringDecoder.decode("", "")
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }

            val packageName = when (shareMethod) {
                ShareMethod.Type_Messenger -> StringDecoder.decode("", "")
                ShareMethod.Type_WhatsApp -> StringDecoder.decode("", "")
                ShareMethod.Type_FaceBook -> StringDecoder.decode("", "")
                ShareMethod.Type_Twitter -> StringDecoder.decode("", "")
                ShareMethod.Type_System -> null // 系统分享
            }

            val pm = activity.packageManager
            // Without a target package the intent is started directly
            val isInstalled = if (packageName != null) {
                try {
                    pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                    true
                } catch (e: PackageManager.NameNotFoundException) {
                    false
                }
            } else true

            if (isInstalled) {
                try {
                    shareIntent.setPackage(packageName)
                    activity.startActivityForResult(shareIntent, 999999)
                } catch (e: Exception) {
                    shareIntent.setPackage(null)
                    val chooser = Intent.createChooser(shareIntent, StringDecoder.decode("", ""))
                    activity.startActivityForResult(chooser, 999999)
                }
            } else {
                val chooser = Intent.createChooser(shareIntent, StringDecoder.decode("", ""))
                activity.startActivityForResult(chooser, 999999)
            }
        }
    }

    fun shareViaFacebook(activity: Activity, quote: String, imageUrl: String) {
        try {
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(activity)
            }

            callbackManager = CallbackManager.Factory.create()

            val linkContent = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(imageUrl))
                .setQuote(quote) // 分享文案
                .build()

            val shareDialog = ShareDialog(activity)

            shareDialog.registerCallback(callbackManager!!, object : FacebookCallback<Sharer.Result> {
                override fun onSuccess(result: Sharer.Result) {
                    Logger.log(StringDecoder.decode("", ""))
                    AdSdkManager.getCommercialCallback()?.onShareCallBack(true,null)
                    AnalyticsTracker.trackIntAlt(getShareMethodId())

                }

                override fun onCancel() {
                    Logger.logWithTag(Logger.TAG, StringDecoder.decode("", ""))
                    AdSdkManager.getCommercialCallback()?.onShareCallBack(false,null)
                    AnalyticsTracker.trackIntAndString(getShareMethodId(), StringDecoder.decode("", ""))

                }

                override fun onError(error: FacebookException) {
                    Logger.log(StringDecoder.decode("", "") + error.message)
                    share(activity, quote, imageUrl, ShareMethod.Type_System)
                }
            })

            shareDialog.show(linkContent)

        } catch (e: Exception) {
            e.printStackTrace()
            // 兜底用系统分享
            share(activity, quote, imageUrl, ShareMethod.Type_System)
        }
    }

    // ===== 需要在 Activity 里调用 =====
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
        // 系统分享结果
        if (requestCode == 999999) {
            Logger.log(StringDecoder.decode("", "")+ resultCode)
            AdSdkManager.getCommercialCallback()?.onShareCallBack(true,null)
            AnalyticsTracker.trackIntAlt(getShareMethodId())
        }
    }


}
