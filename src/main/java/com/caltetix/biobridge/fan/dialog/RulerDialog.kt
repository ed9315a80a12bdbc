/*
 * Bottom-anchored dialog where the user picks a height or weight on a ruler and gets the value
 * back as a string. Each show method calls show() first, which on first display runs onCreate to
 * inflate the layout and size the window. It then fills the ruler and title and sets a confirm
 * handler that reports the value and dismisses. Cancel only dismisses.
 */
package com.caltetix.biobridge.fan.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity

import com.altetor.widget.ruler.RulerWheel.RulerDescribe
import com.caltetix.biobridge.R

import fan.zhang.system.func.getScreenHeight
import fan.zhang.system.func.getScreenWidth
import fan.zhang.utils.logd

import kotlinx.android.synthetic.main.dialog_ruler.*

import org.jetbrains.anko.sdk27.coroutines.onClick

class RulerDialog(context: Activity, style: Int =  R.style.CustomDialog ):Dialog(context,style) {
    enum class RulerType {
        WEIGHT,
        HEIGHT;

        fun getTitle(): String =
            when (this) {
                WEIGHT -> "体重"
                HEIGHT -> "身高"
            }
        /**
         * 生成刻度尺的描述信息对象
         */
        fun toRulerDescribe(currentValue:Int):RulerDescribe{
            // Weight is passed to the ruler scaled by ten with the flag set, so 70 becomes 700,
            // while height goes in unchanged, e.g. 170.
            return when(this){
                WEIGHT -> {
                    RulerDescribe("公斤","",currentValue*10,2000,true)
                }
                HEIGHT -> {
                    RulerDescribe("厘米","",currentValue,250,false)
                }
            }
        }
    }

    private fun initWindow(){
        window?.run{
            setGravity(Gravity.BOTTOM)
            attributes.run {
                width =  getScreenWidth(context)
                // The dialog takes the full screen width and half the screen height, e.g. a screen
                // 1920 px tall gives 960.
                height = (getScreenHeight(context) * 0.5).toInt()
                logd("params.height是" + height)
                attributes = this
                setWindowAnimations(R.style.normal_dialog_anim)
                setCanceledOnTouchOutside(false)
            }
        }
        mRulerDialogCancelView.onClick {
            dismiss()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ruler)
        initWindow()
    }

    /**
     * @method  弹窗显示的方式
     */
    fun showHeightRuler(currentValue: Int,onConfirm: (String) -> Unit){
        super.show()
        val describe = RulerDescribe("厘米","",currentValue,250,false)
        mDialogRulerView?.setRulerInformation(describe)
        mRulerDialogTitleView?.text = "身高"
        // Each call replaces the previous confirm listener, so only the latest callback fires.
        mRulerDialogConfirmView?.onClick {
            onConfirm(mDialogRulerView.valueInt.toString())
            dismiss()
        }
    }

    /**
     * @method  弹窗显示的方式
     */
    fun showWeightRuler(currentValue: Float,onConfirm: (String) -> Unit){
        super.show()
        // The float is scaled by ten and truncated, so 65.57 becomes 655.
        val describe = RulerDescribe("公斤","",(currentValue*10).toInt(),2000,true)
        mDialogRulerView?.setRulerInformation(describe)
        mRulerDialogTitleView?.text = "体重"
        mRulerDialogConfirmView?.onClick {
            onConfirm(mDialogRulerView.value.toString())
            dismiss()
        }
    }

}
