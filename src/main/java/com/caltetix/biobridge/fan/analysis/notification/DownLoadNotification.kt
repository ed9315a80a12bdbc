/*
 * Shows an app-update download as an ongoing, low-priority notification that a main-thread timer
 * refreshes once a second. initDownLoadNotification must run first: it stores the total length,
 * creates the channel on API 26+ and builds the shared builder. Without it, the first tick finds
 * builder or manager null and stops. The caller feeds progress through setProcess, and
 * showDownloadProcess starts the loop, which passes the latest value to upgradeProcess on each
 * tick. Polling ends once upgradeProcess sets the end flag, which happens after an error, a
 * missing builder or completion.
 */
package com.caltetix.biobridge.fan.analysis.notification

import android.support.v4.app.NotificationCompat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper

import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.SplashActivity

class DownLoadNotification(ctx: Context) {

    private val context: Context = ctx
    private val DOWNLOAD_NOTIFICATION = 1
    /**
     * Latest downloaded amount, in the same unit as totalLength. It stays null until setProcess is
     * called, and upgradeProcess reports null as a progress error and then stops.
     */
    private var process: Int? = null
    private var totalLength: Int = -1  //默认-1表示异常文件
    private var builder: NotificationCompat.Builder? = null
    private var manager: NotificationManager? = null
    /**
     * Set by upgradeProcess to stop the polling loop, read by the runnable before each update, and
     * reset each time showDownloadProcess starts.
     */
    private var downloadNotificationHandlerEndFlag: Boolean = false

    fun initDownLoadNotification(totalLength: Int) {
        this.totalLength = totalLength

        //初始化构造器
        manager =
            (context.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager
        // Channels exist only from API 26, so older versions skip creating one and the builder's
        // channel id has no effect there.
        if(Build.VERSION.SDK_INT >= 26){//8.0
            manager?.createNotificationChannel(
                NotificationChannel(
                    "biobridgedownload",
                    "示例APP更新",
                    NotificationManager.IMPORTANCE_MIN
                )
            )
        }
        builder = NotificationCompat.Builder(
            context.applicationContext,
            "biobridgedownload"
        )
        builder?.setDefaults(NotificationCompat.DEFAULT_LIGHTS)
            ?.setOngoing(true)
            ?.setOnlyAlertOnce(true)
            ?.setPriority(NotificationCompat.PRIORITY_MIN)
            ?.setContentTitle("APP更新")
            ?.setContentText("下载开始")
            ?.setSmallIcon(R.drawable.icon)
            ?.setAutoCancel(false)
    }

    fun setProcess(i: Int) {
        process = i
    }

    fun showDownloadProcess() {
        //每秒检查一次进度并持续更新通知
        downloadNotificationHandlerEndFlag = false
        // Uses the main looper, so every update runs on the UI thread; the first check comes after
        // one second, not immediately.
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed(object : Runnable {
            override fun run() {
                if (downloadNotificationHandlerEndFlag) {
                    // Removes only callbacks posted through this handler, and a new Handler is
                    // made on each showDownloadProcess call.
                    handler.removeCallbacksAndMessages(null)
                } else {
                    upgradeProcess(process)
                    handler.postDelayed(this, 1000)
                }
            }
        }, 1000)
    }

    private fun upgradeProcess(process: Int?) {
        if (builder == null || manager == null) {
            downloadNotificationHandlerEndFlag = true
            return
        }
        val builder = this.builder!!
        val manager = this.manager!!
        val notifyId = DOWNLOAD_NOTIFICATION

        if (process == null) {
            builder.setContentText("下载进度异常")
        } else {
            // A negative total, including the default -1 left when no size was given, or a
            // negative process counts as a size error and ends polling.
            if(this.totalLength < 0 || process < 0){
                builder.setContentText("下载文件大小错误")
                manager.notify(notifyId, builder.build())
                downloadNotificationHandlerEndFlag = true
                return
            }else if (process == 0) {
                builder.setContentText("下载即将开始")
                manager.notify(notifyId, builder.build())
                return
            } else {
                // The percent is truncated: process 995 of total 1000 gives 99.5, shown as 99, so
                // completion is only reached once the ratio rounds down to exactly 100, as when
                // process equals totalLength.
                val percent = (process.toFloat() / this.totalLength.toFloat() * 100).toInt()
                if (percent != 100) {
                    //下载中显示.
                    builder.setContentText("下載進度 : ${percent}%")
                    // The bar uses raw amounts, with totalLength as max and process as current,
                    // rather than the percent.
                    builder.setProgress(this.totalLength, process, false)
                    manager.notify(notifyId, builder.build())
                    return
                } else {
                    //下载完成显示可以打开
                    val newIntent = Intent()
                    newIntent.setClass(context, SplashActivity::class.java)

                    // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
                    // refreshes its extras on each completion; Android 12+ also needs it immutable.
                    val contentIntent = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                    val action = NotificationCompat.Action(0, "开启", contentIntent)
                    builder.setContentText("下载完成")
                    // On completion, a full 1-of-1 bar replaces the amount-based progress.
                    builder.setProgress(1, 1, false)
                    builder.addAction(action)

                }
            }
        }
        //通知更新
        manager.notify(notifyId, builder.build())
        // Reached for null progress and for completion, so both end the loop after this one
        // notification.
        downloadNotificationHandlerEndFlag = true
    }

}
