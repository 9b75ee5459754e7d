package com.example.ad_lib.sdk.bean

import strings.StringDecoder

class WCardAdSize(width: Int, height: Int, sizeName: String) {
    /**
     * 尺寸名称
     */
    var sizeName: String
    /**
     * 宽度
     */
    var width: Int
    /**
     * 高度
     */
    var height: Int

    companion object {
        /**
         * 640 * 360
         */
         val SIZE640X360 = WCardAdSize(640, 360, StringDecoder.decode("", ""))

        val SIZE300X250 = WCardAdSize(300, 250, StringDecoder.decode("", ""))
    }

    init {
        this.width = width
        this.height = height
        this.sizeName = sizeName
    }
}
