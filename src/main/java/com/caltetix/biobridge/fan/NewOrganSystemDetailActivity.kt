/*
 * Shows one organ system passed in as JSON: initData parses it, gathers every image path (the
 * system's back, front and detail images plus one per organ), downloads them, and only then draws
 * the thumbnail, reveals the controls and fills the organ grid. updateOrganThumbView picks the
 * image for mOrganSystemThumbStatus and keeps the decoded bitmap in mLatestBitmap. That bitmap is
 * recycled before each redraw and on finish. The front, next, pop and down views change the status
 * and the grid's visibility, and back first closes an open grid.
 */
package com.caltetix.biobridge.fan

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.caltetix.biobridge.R
import com.caltetix.biobridge.downLoadFiles
import com.caltetix.biobridge.fan.datas.NewOrganData
import com.caltetix.biobridge.fan.datas.NewOrganSystemData
import com.caltetix.biobridge.isNullOrEmpty
import com.caltetix.biobridge.setImageByServiceFile
import com.caltetix.biobridge.views.OrganSystemGridLayout

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.util.ArrayList

class NewOrganSystemDetailActivity: BaseActivity() {
    override val layoutId: Int = R.layout.activity_new_organ_system_detail

    override fun initView() {
    }

    /**
     * Bitmap from the last setImageByServiceFile call, kept so it can be recycled when replaced or
     * when the activity finishes.
     */
    private var mLatestBitmap: Bitmap? = null

    /**
     * Returns early on null or an already recycled bitmap, so calling this on every redraw and
     * again in finish recycles each bitmap at most once.
     */
    private fun recyclerLatestBitmap() {
        val bitmap = mLatestBitmap ?: return
        if (bitmap.isRecycled) {
            return
        }

        bitmap.recycle()
    }

    private var mOrganSystemData: NewOrganSystemData? = null
    /**
     * Decides which image updateOrganThumbView loads; starts on the front image.
     */
    private var mOrganSystemThumbStatus: OrganSystemThumbStatus = OrganSystemThumbStatus.FRONT

    private fun updateOrganThumbView() {
        // Does nothing until initData has stored parsed data.
        val organSystemData: NewOrganSystemData = mOrganSystemData ?: return

        // Free the previous thumbnail before loading the next one
        recyclerLatestBitmap()

        val organDetailThumbImageView: ImageView = findViewById(R.id.mNewOrganDetailThumbImageView)

        val path = when (mOrganSystemThumbStatus) {
            OrganSystemThumbStatus.FRONT -> {
                organSystemData.imgFront
            }
            OrganSystemThumbStatus.BACK -> {
                organSystemData.imgBack
            }
            else -> {
                organSystemData.imgDetail
            }
        }

        mLatestBitmap = organDetailThumbImageView.setImageByServiceFile(path)

        val statusTextView: TextView = findViewById(R.id.mNewOrganDetailStatusTextView)
        statusTextView.text = mOrganSystemThumbStatus.desc
    }

    override fun addListener() {
        val frontImageView: ImageView = findViewById(R.id.mNewOrganDetailFrontView)
        frontImageView.onClick {
            // Each click replaces the status with its toggleStatus and redraws.
            mOrganSystemThumbStatus = mOrganSystemThumbStatus.toggleStatus
            updateOrganThumbView()
        }

        val nextImageView: ImageView = findViewById(R.id.mNewOrganDetailNextView)
        nextImageView.onClick {
            // Next reuses the front view's handler, so both go through one toggle path.
            frontImageView.performClick()
        }

        val popImageView: ImageView = findViewById(R.id.mNewOrganDetailPopView)
        popImageView.onClick {
            // Pop forces DETAIL whatever the current status is, then shows the organ grid.
            mOrganSystemThumbStatus = OrganSystemThumbStatus.DETAIL
            updateOrganThumbView()

            val view = findViewById<OrganSystemGridLayout>(R.id.mOrganDetailGridLayout)
            view.visibility = View.VISIBLE
        }

        val downImageView: ImageView = findViewById(R.id.mNewOrganDetailDownView)
        downImageView.onClick {
            val view = findViewById<OrganSystemGridLayout>(R.id.mOrganDetailGridLayout)
            view.visibility = View.GONE

            // After hiding the grid, this applies the front view's toggle to the current status,
            // for example DETAIL.
            val frontView = findViewById<ImageView>(R.id.mNewOrganDetailFrontView)
            frontView.performClick()
        }


        val mOrganSystemDetailBackView: ImageView = findViewById(R.id.mOrganSystemDetailBackView)
        mOrganSystemDetailBackView.onClick {
            onBackPressed()
        }
    }

    /**
     * While the grid is visible, back only hides it; the activity closes only when the grid is
     * already gone.
     */
    override fun onBackPressed() {
        val view = findViewById<OrganSystemGridLayout>(R.id.mOrganDetailGridLayout)
        if (view.visibility == View.VISIBLE) {
            view.visibility = View.GONE
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Recycling here covers every exit, including the early finish in initData.
     */
    override fun finish() {
        recyclerLatestBitmap()

        super.finish()
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // deal data
        val data = intent.getStringExtra("organDetailData")
        // A missing or empty extra shows an error and finishes; the return keeps the rest of
        // initData from running.
        if (data == null || data.isNullOrEmpty()) {
            Toast.makeText(this, getString(R.string.data_error), Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        val converter = Gson()
        val organSystemData: NewOrganSystemData? = converter.fromJson(data, NewOrganSystemData::class.java)
        // Without data, mOrganSystemData stays null, so later thumbnail updates do nothing.
        if (organSystemData == null) {
            return
        }

        mOrganSystemData = organSystemData
        // set top text
        val organDetailNameTextView: TextView = findViewById(R.id.mNewOrganDetailNameTextView)
        organDetailNameTextView.text = organSystemData.name + "\n" + organSystemData.nameEn

        // 下载图片
        val pathList = ArrayList<String>()

        // Paths go in as back, front, detail, then each organ's image in array order.
        pathList.add(organSystemData.imgBack)
        pathList.add(organSystemData.imgFront)
        pathList.add(organSystemData.imgDetail)

        val organList = ArrayList<NewOrganData>()

        // organs is turned to text and parsed again as a JSON array; each element must be an
        // object for the cast, and elements Gson maps to null are left out of both the grid and
        // the downloads.
        val jsonArray = JsonParser().parse(organSystemData.organs.toString()).asJsonArray
        for (i in 0 until (jsonArray?.size() ?: 0)) {
            val jObj: JsonObject = jsonArray[i] as JsonObject
            val organData: NewOrganData? = Gson().fromJson(jObj.toString(), NewOrganData::class.java)

            if (organData != null) {
                organList.add(organData)

                pathList.add(organData.img)
            }
        }

        // The callback runs after the downloads, so the thumbnail is drawn and the controls are
        // shown only once the images have been fetched.
        downLoadFiles(pathList) {
            updateOrganThumbView()
            val frontView = findViewById<ImageView>(R.id.mNewOrganDetailFrontView)
            frontView.visibility = View.VISIBLE

            val nextView = findViewById<ImageView>(R.id.mNewOrganDetailNextView)
            nextView.visibility = View.VISIBLE

            val popView = findViewById<ImageView>(R.id.mNewOrganDetailPopView)
            popView.visibility = View.VISIBLE

            val gridLayout = findViewById<OrganSystemGridLayout>(R.id.mOrganDetailGridLayout)
            gridLayout.setData(organList)
        }
    }
}
