package app.helper

import ads.core.AdSdkManager
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.example.ad_lib.R

object ToastUtil {
    /**
     * 使用自定义布局实现Toast
     */
    @JvmStatic
    fun showToast(message: String) {
        // 1. 创建Toast（使用Toast.LENGTH_SHORT或LENGTH_LONG）
        val toast = Toast.makeText(
            AdSdkManager.application,
            message,
            Toast.LENGTH_LONG
        )

        // 2. 加载自定义布局
        val inflater = LayoutInflater.from(AdSdkManager.application)
        val layout = inflater.inflate(R.layout.wsdk_layout_toast_custom, null, false)

        // 3. 设置自定义布局内容
        val tvContent = layout.findViewById<TextView>(R.id.tv_toast)
        tvContent.text = message

        // 4. 将自定义布局设置给Toast
        toast.view = layout

        // 5. 设置显示位置（可选）
        toast.setGravity(Gravity.CENTER, 0, 0)

        // 6. 显示Toast
        toast.show()
    }
}
