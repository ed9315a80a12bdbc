/*
 * Switches the shared VersionUpdateDialog into its warning-tip state: both logos are made visible,
 * only the warn-tips panel is shown, its text comes from dialog.warnTipsMsg, and its button tears
 * everything down.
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

class VersionUpdateDialogShowUi6(
    private val dialog: VersionUpdateDialog
) : (Context) -> Unit {

    override fun invoke(context: Context) {
        // If either logo is INVISIBLE or GONE, both are set VISIBLE; when both already are,
        // nothing is written.
        if (dialog.findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility != View.VISIBLE ||
            dialog.findViewById<ImageView>(R.id.mVersionLogoImageView).visibility != View.VISIBLE
        ) {
            dialog.findViewById<ImageView>(R.id.mVersionLogoImageBgView).visibility = View.VISIBLE
            dialog.findViewById<ImageView>(R.id.mVersionLogoImageView).visibility = View.VISIBLE
        }

        dialog.findViewById<ConstraintLayout>(R.id.mUpdateWarnTipsClass).visibility =
            View.VISIBLE

        // Hiding these two leaves warn-tips as the only one of the three panels shown.
        dialog.findViewById<ConstraintLayout>(R.id.mDownLoadCheckClass).visibility = View.GONE
        dialog.findViewById<ConstraintLayout>(R.id.mUpdateCheckClass).visibility = View.GONE

        dialog.findViewById<TextView>(R.id.mVersionWarnTipsView).text = dialog.warnTipsMsg

        val warnTipsBtnView = dialog.findViewById<Button>(R.id.mVersionWarnTipsBtnView)
        // coroutine click handler: closes the dialog and finishes the activity
        warnTipsBtnView.onClick {
            // checkThread runs first; then the optional waiting dialog and this dialog close
            // before the activity held in ctx finishes.
            dialog.checkThread()
            dialog.waitingDialog?.dismiss()
            dialog.dismiss()
            dialog.ctx.finish()
        }
    }

}
