/*
 * Shows one anatomy item as a caption, an optional video player and a list of explanation rows.
 * onCreate inflates the layout, then initData reads a name and a JSON payload from the launching
 * intent, parses the payload with Gson and fills the screen from it. After that the player view is
 * looked up, its own title and back button are hidden, and initVideoBuilderMode is called.
 * getGSYVideoOptionBuilder reads videoUrl, so initData must run first to fill it.
 */
package com.caltetix.biobridge.fan

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.customview.ColorFilterImageView
import com.caltetix.biobridge.fan.datas.NewOrganDataExplain_Data
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson

class NewOrganDetailActivityExplain: GSYBaseActivityDetail<StandardGSYVideoPlayer>() {

    var detailPlayer: StandardGSYVideoPlayer? = null
    var anatomyName = ""
    private var videoUrl = ""

    /**
     * Glide decodes the frame at 3,000,000 microseconds (3 s) into the video at url and crops it
     * to fill the view, giving the player a cover image.
     */
    private fun loadCover(imageView: ImageView, url: String) {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(applicationContext)
            .applyDefaultRequestOptions(RequestOptions().frame(3000000L).centerCrop())
            .load(url)
            .into(imageView);

    }

    fun addListener(){
        val backBtn: ColorFilterImageView = findViewById(R.id.mOrganExplainBackView)
        backBtn.setOnClickListener { onBackPressed() }
    }

    override fun getDetailOrientationRotateAuto(): Boolean {
        return true
    }

    override fun clickForFullScreen() {
    }

    override fun getGSYVideoOptionBuilder(): GSYVideoOptionBuilder {
        val imageView = ImageView(this)
        loadCover(imageView, videoUrl)
        // Caches while playing, uses a single-space title, enables touch gestures, keeps
        // auto-rotation off inside the player and locks fullscreen.
        return GSYVideoOptionBuilder()
            .setThumbImageView(imageView)
            .setUrl(videoUrl)
            .setCacheWithPlay(true)
            .setVideoTitle(" ")
            .setIsTouchWiget(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setShowFullAnimation(false)
            .setNeedLockFull(true)
            .setSeekRatio(1f)
    }

    override fun getGSYVideoPlayer(): StandardGSYVideoPlayer? {
        return detailPlayer
    }

    override fun hideActionBarWhenFull(): Boolean {
        return false
    }

    fun initData(){
        anatomyName = intent.getSerializableExtra("organDetailDataName").toString()
        val organDetailDataExplainJson = intent.getSerializableExtra("organDetailDataExplain").toString()
        if (anatomyName == null) {
            finish()
            return
        }
        val title: TextView = findViewById(R.id.mOrganExplainCaptionTextView)
        title.text = anatomyName
        val converter = Gson()
        val data = converter.fromJson(organDetailDataExplainJson,NewOrganDataExplain_Data::class.java)
        if (data != null) {
            // A null video_url leaves videoUrl empty, and an empty URL hides the whole video frame
            // instead of showing a blank player.
            videoUrl = ""
            val url = data.video_url
            if (url != null){
                videoUrl = url
            }
            if (videoUrl.isEmpty()){
                val playerFrameLayout: FrameLayout = findViewById(R.id.mOrganExplainVideo)
                playerFrameLayout.visibility = View.GONE
            }

            data.explain?.let{
                // Appends one row per explain entry, in list order, each showing its item and
                // value.
                for (explainItem in it){
                    val explainItemView = OrganExplainView(this, null)
                    explainItemView.setData(explainItem.item,explainItem.value)
                    var parent = findViewById<LinearLayout>(R.id.mOrganExplainListView)
                    parent.addView(explainItemView)
                }
            }

        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        PageManager.appManager.addActivity(this)

        supportActionBar?.hide()

        setContentView(R.layout.activity_new_organ_detail_explian)

        initData()

        // This lookup comes after initData, so the frame may already be GONE, but the player is
        // still set up.
        detailPlayer = findViewById<View>(R.id.mOrganExplainVideo) as StandardGSYVideoPlayer

        // Hides the player's built-in title and back button because the layout has its own
        // caption, and addListener wires up its own back view.
        val titleTextView: TextView = detailPlayer!!.titleTextView as TextView
        titleTextView.visibility = View.GONE

        val backButton: ImageView = detailPlayer!!.backButton as ImageView
        backButton.visibility = View.GONE

        initVideoBuilderMode()

        addListener()
    }


}
