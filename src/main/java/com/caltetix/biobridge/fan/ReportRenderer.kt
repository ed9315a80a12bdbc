/*
 * Renders date groups as parents and dated report rows as children, and makes each row pick a
 * health record for the activity. Tapping a row keeps only the activity's current healthDatas
 * whose date equals the row text, takes the one with the highest healthIndex, refreshes the UI
 * with it, then closes the dialog held in the shared reference.
 */
package com.caltetix.biobridge.fan

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.caltetix.biobridge.Date_report
import com.caltetix.biobridge.Date_tittle
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.shared.getBLEInfoData
import com.github.underscore.U
import iammert.com.expandablelib.ExpandableLayout
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.sdk27.coroutines.onClick

// 定义ReportRenderer类，用于渲染父项和子项视图
class ReportRenderer(private val activity: HealthDataV2Activity,
                     private val alertDialog: Ref.ObjectRef<AlertDialog>) : ExpandableLayout.Renderer<Date_tittle, Date_report> {
    // 渲染parent view
    override fun renderParent(view: View?, date: Date_tittle?, isExpanded: Boolean, position: Int) {
        (view!!.findViewById<View>(R.id.date_tittle) as TextView).text = date!!.date_tittle
        (view.findViewById<View>(R.id.arrow) as View).setBackgroundResource(R.drawable.ic_expand_more_black_24dp)
    }

    // 渲染child view
    override fun renderChild(view: View?, child: Date_report?, parentPosition: Int, childPosition: Int) {
        (view!!.findViewById<View>(R.id.date_report) as TextView).text = child!!.date_report
        val bleInfoData = getBLEInfoData()
        if (isPartner()){
            // Partner devices whose stored version prefix is "P" match rows on createDate; every
            // other case matches on dateAt.
            if(bleInfoData!!.versionPrefix == "P"){
                val dateReport = view.findViewById<View>(R.id.date_report) as TextView
                dateReport.onClick {
                    val healthData = U.max(U.filter(activity.healthDatas) { it.createDate == child.date_report }) { it.healthIndex }
                    activity.refreshUI(healthData)
                    // The dialog is read from the ref when the row is clicked, so it can be
                    // assigned after rendering; if it is still null, nothing is dismissed.
                    alertDialog.element?.dismiss()
                }
                // Returning here keeps the dateAt listener below from replacing the createDate
                // one.
                return
            }
        }
        val dateReport = view.findViewById<View>(R.id.date_report) as TextView
        dateReport.onClick {
            val healthData = U.max(U.filter(activity.healthDatas) { it.dateAt == child.date_report }) { it.healthIndex }
            activity.refreshUI(healthData)
            alertDialog.element?.dismiss()
        }
    }
}
