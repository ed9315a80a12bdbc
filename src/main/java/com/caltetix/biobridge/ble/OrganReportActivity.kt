/*
 * Shows a list of organ scores that arrive as a JSON array string in the "organData" intent extra.
 * The text is parsed on a worker thread, and the resulting list is posted back to the UI thread,
 * where it replaces the adapter's items. Input that is not an array, or that fails to parse, shows
 * an error alert whose callback closes the screen. The parse result touches mAdapter, so initView
 * must have created it first.
 */
package com.caltetix.biobridge.ble

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.binder.OrganItemBinder
import com.caltetix.biobridge.fan.datas.OrganData
import com.caltetix.biobridge.showErrorAlert
import kotlinx.android.synthetic.main.activity_organ_report.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException
import org.jetbrains.anko.sdk27.coroutines.onClick
import java.util.ArrayList
import kotlin.concurrent.thread

class OrganReportActivity : BaseActivity() {

    private lateinit var mAdapter: MultiTypeAdapter

    override fun addListener() {

        mOrganReportBackView.onClick { finish() }

    }

    override val layoutId: Int
        get() = R.layout.activity_organ_report

    override fun initData() {

        // A missing extra skips everything, leaving the list empty with no alert.
        intent.getStringExtra("organData")?.let { organDataStr ->
            if (organDataStr.startsWith("[") && organDataStr.endsWith("]")) {
                // Parse the organ list off the UI thread, then hand it to the adapter
                thread {
                    val dataList = ArrayList<OrganData>()
                    val jsonArray = try {
                        JSONArray(organDataStr)
                    } catch (e: JSONException) {
                        // The alert must be shown on the UI thread, and the return stops the
                        // worker before it reaches the adapter.
                        this@OrganReportActivity.runOnUiThread {
                            showErrorAlert("器官能量数据解析错误") {
                                finish()
                            }
                        }
                        return@thread
                    }
                    for (i in 0 until jsonArray.length()) {
                        // Elements that are not objects give null and are skipped; missing fields
                        // become "" or 0.
                        jsonArray.optJSONObject(i)?.let { jsonObj ->
                            dataList.add(OrganData(jsonObj.optString("organName"), jsonObj.optInt("score"), jsonObj.optString("anatomyName")))
                        }
                    }
                    this@OrganReportActivity.runOnUiThread {
                        mAdapter.items = dataList
                        mAdapter.notifyDataSetChanged()
                    }
                }
            } else {
                showErrorAlert("器官能量数据解析错误") {
                    finish()
                }
            }
        }
    }

    override fun initView() {
        mAdapter = MultiTypeAdapter()
        // Only OrganData items have a binder registered.
        mAdapter.register(OrganData::class.java,OrganItemBinder())
        mOrganReportRecyclerView.layoutManager = LinearLayoutManager(this)
        mOrganReportRecyclerView.adapter = mAdapter
    }
}
