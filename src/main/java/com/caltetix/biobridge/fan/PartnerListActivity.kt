/*
 * Shows a paged, searchable list of partners from the API and runs a face liveness check and face
 * match for a chosen partner. initView registers a refresh broadcast receiver and binds a
 * MultiTypeAdapter to mDataList, which holds partner entities followed by one trailing String
 * footer; initData then loads page 1. requestPartner fetches 8 partners per page, drops ids on the
 * deny list, and writes the footer state into mDataList and mLoadMoreStatus, which the scroll
 * listener reads before loading more. The pull gesture, the broadcast, EventBus events and a
 * successful add all reload through forceNotifyList. A FaceInitEvent carries a Base64 face image
 * that is shrunk, registered when needed, then matched before the health data screen opens.
 */
package com.caltetix.biobridge.fan

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

import com.baidu.idl.face.platform.ui.FaceInitEvent
import com.caltetix.biobridge.ApiService
import com.caltetix.biobridge.LivenessStatus
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.toBase64Str
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.startHealthDataV2Activity
import com.caltetix.biobridge.startLivenessActivity
import com.caltetix.biobridge.startActivityForResult
import com.caltetix.biobridge.zhangd
import com.caltetix.biobridge.data.FaceData
import com.caltetix.biobridge.data.ModeData
import com.caltetix.biobridge.fan.binder.LoadMoreBinder
import com.caltetix.biobridge.fan.binder.PartnerBinder
import com.caltetix.biobridge.fan.datas.PartnerEntity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.BleDetectionSuccessEvent
import com.caltetix.biobridge.fan.events.PartnerListNotifyEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.fan.shared.getPartnerDeny
import com.caltetix.biobridge.fan.PartnerFieldKt.resetPartner

import fan.zhang.system.event.BaseEvent
import fan.zhang.system.lifecycle.EventBusLifeCycle
import fan.zhang.utils.logd
import fan.zhang.utils.logI

import kotlinx.android.synthetic.main.activity_partner_list.*

import me.drakeet.multitype.MultiTypeAdapter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.jetbrains.anko.sdk27.coroutines.onClick

class PartnerListActivity : BaseActivity() {
    /**
     * Lets only the first FaceInitEvent after a liveness start be handled; the second
     * PartnerBinder callback resets it to false before each startLivenessActivity.
     */
    var isSend = false
    private var isHaveFace = false
    var n = 0
    /**
     * Counts face matches that skip registration; it is only logged.
     */
    var registerFaceErrorNumber = 0
    /**
     * Counts handled FaceInitEvents; it is only logged.
     */
    private var sendAPI = 0
    /**
     * Next page to request; 1 means the response replaces the list, and it advances after each
     * successful page whose data is non-null.
     */
    private var mCurrentPage = 1
    /**
     * Mirrors the footer string ("gone", "load_more" or "no_more"); only "load_more" lets the
     * scroll listener fetch another page.
     */
    private var mLoadMoreStatus = "gone"

    /**
     * Partner entities in server order, with one String footer kept as the last element so
     * LoadMoreBinder can render the load state.
     */
    private val mDataList = mutableListOf<Any>()
    private lateinit var mApiService: ApiService
    private lateinit var mAdapter: MultiTypeAdapter
    /**
     * When true, requestPartner returns early unless forceCancel clears it first.
     */
    var mOnRefreshing = false
    /**
     * Time of the last accepted tap on the add button, used to drop repeated taps.
     */
    private var lastClickTime: Long = 0

    override val layoutId: Int
        get() = R.layout.activity_partner_list

    override fun initData() {
        mApiService = newApiService()

        // The spinner is cleared by errorFun or completeFun once the first request ends.
        mPartnerListRefreshLayout.isRefreshing = true
        requestPartner()
    }

    override fun initView() {
        // Paired with unregisterReceiver in onDestroy; any broadcast with the refreshPartner
        // action reloads from page 1.
        registerReceiver(
            mRefreshBroadcastReceiver,
            IntentFilter().also { it.addAction("action.refreshPartner") })

        val searchPartner = findViewById<View>(R.id.searchPartner) as EditText
        val dr = AppCompatResources.getDrawable(this@PartnerListActivity, R.drawable.ic_search_24px)
        // Returning true consumes every touch, so this listener itself requests focus and shows
        // the keyboard on ACTION_UP.
        searchPartner.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    searchPartner.requestFocus()
                    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.showSoftInput(searchPartner, InputMethodManager.SHOW_IMPLICIT)
                    searchPartner.isCursorVisible = true
                    // 点击右侧清除图标时清空输入
                    if (event.x.toInt() > v.width - 100 && !TextUtils.isEmpty(searchPartner.text)) {
                        searchPartner.setText("")
                        // The event is forwarded while the input type is TYPE_NULL, and the saved
                        // type is restored right after, so the field keeps its keyboard type.
                        val type = searchPartner.inputType;
                        searchPartner.inputType = InputType.TYPE_NULL
                        searchPartner.onTouchEvent(event)
                        searchPartner.inputType = type
                        // Drops the right-hand clear icon and leaves only the search icon once the
                        // text is cleared.
                        searchPartner.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null)
                    }
                }
            }
            true
        }

        // 切换 Mode
        ModeData.mode = 1;
        lifecycle.addObserver(EventBusLifeCycle())
        mPartnerListRefreshLayout.setColorSchemeColors(
            resources.getColor(R.color.colorPrimaryBluePressed),
            resources.getColor(R.color.colorPrimaryDarkRedPressed),
            resources.getColor(R.color.colorGradientStartColor),
            resources.getColor(R.color.colorPrimaryGreen)

        )
        mPartnerListRecyclerView.layoutManager = LinearLayoutManager(this@PartnerListActivity)

        // PartnerEntity rows go to PartnerBinder with four callbacks and String rows to
        // LoadMoreBinder; setItems(mDataList) hands over the list itself, so later edits to
        // mDataList show after a notify.
        mAdapter = MultiTypeAdapter().apply {
            register(
                PartnerEntity::class.java,
                PartnerBinder(
                    this@PartnerListActivity,
                    { entity ->
                        resetPartner(entity)
                        // Kept so matchPartnerFace and onGetEventBus know which partner the flow
                        // is for.
                        mClickedPartner = entity;
                        this@PartnerListActivity.startHealthDataV2Activity()
                    },
                    { entity ->
                        resetPartner(entity)
                        mClickedPartner = entity
                        // Registration happens here, on demand, so the FaceInitEvent from the
                        // liveness screen reaches onGetEventBus.
                        if (!EventBus.getDefault().isRegistered(this@PartnerListActivity)) {
                            EventBus.getDefault().register(this@PartnerListActivity)
                        }
                        // Liveness starts only for a partner without an fiDate or one marked
                        // checkable; otherwise the tap does nothing further.
                        if (entity.fiDate == null || entity.checkable) {
                            this@PartnerListActivity.isSend = false
                            this@PartnerListActivity.startLivenessActivity()
                        }
                    },
                    { partner, ivHeartRate, ivBP, ivSport ->
                        partner.exist?.let {
                            exist ->

                            if (exist)
                                ivHeartRate.background = getDrawable(R.drawable.heart_rate_empty);
                            else
                                ivHeartRate.background = getDrawable(R.drawable.heart_rate);

                            if (exist)
                                ivBP.background = getDrawable(R.drawable.blood_pressure_empty)
                            else
                                ivBP.background = getDrawable(R.drawable.blood_pressure)

                            if (exist)
                                ivSport.background = getDrawable(R.drawable.sports_empty)
                            else
                                ivSport.background = getDrawable(R.drawable.sports)
                        }
                    },
                    { entity ->
                        // the birthday picker of ModifyPartnerActivity reads year/month/day
                        startActivity(Intent(this@PartnerListActivity, ModifyPartnerActivity::class.java)
                            .putExtra("name", entity.nickname).putExtra("birthday", entity.birthday?.replace("-", "/"))
                            .putExtra("sex", entity.sex).putExtra("height", entity.height).putExtra("weight", entity.weight)
                            .putExtra("mobile", entity.mobile).putExtra("id", entity.id))
                    }
                )
            )

            // The footer strings are rendered by LoadMoreBinder.
            register(String::class.java, LoadMoreBinder())
            setItems(mDataList)
        }

        mPartnerListRecyclerView.adapter = mAdapter
    }

    override fun addListener() {
        val context = this
        searchPartner.addTextChangedListener(object : TextWatcher {
            // Runs after the change: non-empty text shows the search icon on the left and the
            // clear icon on the right and hides the cursor.
            override fun afterTextChanged(s: Editable) {
                val dr = AppCompatResources.getDrawable(context, R.drawable.ic_highlight_off_24px)
                val drs = AppCompatResources.getDrawable(context, R.drawable.ic_search_24px)
                if(!TextUtils.isEmpty(s)){
                    searchPartner.setCompoundDrawablesWithIntrinsicBounds(drs, null, dr, null)
                    searchPartner.isCursorVisible = false;
                }
            }

            // Checks the text before the change, so the icon set resets to the search icon alone
            // when typing starts from an empty field.
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                val drs = AppCompatResources.getDrawable(context, R.drawable.ic_search_24px)
                if(TextUtils.isEmpty(s)){
                    searchPartner.setCompoundDrawablesWithIntrinsicBounds(drs, null, null, null)
                }
            }

            // Builds a filtered copy and leaves mDataList whole; footer strings always pass. The
            // match is a case-sensitive substring test on nickname or mobile, so "nn" keeps
            // "Anna", and an empty query keeps every item because indexOf("") is 0.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //当文本是空的时候，展示所有的列表项，不为空的时候筛选列表
                if (mAdapter != null) {
                    val result = mutableListOf<Any>()
                    for (item in mDataList) {
                        if (item != "gone" &&
                            item != "load_more" &&
                            item != "no_more"
                        ) {
                            // Besides the footer strings, PartnerEntity is the only type added to
                            // mDataList.
                            item as PartnerEntity
                            val nickname: String = item.nickname ?: ""
                            val mobile: String = item.mobile ?: ""

                            if (nickname.indexOf(searchPartner.text.toString()) < 0 &&
                                mobile.indexOf(searchPartner.text.toString()) < 0){
                                continue
                            }
                        }
                        result.add(item);
                    }

                    // Setting the adapter again makes the RecyclerView rebind every row from the
                    // new item list.
                    mAdapter.setItems(result)
                    mPartnerListRecyclerView.adapter = mAdapter;
                }
            }
        })

        mFaceListBackView.onClick {
            finish()
        }

        mAddFriendView.onClick {
            val current = System.currentTimeMillis()
            // Taps within 1000 ms of the last accepted one are ignored; request code 1 is the one
            // onActivityResult handles.
            if (current - lastClickTime > 1000) {
                lastClickTime = current
                this@PartnerListActivity.startActivityForResult(AddPartnerActivity::class.java, 1)
            }
        }

        mPartnerListRefreshLayout.setOnRefreshListener {
            // Goes through forceNotifyList so the pull gesture also resets the page, the scroll
            // position and the search field.
            forceNotifyList()
        }

        mPartnerListRecyclerView.addOnScrollListener(mScrollListener)
    }

    private val mRefreshBroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            if (intent.action == "action.refreshPartner") {
                forceNotifyList()
            }
        }
    }

    /*
     * Load More
     */
    private val mScrollListener = object : EndlessRecyclerOnScrollListener() {
        // Here mCurrentPage already points to the next page, because each successful load
        // increments it.
        override fun onLoadNextPage(view: View?) {
            super.onLoadNextPage(view)
            if (mLoadMoreStatus == "load_more") {
                requestPartner()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        zhangd("onActivityResult:$resultCode")
        when (requestCode) {
            1 -> {
                // Only a successful return from AddPartnerActivity reloads; a cancelled add leaves
                // the list as it is.
                if (resultCode == Activity.RESULT_OK) {
                    forceNotifyList()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the on-demand EventBus registration and the receiver registered in initView.
        EventBus.getDefault().unregister(this)
        unregisterReceiver(mRefreshBroadcastReceiver)
    }

    /*
     * 强制刷新了列表
     */
    fun forceNotifyList() {
        mPartnerListRefreshLayout.isRefreshing = true
        // The page is reset before the request so the response counts as the first page and clears
        // the old list.
        mCurrentPage = 1
        mPartnerListRecyclerView.scrollToPosition(0)
        requestPartner(forceCancel = true)
        // Clearing the text fires onTextChanged with an empty query, which hands the adapter an
        // unfiltered copy of mDataList.
        searchPartner.setText(null)
        searchPartner.isCursorVisible = false;
    }

    /*
     * request partner
     * [forceCancel] 因为点击强制刷新
     */
    private fun requestPartner(nickName: String = "", forceCancel: Boolean = false) {
        // A forced refresh clears the flag first, so it always sends a request.
        if (forceCancel) mOnRefreshing = false
        if (mOnRefreshing) return

        // Page size is 8, the same number the footer check below compares against; the name filter
        // is the default empty string, so searching stays client-side.
        mApiService
            .partnerList(nickName, mCurrentPage, 8)
            .customSubscribe(this, "", object : BaseConsumer<ResponseData<MutableList<PartnerEntity>>>() {
                override fun onError(code: Int, msg: String) {
                    showErrorAlert(msg)
                }

                override fun onSuccess(responseData: ResponseData<MutableList<PartnerEntity>>, isSuccess: Boolean) {
                    if (isSuccess) {
                        val data = responseData.data
                        val isFirstPage = mCurrentPage == 1

                        // Both lists are cleared because the adapter may hold a filtered copy from
                        // onTextChanged, not mDataList itself.
                        if (isFirstPage) {
                            mDataList.clear()
                            mAdapter.getItems().clear()
                        }

                        // 更新数据 不为空
                        data?.let {
                            val filter = mutableListOf<PartnerEntity>()
                            var lastIndex = 0

                            // Force adding footer
                            if (mDataList.size == 0) {
                                mDataList.add("gone")
                            }

                            // 黑名单
                            val denyList = getPartnerDeny()
                            // A partner whose id equals any entry of the deny list is left out of
                            // this page.
                            for (i in 0 until it.size) {
                                var deny = false
                                for (j in 0 until denyList.length()) {
                                    if (it[i].id == denyList[j]) {
                                        deny = true
                                    }
                                }
                                if (!deny) {
                                    filter.add(it[i])
                                }
                            }

                            // 最后一位显示加载更多
                            lastIndex = mDataList.size - 1
                            // The count is taken after deny filtering: 8 kept gives "load_more"; 3
                            // kept gives "gone" on page 1 and "no_more" on later pages; 8 received
                            // with 1 denied leaves 7 and stops paging.
                            if (filter.size >= 8) {
                                mDataList[lastIndex] = "load_more"
                            } else {
                                if (isFirstPage) {
                                    mDataList[lastIndex] = "gone"
                                } else {
                                    mDataList[lastIndex] = "no_more"
                                }
                            }
                            mLoadMoreStatus = mDataList[lastIndex].toString()

                            // 插入数据
                            mDataList.addAll(lastIndex, filter)
                            mAdapter.setItems(mDataList)
                            mAdapter.notifyDataSetChanged()
                            // The page advances only when the response had data; a null data field
                            // leaves the list, the footer and the page as they were.
                            mCurrentPage++
                        }
                    }
                }
            },

                errorFun = {
                    mPartnerListRefreshLayout.isRefreshing = false
                },

                completeFun = {
                    mPartnerListRefreshLayout.isRefreshing = false
                }

            )
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: PartnerListNotifyEvent) {
        // Any PartnerListNotifyEvent triggers the same full reload as a pull to refresh.
        forceNotifyList()
    }

    // 当前关心的被见人
    private var mClickedPartner: PartnerEntity? = null

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGetEventBus(event: BaseEvent) {
        // Events arrive only after the second PartnerBinder callback has registered this activity.
        when (event) {
            is FaceInitEvent -> {
                // Removing sticky events stops this face result from being delivered again when
                // the activity registers later.
                EventBus.clearCaches()
                EventBus.getDefault().removeStickyEvent(event)
                EventBus.getDefault().removeAllStickyEvents()

                // 只处理第一次回调
                if (!isSend) {
                    isSend = true
                    sendAPI++
                    logd("打了" + sendAPI + "次")
                    val imgStr = event.faceImgData
                    // Sends the Base64 face image from the event on to registerFace.
                    registerFace(imgStr)
                }

            }
            is BleDetectionSuccessEvent -> {
                forceNotifyList()
            }
        }
    }

    private fun registerFace(faceInfoData: String) {
        // Acts only when LivenessStatus.fromPage names this activity, so liveness runs started
        // from other screens are ignored here.
        if (LivenessStatus.fromPage == PartnerListActivity::class.java) {
            val decode = android.util.Base64.decode(faceInfoData, Base64.DEFAULT)
            val bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.size)
            // Scales to four fifths with integer division: a width of 1003 becomes 1003 / 5 * 4 =
            // 800.
            var bitmap2 = Bitmap.createScaledBitmap(
                bitmap, bitmap.width / 5 * 4,
                bitmap.height / 5 * 4, false
            )

            var base64Img = bitmap2.toBase64Str()
            logd("img str " + base64Img.length)
            logI("活体检测成功，注册 FI 信息")

            // With no fiDate on PartnerField.currentPartnerInfo the face is registered first and
            // matched only if that succeeds; otherwise it is matched directly.
            if (PartnerField.currentPartnerInfo?.fiDate == null) {
                var startTime = System.currentTimeMillis()
                newApiService()
                    .registerFace(base64Img)
                    .customSubscribe(this, "正在注册面部信息", object : BaseConsumer<ResponseData<Any>>() {
                        override fun onError(code: Int, msg: String) {
                            showErrorAlert(msg)
                        }

                        override fun onSuccess(responseData: ResponseData<Any>, isSuccess: Boolean) {
                            logd("registerFace " + (System.currentTimeMillis() - startTime) + "ms")
                            if (isSuccess) {
                                // Matching reuses the same shrunken image that was registered.
                                matchPartnerFace(base64Img)
                            }
                        }
                    })
            } else {
                // 执行一般扫脸直接比对
                registerFaceErrorNumber++
                logd("執行一般掃臉" + registerFaceErrorNumber + "次")
                matchPartnerFace(base64Img)
            }
        }
    }

    private fun matchPartnerFace(img: String) {
        var startTime = System.currentTimeMillis()
        newApiService()
            .matchFace(img)
            .customSubscribe(this, "脸部数据分析中", object : BaseConsumer<ResponseData<List<FaceData>>>() {
                override fun onError(code: Int, msg: String) {
                    showErrorAlert(msg)
                }

                override fun onSuccess(responseData: ResponseData<List<FaceData>>, isSuccess: Boolean) {
                    logd("matchFace " + img.length + " " + (System.currentTimeMillis() - startTime) + "ms")
                    // The returned FaceData list is not read; success plus a clicked partner is
                    // enough to open the health data screen.
                    if (isSuccess && mClickedPartner != null) {
                        this@PartnerListActivity.startHealthDataV2Activity()
                    }
                }
            })
    }
}
