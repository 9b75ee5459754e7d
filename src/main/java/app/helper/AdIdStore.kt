package app.helper

import android.app.Application
import android.text.TextUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import strings.StringDecoder

object AdIdStore {
    @Volatile
    private var advertisingId: String? = null

    fun getAdvertisingId(): String? {
        return advertisingId
    }

    fun loadAdvertisingId(): String? {
        if (TextUtils.isEmpty(advertisingId))
        // 内存没有从缓存里取
            advertisingId =
                PrefsStore.getInstance().prefs.getString(StringDecoder.decode("", ""), null)
        return advertisingId
    }

    fun setAdvertisingId(id: String?) {
        advertisingId = id
    }

    fun initialize(application: Application) {
        //写死使用Dispatchers.IO线程
        CoroutineScope(Dispatchers.IO).launch(Dispatchers.IO) {

            // 执行IO操作
           val adInfo =  try {
                AdvertisingIdClient.getAdvertisingIdInfo(application)
            } catch (e: IOException) {
                Logger.log(StringDecoder.decode("", ""))
                null
            } catch (e: GooglePlayServicesNotAvailableException) {
                Logger.log(StringDecoder.decode("", ""))
                null
            } catch (e: Exception) {
                Logger.log(StringDecoder.decode("", "") + e)
                null
            }
            if (adInfo != null){
                setAdvertisingId(adInfo.id)
                Logger.log(StringDecoder.decode("", "") + getAdvertisingId()+ StringDecoder.decode("", ""))

                // 保存 advertisingId 到 SharedPreferences
                if (!TextUtils.isEmpty(getAdvertisingId())) {
                    // 保存数据
                    PrefsStore.getInstance().putString(StringDecoder.decode("", ""), getAdvertisingId())
                }
                //登录用户
                AnalyticsTracker.loginStoredUser()
            }
        }
    }


}
