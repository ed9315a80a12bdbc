/*
 * A screen that shows one organ from the "organData" serialized extra: its image, its name line,
 * and one numbered score row per anatomy entry. initData finishes the screen when the extra is
 * missing. Otherwise it stores organName, which the history click listener in addListener later
 * sends to the score chart screen. For partners the history view is hidden.
 */
package com.caltetix.biobridge.fan

import android.content.Intent
import android.support.constraint.ConstraintLayout
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.customview.OrganItemScoreView
import com.caltetix.biobridge.fan.datas.NewOrganData
import com.caltetix.biobridge.setImageByServiceFile
import org.jetbrains.anko.sdk27.coroutines.onClick

class NewOrganDetailActivity : BaseActivity() {
    override val layoutId: Int
        get() = R.layout.activity_new_organ_detail

    override fun initData() {
        val data = intent.getSerializableExtra("organData") as NewOrganData?
        if (data == null) {
            finish()
            return
        }
        val mIv: ImageView = findViewById(R.id.mNewOrganDetailImageView)
        mIv.setImageByServiceFile(data.img)
        findViewById<TextView>(R.id.mNewOrganDetailTitleTextView).text = "${data.name}\t${data.nameEn}"
        // Pre-incremented in the loop, so rows are numbered from 1: the first anatomy entry shows
        // "1".
        var index = 0
        organName = data.name

        data.anatomys.forEach {
            val organItemScoreView = OrganItemScoreView(this)
            organItemScoreView.setData("${(++index)}", it.name, "${it.score}", "${it.lastScore}", "", ">", false)
            // Rows are appended in the order of data.anatomys.
            findViewById<LinearLayout>(R.id.mNewOrganDetailListLayout).addView(organItemScoreView)
        }

        if (isPartner()) {
            findViewById<ConstraintLayout>(R.id.mHistoryScoreView).visibility = View.GONE
        }


    }


    /**
     * Stays "" if initData returns early; otherwise it holds data.name for the chart screen's
     * "organDetailDataName" extra.
     */
    var organName: String? = ""

    /**
     * 初始化view
     */
    override fun initView() {
    }

    override fun addListener() {
        findViewById<ImageView>(R.id.mNewOrganDetailBackView).onClick {
            onBackPressed()
        }

        // The listener is attached even for partners, but a GONE view receives no clicks.
        findViewById<ConstraintLayout>(R.id.mHistoryScoreView).onClick {
            startActivity(
                    Intent(this@NewOrganDetailActivity, NewOrganDetailActivity_ScoreChart::class.java)
                            .putExtra("organDetailDataName", organName)
            )
        }
    }
}
