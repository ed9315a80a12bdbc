/*
 * Switches the update dialog to its check panel, shows the title with the package size from
 * dialog.size in black, hides the tips text and wires the two buttons. The buttons only post
 * message codes to dialog.updateHandler, so the actual refusal or download happens later inside
 * UpdateHandler, not in this click code.
 */
package com.caltetix.biobridge.fan.dialog

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.caltetix.biobridge.R
import org.jetbrains.anko.sdk27.coroutines.onClick

// Asks whether to keep downloading when the device is not on Wifi.
internal class ShowUiContextAction(private val dialog: VersionUpdateDialog) :(Context)->Unit{

    override operator fun invoke(ctx: Context) {

        // Both logo layers end up visible whatever their prior state; the check only skips the
        // writes when both already show.
        if (dialog.findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility != View.VISIBLE || dialog.findViewById<ImageView>(R.id.mVersionLogoImageView).visibility != View.VISIBLE) {
            dialog.findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility = View.VISIBLE
            dialog.findViewById<ImageView>(R.id.mVersionLogoImageView).visibility = View.VISIBLE
        }
        // Of the three panels, only the check panel stays visible.
        dialog.findViewById<ConstraintLayout>(R.id.mUpdateCheckClass).visibility = View.VISIBLE
        dialog.findViewById<ConstraintLayout>(R.id.mDownLoadCheckClass).visibility = View.GONE
        dialog.findViewById<ConstraintLayout>(R.id.mUpdateWarnTipsClass).visibility = View.GONE

        dialog.findViewById<TextView>(R.id.mVersionTitleView).visibility = View.VISIBLE
        dialog.findViewById<TextView>(R.id.mVersionTitleView).text = "目前不是Wifi网络，请问是否继续下载（安装包:${dialog.size}）"
        dialog.findViewById<TextView>(R.id.mVersionTitleView).setTextColor(dialog.ctx.resources.getColor(R.color.black_))
        dialog.findViewById<TextView>(R.id.mVersionTipsView).visibility = View.GONE

        // Later-update posts UPDATE_REFUSE, while the update button below posts UPDATE_DOWNLOAD.
        dialog.findViewById<Button>(R.id.mLateUpdateView).onClick { dialog.updateHandler.sendEmptyMessage(dialog.UPDATE_REFUSE) }

        dialog.findViewById<Button>(R.id.mUpdateView).onClick { dialog.updateHandler.sendEmptyMessage(dialog.UPDATE_DOWNLOAD) }
    }
}
