/*
 * Shows a list of body systems, each followed by its cells with today's and yesterday's values,
 * built by matching a bundled, sex-specific JSON of systems against stored health data. initData
 * requests the earlier result and shows a progress dialog. On success it passes the response data
 * to analyzeHealthData, which builds mDataList off the main thread and then flattens it into the
 * adapter on the UI thread. A scroll listener keeps a pinned header showing the system of the
 * first visible row.
 */
package com.caltetix.biobridge.fan

import android.app.ProgressDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.caltetix.biobridge.CVFaceRecognizeActivity
import com.caltetix.biobridge.R
import com.caltetix.biobridge.isNotEmpty
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.postException
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.zhange
import com.caltetix.biobridge.zhangi
import com.caltetix.biobridge.data.CellEntity
import com.caltetix.biobridge.fan.binder.CeilBinder
import com.caltetix.biobridge.fan.binder.CeilSystemBinder
import com.caltetix.biobridge.fan.datas.CellSystemEntity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getUserinfo
import com.caltetix.biobridge.utils.BaseUtil
import com.caltetix.biobridge.views.BadNetworkToast

import com.google.gson.JsonElement

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_cell_list.*

import me.drakeet.multitype.MultiTypeAdapter

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.uiThread

import org.json.JSONArray
import org.json.JSONObject

import java.net.UnknownHostException

class CellListActivity : BaseActivity() {

    private lateinit var mAdapter: MultiTypeAdapter
    private lateinit var mCurrentSystemTextView: TextView
    /**
     * Filled from the background thread in analyzeHealthData and read afterwards on the UI thread.
     * It is created in initData before the request starts.
     */
    private lateinit var mDataList: MutableList<CellSystemEntity>

    /**
     * Each system object carries parallel "numbers" and "cells" arrays, so index j links a number
     * to its cell name. A cell is kept only when some key of today's data parses to that number
     * and the name is non-empty. Example: numbers [3,7], cells ["A",""], today's keys {"3","7"}
     * gives only cell A. Every key is parsed with toInt, so a non-numeric key throws.
     */
    private fun analyzeHealthData(yesterdayDataStr: String) {
        doAsync {

            val jsonText = readLocalJson()

            val jArrays = JSONArray(jsonText)

            val healthJsonObj = getHealthData(com.caltetix.biobridge.fan.shared.getHealthData())
            // If the response data was null, the string "null" fails to parse as an object,
            // getHealthData returns null, and every yesterday value becomes -1.
            val yesterdayJsonObj = getHealthData(yesterdayDataStr)

            for (i in 0 until jArrays.length()) {

                val systemJsonObj = jArrays.getJSONObject(i)

                val cells = mutableListOf<CellEntity>()

                val systemName = systemJsonObj.optString("system")

                val numbers = systemJsonObj.optJSONArray("numbers")
                val cellsName = systemJsonObj.optJSONArray("cells")

                for (j in 0 until numbers.length()) {

                    val number = numbers.optInt(j)
                    if (healthJsonObj != null) {
                        val keys = healthJsonObj?.keys()
                        while (keys?.hasNext() == true) {
                            val key = keys.next()
                            if (number == key.toInt()) {

                                val cellName = cellsName.optString(j)

                                if (cellName.isNotEmpty()) {
                                    // -1 marks that there was no yesterday object at all. A key
                                    // missing from an existing yesterday object yields optInt's
                                    // default of 0 instead.
                                    val yesterdayOpt = if (yesterdayJsonObj != null) yesterdayJsonObj.optInt(key) else -1
                                    val healthOpt = healthJsonObj.optInt(key)

                                    val cell = CellEntity(systemName,cellName,yesterdayOpt,healthOpt)

                                    zhangi("$key 匹配到：$cell")
                                    cells.add(cell)
                                }
                            }
                        }
                    }
                }


                // A system is added even when none of its cells matched, so its header row still
                // appears with no cells under it.
                mDataList.add(CellSystemEntity(cells, systemName))
            }

            uiThread {
                // Produces a flat list where each system name is followed by its cells. Example:
                // system X with cells c1 and c2, then Y with none, gives [X, c1, c2, Y].
                val items = mutableListOf<Any>()
                for (i in 0 until mDataList.size) {

                    val entity = mDataList[i]
                    items.add(entity.systemName)
                    for (j in 0 until entity.cells.size) {
                        items.add(entity.cells[j])
                    }
                }

                mAdapter.items = items
                mAdapter.notifyDataSetChanged()
            }
        }
    }


    /**
     * Returns the "cell274" object from the JSON text. It returns null for null input, text that
     * does not parse as an object, or a missing key.
     */
    private fun getHealthData(jsonStr: String?): JSONObject? {

        var o: JSONObject? = null
        if (jsonStr != null) {
            try {
                o = JSONObject(jsonStr).optJSONObject("cell274")
            } catch (ignored: Exception) {
            }


        }
        return o
    }

    /**
     * Returns null when there is no stored user info. Otherwise it picks the male file when sex is
     * 1 and the female file for any other value.
     */
    private fun readLocalJson(): String? {
        var result: String? = null
        val info = getUserinfo()
        if (info != null) {
            result = BaseUtil.readStringFromFile(
                    BaseUtil.copyAssectsToData(if (info.sex == 1) "cell_male_simplified.json" else "cell_female_simplified.json"))
        }
        return result
    }


    override val layoutId: Int
        get() = R.layout.activity_cell_list

    override fun initView() {


        mCellRecyclerView.layoutManager = LinearLayoutManager(this)
        mAdapter = MultiTypeAdapter()
        // String items render as system headers and CellEntity items as cell rows. The scroll
        // listener relies on these being the only two item types.
        mAdapter.register(String::class.java, CeilSystemBinder())
        mAdapter.register(CellEntity::class.java, CeilBinder())
        mCellRecyclerView.adapter = mAdapter
        mCurrentSystemTextView = mCurrentSystemLayout.findViewById(R.id.mCeilSystemTextView)

    }

    override fun initData() {
        // Nullable because the dialog is only created once the subscription starts. It is
        // dismissed by the error and completion callbacks.
        var progressDialogWrap: ProgressDialog? =null
        mDataList = mutableListOf()
        val observable = newApiService().getLastButOneAcuResult()
        val customSubscribe = object : BaseConsumer<ResponseData<JsonElement>>() {
            override fun onError(code: Int, msg: String) {
                this@CellListActivity.showErrorAlert(msg)
            }

            override fun onSuccess(t: ResponseData<JsonElement>, needEncrypt: Boolean) {
                analyzeHealthData("${t.data}")
            }

        }
        val disposable = observable
                .subscribeOn(Schedulers.io())
                // show a progress dialog while the request runs
                .doOnSubscribe(Consumer {
                    // doOnSubscribe sits below subscribeOn, so this runs on the thread that calls
                    // subscribe, here the main thread, before the request is moved to io.
                    progressDialogWrap = ProgressDialog.show(this, null, "正在分析细胞能量")
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    // customSubscribe decides between onSuccess and onError for the response.
                    customSubscribe.accept(it)
                },Consumer{
                    try {
                        postException(it)
                        zhange("请求发生异常${it.javaClass}：${it.message}")
                        if (it is UnknownHostException) {
                            BadNetworkToast.show("网络连接不可用")
                        }
                        progressDialogWrap?.dismiss()
                    } catch (e:Exception) {
                        zhange(e.message)
                    }
                },Action{
                    try {
                        progressDialogWrap?.dismiss()
                    } catch (e:Exception) {
                        zhange(e.message)
                    }
                })


        addDisposable(disposable)
        if ((this as Any) is CVFaceRecognizeActivity) {
            (this as Any as CVFaceRecognizeActivity).addDisposable(disposable)
        }


    }
    override fun addListener() {

        mCellListBackView.onClick {
            onBackPressed()
        }

        mCellRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Points the pinned header at the first visible row. A header row shows its own name,
            // and a cell row shows its systemName.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

                // findFirstVisibleItemPosition returns a negative value when nothing is visible.
                // The upper check keeps the index inside items.
                if (firstVisibleItemPosition >= 0 && firstVisibleItemPosition < mAdapter.items.size) {
                    when (mAdapter.items[firstVisibleItemPosition]) {
                        is String-> mCurrentSystemTextView.text = mAdapter.items[firstVisibleItemPosition] as String
                        is CellEntity-> mCurrentSystemTextView.text = (mAdapter.items[firstVisibleItemPosition] as CellEntity).systemName
                    }

                }

            }

        })

    }
}
