/*
 * Builds a result screen with one item view per cached face-data entry, followed by a full-width
 * button that opens the BLE description screen. The button is built in initView, appended after
 * the items in initData and wired up in addListener, so initView must run before the other two.
 */
package com.caltetix.biobridge.fan

import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.startBleDescActivity
import com.caltetix.biobridge.data.FaceDataCache
import com.caltetix.biobridge.fan.customview.FaceMatchResultItemView

import fan.zhang.system.func.dp2px
import fan.zhang.system.func.getDimensPx
import fan.zhang.utils.logI

import kotlinx.android.synthetic.main.activity_face_match_result.mFaceMatchResultItemLayout

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.sdk27.coroutines.onClick
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.wrapContent

class FaceMatchResultActivity : BaseActivity() {
    /**
     * Lateinit, so reading it before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mUploadView: TextView

    override val layoutId = R.layout.activity_face_match_result


    override fun initView() {
        mUploadView = TextView(this).apply {
            textColorResource = R.color.white
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimensPx(R.dimen.text_large).toFloat())
            backgroundResource = R.drawable.selector_blue_btn_full_radius
            layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent).apply {
                topMargin = dp2px(20f)
                bottomMargin = dp2px(20f)
            }
            text = "进入脉诊检测"
        }
    }

    override fun initData() {
        val faceData = FaceDataCache.faceData
        // Items are added in list order and each gets its index; an empty cache leaves only the
        // button.
        for(i in 0 until faceData.count()) {
            logI("添加控件：$i")
            FaceMatchResultItemView(this, null).apply {
                setData(faceData[i], i)
            }.apply {
                mFaceMatchResultItemLayout.addView(this)
            }
        }
        mFaceMatchResultItemLayout.addView(mUploadView)
    }

    override fun addListener() {
        mUploadView.onClick {
            startBleDescActivity()
            // Finishing removes this screen, so pressing back on the next screen does not return
            // here.
            finish()
        }
    }
}
