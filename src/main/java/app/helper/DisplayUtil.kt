package app.helper

import android.app.Activity

object DisplayUtil {


    fun getScreenWidth(activity: Activity): Int{

        return activity.windowManager.defaultDisplay.width
    }
}
