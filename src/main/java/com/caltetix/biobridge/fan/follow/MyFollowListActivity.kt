/*
 * Shows the user's followed people in a pull-to-refresh list and lets them open a person's health
 * data or stop following them. The list is fetched from the API when the screen is set up, on each
 * pull-to-refresh, and whenever an AddFollowEvent arrives. The single mutable list mDataList is
 * the adapter's item source: a reload replaces its contents, and a successful delete removes one
 * entry. Both network calls go through customSubscribe with a BaseConsumer that splits results
 * into onError and onSuccess.
 */
package com.caltetix.biobridge.fan.follow

import android.support.v7.widget.LinearLayoutManager
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.showCustomAlert
import com.caltetix.biobridge.showErrorAlert
import com.caltetix.biobridge.newApiService
import com.caltetix.biobridge.startHealthDataV2Activity
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.resetFollow
import com.caltetix.biobridge.fan.binder.FollowBinder
import com.caltetix.biobridge.fan.datas.FollowEntity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.AddFollowEvent
import com.caltetix.biobridge.fan.rx.BaseConsumer
import fan.zhang.system.event.BaseEvent
import fan.zhang.system.func.startActivity
import fan.zhang.system.lifecycle.EventBusLifeCycle
import fan.zhang.utils.logd
import kotlinx.android.synthetic.main.activity_my_follow_list.*
import me.drakeet.multitype.MultiTypeAdapter
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.sdk25.coroutines.onClick
import org.jetbrains.anko.toast

/**
 * Title         :MyFollowListActivity
 * Summary       :我的关注人列表
 */
class MyFollowListActivity : BaseActivity() {
    override val layoutId = R.layout.activity_my_follow_list
    /** 注册EventBus事件 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun Event(event: BaseEvent) {
        // Only AddFollowEvent triggers a reload and every other BaseEvent is ignored; events reach
        // this method only because initView adds the EventBusLifeCycle observer.
        when (event) {
            /** 在添加了关注之后拉取一次列表 */
            is AddFollowEvent -> notifyList()
            else -> {
            }
        }
    }

    /** 添加监听器 */
    override fun addListener() {
        mFollowListBackView.onClick { onBackPressed() }
        mAddFollowView.onClick {
            startActivity(AddFollowActivity::class.java)
        }
        // A pull reload passes an empty loading message, so only the refresh spinner shows; both
        // callbacks in notifyList turn the spinner off.
        mMyFollowListRefreshLayout.setOnRefreshListener { notifyList() }
    }


    /** 列表数据 */
    private val mDataList: MutableList<Any> = mutableListOf()
    /** Adapter */
    private lateinit var mAdapter: MultiTypeAdapter
    /** 初始化相关逻辑 */
    override fun initData() {
        mAdapter = MultiTypeAdapter()
        // Each FollowEntity row is drawn by FollowBinder, whose two callbacks receive the tapped
        // entity: a row tap binds that follow before opening health data, and the delete action
        // goes through deleteFollow's confirmation.
        mAdapter.register(FollowEntity::class.java, FollowBinder(onFollowClickListener = {
            /** 设置关注人并进入健康数据页 */
            resetFollow(bindFollow = it)
            startHealthDataV2Activity()
        }, onDeleteFollowListener = {
            /** 断开关注  */
            deleteFollow(it)
        }))
        // The adapter is given the same list object that notifyList and deleteFollow later mutate,
        // so changes show up once notifyDataSetChanged is called.
        mAdapter.items = mDataList
        mMyFollowListRecyclerView.adapter = mAdapter
        /** 拉去我的关注人列表 */
        notifyList(withLoading = true)
    }

    /**
     * 拉取我的关注列表
     */
    private fun notifyList(withLoading: Boolean = false) {
        // Start time for the logged duration; for example, a response after 1500 ms logs 1.5s.
        val requestTime = System.currentTimeMillis()
        //拉取列表
        newApiService().getFollowList()
                .customSubscribe(
                        this,
                        if (withLoading) "正在获取关注列表" else "",
                        object : BaseConsumer<ResponseData<List<FollowEntity>>>() {
                            // On failure the rows already shown are kept; only a toast appears and
                            // the spinner stops.
                            override fun onError(code: Int, msg: String) {
                                toast(msg)
                                mMyFollowListRefreshLayout.isRefreshing = false
                            }

                            override fun onSuccess(responseData: ResponseData<List<FollowEntity>>, dataNotNull: Boolean) {
                                logd("获取关注用戶信息列表成功耗時${(System.currentTimeMillis() - requestTime).toFloat() / 1000}s")
                                // A null data field leaves the previous rows in place, while a
                                // non-null list, even an empty one, replaces them completely.
                                responseData.data?.let {
                                    mDataList.clear()
                                    mDataList.addAll(it)
                                    mAdapter.items = mDataList
                                    mAdapter.notifyDataSetChanged()
                                }
                                mMyFollowListRefreshLayout.isRefreshing = false
                            }
                        })
    }

    /** 初始化视图 */
    override fun initView() {
        /** 事件注册 */
        lifecycle.addObserver(EventBusLifeCycle())
        // The refresh indicator cycles through these four colours while loading.
        mMyFollowListRefreshLayout.setColorSchemeColors(
                resources.getColor(R.color.colorPrimaryBluePressed),
                resources.getColor(R.color.colorPrimaryDarkRedPressed),
                resources.getColor(R.color.colorGradientStartColor),
                resources.getColor(R.color.colorPrimaryGreen)
        )
        mMyFollowListRecyclerView.layoutManager = LinearLayoutManager(this)
    }

    /**
     * 断开关注
     */
    private fun deleteFollow(followEntity: FollowEntity) {
        // The delete request is sent only when the user confirms; the trailing empty lambda means
        // cancelling does nothing.
        showCustomAlert("确定要停止关注${followEntity.nickname}吗？", positiveClick = {
            val requestTime = System.currentTimeMillis()
            newApiService().deleteFollow(followEntity.followId)
                    .customSubscribe(
                            this@MyFollowListActivity,
                            "正在删除",
                            object : BaseConsumer<ResponseData<Any>>() {
                                // On failure the row stays in the list and an error alert is
                                // shown.
                                override fun onError(code: Int, msg: String) {
                                    showErrorAlert(msg)
                                }

                                override fun onSuccess(responseData: ResponseData<Any>, dataNotNull: Boolean) {
                                    logd("删除關注用戶信息成功耗時${(System.currentTimeMillis() - requestTime).toFloat() / 1000}s")
                                    // The row is removed locally instead of reloading, and remove
                                    // drops the first element equal to followEntity.
                                    mDataList.remove(followEntity)
                                    mAdapter.items = mDataList
                                    mAdapter.notifyDataSetChanged()
                                }
                            })
        }) {}
    }
}
