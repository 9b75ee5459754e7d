package app.helper

import android.util.Log
import ads.core.AdSdkManager
import config.RemoteConfig
import strings.StringDecoder

/**
 * 日志可以设置就在release包输出
 */
object Logger {
    @JvmField
    val TAG: String =  StringDecoder.decode("", "")
    @JvmStatic
    fun log(msg : String?){
        logWithTag(TAG, msg);
    }
    @JvmStatic
    fun logWithTag(tag : String, msg: String?){
        if(AdSdkManager.isDebugMode() || RemoteConfig.getTls() == 1){
            if(msg != null){
                Log.d(tag ?: TAG, msg, null)
            }
        }
    }
}
