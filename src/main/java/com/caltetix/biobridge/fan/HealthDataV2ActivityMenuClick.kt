/*
 * Handles the health data screen's toolbar menu: one item, recognised by its title text, opens a
 * full-width dialog listing the historical reports as an expandable list. The list's content comes
 * from activity.getHistoricalReport(), and each row is drawn by ReportRenderer, which also gets
 * the dialog holder. Every other item falls through and the click is reported as unhandled.
 */
package com.caltetix.biobridge.fan

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import com.caltetix.biobridge.Date_tittle
import com.caltetix.biobridge.R
import kotlin.jvm.internal.Ref
import iammert.com.expandablelib.ExpandCollapseListener
import iammert.com.expandablelib.ExpandableLayout

class HealthDataV2ActivityMenuClick(internal val activity: HealthDataV2Activity) : Toolbar.OnMenuItemClickListener {

    override fun onMenuItemClick(item: MenuItem): Boolean {
        when {
            // Items are told apart by their visible title, so changing the menu text turns this
            // branch off.
            item.title == "历史报告" -> {
                // With no health data loaded yet the menu item does nothing.
                if (runCatching { activity.healthDatas }.isFailure) {
                    return false
                }
                val builder = AlertDialog.Builder(activity)
                // Inflated with a null parent, so the root's own layout_ params are not applied;
                // the dialog window sizes it.
                val v = LayoutInflater.from(activity).inflate(R.layout.dialog_historical_report, null)
                // The holder is created empty and filled after the renderer is built, so the
                // renderer reads the dialog only later, once it exists.
                val dialog = Ref.ObjectRef<AlertDialog>()
                val layout = v.findViewById(R.id.historical_report) as ExpandableLayout
                layout.setRenderer(ReportRenderer(activity, dialog))
                // The whole history goes in as one section, with Date_tittle parents as the
                // listeners below expect.
                layout.addSection(activity.getHistoricalReport())
                layout.setExpandListener(object : ExpandCollapseListener.ExpandListener<Date_tittle> {
                    override fun onExpanded(parentIndex: Int, parent: Date_tittle?, view: View?) {}
                })
                layout.setCollapseListener(object : ExpandCollapseListener.CollapseListener<Date_tittle> {
                    override fun onCollapsed(parentIndex: Int, parent: Date_tittle?, view: View?) {
                    }
                })
                builder.setView(v)
                dialog.element = builder.create()
                // A transparent window background lets the inflated layout draw its own edges.
                dialog.element!!.window!!.setBackgroundDrawable(ColorDrawable(0))
                // Resized after show(), once the dialog's window is set up; the width is the
                // default display's width in pixels.
                dialog.element!!.show()
                val manager = activity.windowManager
                val d = manager.defaultDisplay

                // Stretch the dialog to the full display width
                val p = dialog.element!!.window!!.attributes
                // For example a display 1080 px wide gives a 1080 px wide dialog; the height stays
                // as the window set it.
                p.width = d.width
                dialog.element!!.window!!.attributes = p
            }
        }


        // Returning false leaves the click unconsumed, even when the dialog was shown.
        return false

    }
}
