/*
 * A custom ConstraintLayout that draws one row of an organ score table, either as the column
 * header or as a data row. The columns are serial, name, current score, last score, trend and
 * explain. The constructor builds the children, decides header or data mode from whether attrs is
 * present, and sets a click handler. setData then fills the texts, colors and paddings. Clicking a
 * row asks the API for details keyed by the name column's text and opens
 * NewOrganDetailActivityExplain with the JSON result. A progress dialog reference is shared
 * between the subscribe, error and completion handlers so either outcome can dismiss it.
 */
package com.caltetix.biobridge.fan.customview

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.constraint.ConstraintLayout
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.NewOrganDetailActivityExplain
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.views.BadNetworkToast
import com.caltetix.biobridge.zhange

import com.google.gson.Gson
import com.google.gson.JsonElement

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlin.jvm.internal.Ref

import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.horizontalMargin
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.textColor
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

import fan.zhang.system.func.dp2px
import fan.zhang.system.func.getDimensPx

import java.net.UnknownHostException

class OrganItemScoreView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    /**
     * Serial column: 30dp wide, pinned to the parent's left edge; it anchors the name column
     * through its id.
     */
    private var mSerialTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_serial_view
        layoutParams = LayoutParams(context.dp2px(30f), wrapContent).apply {
            leftToLeft = LayoutParams.PARENT_ID
            gravity = Gravity.CENTER
        }
    }

    /**
     * Name column sits right of the serial column; data rows later add top and bottom constraints
     * in setData so it centers vertically.
     */
    private var mNameTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_name_view
        layoutParams = LayoutParams(wrapContent, wrapContent).apply {
            horizontalMargin = context.dp2px(5f)
            leftToRight = R.id.organ_item_serial_view
        }
    }

    /**
     * Current score column, chained right-to-left: the explain column sits at the parent's right
     * edge, then trend, then this score, then the last score.
     */
    private var mScoreTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_score_view
        layoutParams = LayoutParams(context.dp2px(40f), wrapContent).apply {
            rightMargin = context.dp2px(3f)
            rightToLeft = R.id.organ_item_trend_view
            gravity = Gravity.CENTER
        }
    }

    /**
     * Last score column, placed left of the current score column, so it appears before the current
     * score when read left to right.
     */
    private var mLastScoreTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_last_score_view
        layoutParams = LayoutParams(context.dp2px(40f), wrapContent).apply {
            rightMargin = context.dp2px(3f)
            rightToLeft = R.id.organ_item_score_view
            gravity = Gravity.CENTER
        }
    }

    /**
     * Trend column; its rightToLeft points at organ_item_explain_view, which is filled by
     * whichever explain view this row adds.
     */
    private var mTrendTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_trend_view
        layoutParams = LayoutParams(context.dp2px(40f), wrapContent).apply {
            rightMargin = context.dp2px(3f)
            rightToLeft = R.id.organ_item_explain_view
            gravity = Gravity.CENTER
        }
    }

    /**
     * Header-only explain label. It shares its id with mExplianLayoutView, and init adds only one
     * of the two, so the id stays unique within the row.
     */
    private var mExplianTextView = TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getDimensPx(R.dimen.text_small))
        id = R.id.organ_item_explain_view
        layoutParams = LayoutParams(context.dp2px(40f), wrapContent).apply {
            rightToRight = LayoutParams.PARENT_ID
            gravity = Gravity.CENTER
        }
    }

    /**
     * Data-row explain cell: 40dp wide, full row height, pinned right, holding a centered
     * 16dp-wide grey right-arrow icon.
     */
    var mExplianLayoutView: ConstraintLayout = ConstraintLayout(context).apply {
        id = R.id.organ_item_explain_view
        layoutParams = LayoutParams(context.dp2px(40f), matchParent).apply {
            rightToRight = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
        }
    }.apply {
        addView(ImageView(context).apply {
            val params =
                LayoutParams(wrapContent, wrapContent)
            params.width = context.dp2px(16f)
            params.topToTop = LayoutParams.PARENT_ID
            params.bottomToBottom = LayoutParams.PARENT_ID
            params.leftToLeft = LayoutParams.PARENT_ID
            params.rightToRight = LayoutParams.PARENT_ID
            layoutParams = params
            setImageResource(R.drawable.icon_arrow_grey_right)
        })
    }

    init {
        // Row fills the parent's width and keeps a 3dp bottom gap to the next row.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, wrapContent).apply {
            bottomMargin = context.dp2px(3f)
        }
        // The children are added before setData runs, because setData sets their text, colors and
        // layout params.
        addView(mSerialTextView)
        addView(mNameTextView)
        addView(mScoreTextView)
        addView(mLastScoreTextView)
        addView(mTrendTextView)
        // Inflated from XML: this row is the column header
        if (attrs != null) {
            addView(mExplianTextView)
            setData(
                "序号",
                "器官名称",
                "此次",
                "上次",
                "进退",
                "说明",
                isTitle = true
            )
        } else {
            // Data rows show the arrow cell instead of a text label; their content arrives later
            // through setData.
            addView(mExplianLayoutView)

        }
        // The whole row is clickable, and the lookup key is whatever text the name column holds at
        // click time.
        setOnClickListener {
            // A mutable holder lets CustomSubscribeProgressDialog and the later error and
            // completion lambdas share one dialog reference; it starts empty.
            val dialog = Ref.ObjectRef<ProgressDialog?>()
            dialog.element = null
            (newApiService().getBodyDatasDetail(mNameTextView.text.toString()))
                .doOnSubscribe(
                        CustomSubscribeProgressDialog(
                                "正在加载说明信息",
                                context,
                                dialog
                        ))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(CustomSubscribeConsumer(object :
                    BaseConsumer<ResponseData<JsonElement>>() {
                    // A non-null data payload is re-serialized to a JSON string so it can travel
                    // as an Intent extra, together with the organ name.
                    override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
                        if (responseData.data != null) {
                            val objToString = Gson().toJson(responseData.data)
                            context.startActivity(Intent(context, NewOrganDetailActivityExplain::class.java).apply {
                                putExtra(
                                        "organDetailDataName",
                                        mNameTextView.text.toString()
                                )
                                putExtra(
                                        "organDetailDataExplain",
                                        objToString
                                )
                            })
                        } else {
                            // A response whose data is null shows a long toast instead of opening
                            // the detail screen.
                            Toast.makeText(context, "收到非法数据", Toast.LENGTH_LONG).show()
                        }
                    }

                    // API-level errors show the server-supplied message as a long toast.
                    override fun onError(code: Int, msg: String) {
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
                    }
                }),
                    Consumer {
                        // On a stream error, the exception is reported and logged with its class
                        // and message. An UnknownHostException also shows the bad-network toast.
                        // The dialog is dismissed here because the completion Action does not run
                        // after an error.
                        try {
                            postException(it)
                            zhange("请求发生异常${it.javaClass}：${it.message}")
                            if (it is UnknownHostException) {
                                BadNetworkToast.show("网络连接不可用")
                            }
                            dialog.element?.dismiss()
                        }catch (e : Exception){
                            zhange(e.message)
                        }
                    },
                    Action {
                        // The completion path only dismisses the dialog; the catch keeps a failed
                        // dismiss, such as one after the window has gone, from crashing.
                        try{
                            dialog.element?.dismiss()
                        }catch (e : Exception){
                            zhange(e.message)
                        }

                    })
                .apply {
                    // The subscription is registered with the host activity when it is a
                    // BaseActivity or a CVFaceRecognizeActivity, so that activity can dispose of
                    // it.
                    if (context is BaseActivity) context.addDisposable(this)
                    if (context is CVFaceRecognizeActivity) context.addDisposable(this)
                }
        }
    }

    /**
     * Maps scores 1–5 to their own color resources; every other value, such as 6, 7 or a negative
     * number, falls to organDetailScore6.
     */
    private fun getColorByScore(score: Int): Int {
        return when (score) {
            1 -> R.color.organDetailScore1
            2 -> R.color.organDetailScore2
            3 -> R.color.organDetailScore3
            4 -> R.color.organDetailScore4
            5 -> R.color.organDetailScore5
            else -> R.color.organDetailScore6
        }
    }

    /**
     * A score of 0 means no score: the cell shows "-" with no background. Any other value shows
     * the number on its score color, so 3 gives "3" on organDetailScore3.
     */
    private fun setScoreViewText(score: Int, view: TextView) {
        if (score == 0) {
            view.text = "-"
            view.background = null
        } else {
            view.text = score.toString()
            view.backgroundColorResource = getColorByScore(score)
        }
    }

    /**
     * Header rows take the strings as literal labels. Data rows parse score and lastScore with
     * toInt, so a non-numeric string throws NumberFormatException.
     */
    fun setData(
            serial: String,
            name: String,
            score: String,
            lastScore: String,
            trend: String = "",
            explian: String,
            isTitle: Boolean = false
    ) {
        mSerialTextView.text = serial
        mNameTextView.text = name
        // Header text uses one accent color throughout; data rows use black for serial and name
        // and white for the score and trend columns, which sit on colored backgrounds.
        mSerialTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.black_
        mNameTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.black_
        mScoreTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.white
        mLastScoreTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.white
        mTrendTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.white
        // Data rows get the layer_line drawable as their background, and the header stays
        // transparent.
        backgroundResource = if (isTitle) R.color.colorTransparent else R.drawable.layer_line
        if (isTitle) {
            mScoreTextView.text = score
            mLastScoreTextView.text = lastScore
            mTrendTextView.text = trend
            mExplianTextView.text = explian
            mExplianTextView.textColorResource = if (isTitle) R.color.color7fc87b else R.color.black_
        } else {
            val layoutParams = mNameTextView.layoutParams as LayoutParams
            layoutParams.topToTop = LayoutParams.PARENT_ID
            layoutParams.bottomToBottom = LayoutParams.PARENT_ID
            mNameTextView.layoutParams = layoutParams
            // Both values are parsed before any trend is derived, because the trend compares them
            // directly.
            val intScore = score.toInt()
            val intLastScore = lastScore.toInt()
            setScoreViewText(intScore, mScoreTextView)
            setScoreViewText(intLastScore, mLastScoreTextView)
            val scoreMinus = intScore - intLastScore
            // A missing last score (0) always gives a neutral dash, even when the current score is
            // nonzero. Otherwise the sign of score minus lastScore picks the arrow: 4 and 2 give
            // +2, a red up arrow; 2 and 4 give −2, a green down arrow; equal scores give the grey
            // dash.
            if (intLastScore == 0) {
                mTrendTextView.text = "—"
                mTrendTextView.textColor = Color.parseColor("#666666")
            } else if (scoreMinus > 0) {
                mTrendTextView.text = "↑"
                mTrendTextView.textColor = Color.parseColor("#ff0000")
            } else if (scoreMinus < 0) {
                mTrendTextView.text = "↓"
                mTrendTextView.textColor = Color.parseColor("#96c154")
            } else {
                mTrendTextView.text = "—"
                mTrendTextView.textColor = Color.parseColor("#666666")
            }
            // The trend cell always gets a black background in data rows, whichever symbol it
            // shows.
            mTrendTextView.setBackgroundColor(resources.getColor(R.color.black))
        }
        if (isTitle) {
            // The header pads the whole row by 10dp horizontally and removes vertical padding.
            // Data rows instead pad each serial, score and trend cell by 15dp on every side, which
            // sets the data row height.
            horizontalPadding = context.dp2px(10f)
            verticalPadding = 0
        } else {
            mSerialTextView.horizontalPadding = context.dp2px(15f)
            mSerialTextView.verticalPadding = context.dp2px(15f)
            mScoreTextView.horizontalPadding = context.dp2px(15f)
            mScoreTextView.verticalPadding = context.dp2px(15f)
            mLastScoreTextView.horizontalPadding = context.dp2px(15f)
            mLastScoreTextView.verticalPadding = context.dp2px(15f)
            mTrendTextView.horizontalPadding = context.dp2px(15f)
            mTrendTextView.verticalPadding = context.dp2px(15f)
        }
    }
}
