/*
 * Runs a face scan over the base OpenCV camera activity. A handler loop checks every 3000 ms
 * whether a face is visible and a preview frame exists, then turns that frame into a rotated
 * bitmap, scales it, Base64-encodes it and sends it through matchFace. At the same time,
 * startProgress drives the progress view, whose callback reacts to two shared flags: mHasFace, set
 * by faceCountCallback, and mRecognizeSuccess, set when the match request succeeds. After a
 * success, the progress is fast-forwarded, and onProgressComplete posts refresh events and opens
 * the result screen.
 */
package com.caltetix.biobridge

import android.app.Activity
import android.hardware.Camera
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.Surface
import android.view.SurfaceView
import android.widget.TextView
import com.altetor.widget.BitmapUtil
import com.caltetix.biobridge.data.FaceData
import com.caltetix.biobridge.data.FaceDataCache
import com.caltetix.biobridge.fan.FaceMatchResultActivity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.events.PartnerListNotifyEvent
import com.caltetix.biobridge.fan.events.UpdateBLEInfoEvent
import com.caltetix.biobridge.fan.events.UpdateHealthDataEvent
import com.caltetix.biobridge.fan.PartnerFieldKt.isPartner
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.hyq.hm.hyperlandmark.OpenCVActivity
import fan.zhang.system.func.getResourceColor
import fan.zhang.system.func.uiThread
import fan.zhang.utils.logd
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.activity_open_cv.*
import org.greenrobot.eventbus.EventBus

class CVFaceRecognizeActivity : OpenCVActivity(){
	lateinit var apiService: ApiService
	var handler: Handler?=null
	var fechCheckNumber = 0

	internal var mRecognizeSuccess = false
	var n=0

	var mHasFace=true
	private fun faceCheck(){
		// Each check runs 3000 ms after the last one. After sending a frame it returns without
		// rescheduling; otherwise it counts the miss in fechCheckNumber and calls itself again
		// until a frame is sent or the handler's callbacks are removed.
		handler?.postDelayed({
			if (mHasFace){
				if (mNv21Data!=null){
					// The frame is rotated by the angle from getCameraAngle before it is scaled
					// and encoded.
					val bitmap= BitmapUtil.parseYUVToBitmap(mNv21Data,
							mPreviewSize.width,mPreviewSize.height,getCameraAngle(this@CVFaceRecognizeActivity),true,true)

					val str=bitmap.scaleTo300().toBase64Str()


					matchFace(str)

					close()


					return@postDelayed
				}else{
					fechCheckNumber++
					logd("fechCheckNumber是$fechCheckNumber")
				}
			}else{
				fechCheckNumber++
				logd("fechCheckNumber2是$fechCheckNumber")
			}
			faceCheck()
		},3000)
	}


	/**
	 * Combines the sensor orientation with the display rotation. For example, orientation 270 at
	 * ROTATION_90 gives (270+90)%360=0, then (360-0)%360=0.
	 */
	private fun getCameraAngle(activity: Activity): Int {
		val info = Camera.CameraInfo()
		android.hardware.Camera.getCameraInfo(android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT, info)
		val rotation = activity.windowManager.defaultDisplay
				.rotation//获取当前屏幕旋转的角度

		var degrees = 0
		// Any rotation outside the four constants leaves degrees at 0.
		when (rotation) {
			Surface.ROTATION_0 -> degrees = 0

			Surface.ROTATION_90 -> degrees = 90

			Surface.ROTATION_180 -> degrees = 180

			Surface.ROTATION_270 -> degrees = 270
		}

		var result: Int
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360
			// The outer % 360 keeps a zero result at 0 instead of 360; for example, 270 becomes
			// 90.
			result = (360 - result) % 360 // compensate the mirror
		} else {
			result = (info.orientation - degrees + 360) % 360 //计算图片需要旋转的角度
		}
		return result
	}

	/**
	 * Does nothing until the match request has succeeded. PartnerListNotifyEvent is posted only
	 * when isPartner() is true.
	 */
	internal fun onProgressComplete() {
		if (mRecognizeSuccess) {
			setResult(1301, intent)
			EventBus.getDefault().post(UpdateHealthDataEvent())
			EventBus.getDefault().post(UpdateBLEInfoEvent())
			if (isPartner()) {
				EventBus.getDefault().post(PartnerListNotifyEvent())
			}

			startActivity(FaceMatchResultActivity::class.java)
			finish()
			finish()
		}
	}

	private fun setBrightness(isFull: Boolean) {
		val lp = this@CVFaceRecognizeActivity.window.attributes
		if (isFull) {
			lp.screenBrightness = 1.0f
		} else {
			lp.buttonBrightness = 0.5f
		}
		this@CVFaceRecognizeActivity.window.attributes = lp
	}

	internal fun startProgress() {
		val array = resources.getStringArray(R.array.face_recognize_desc_array)
		// Integer division: with 4 descriptions this gives 25, so progress 75–99 shows the fourth
		// text, and progress 100 gives index 4, which the size check skips.
		val indexSpace = 100 / array.size //间隔
		mOpenCVProgressView.start(3600) { obj, _ ->
			val descStr = obj.toString() + " %\n扫描中..."
			val spanString = SpannableString(descStr)
			val index = obj.toString().toInt() / indexSpace
			spanString.setSpan(ForegroundColorSpan(getResourceColor(R.color.gray_47)),
					descStr.indexOf("%") + 1, descStr.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
			mOpenCVProgressTextView.text = spanString

			// At 50 with no face, the run pauses; the alert's action resumes it and calls
			// startProgress again.
			if (obj==50&&!mHasFace){
				mOpenCVProgressView.pauseRun()

				showErrorAlert("未检测到人脸，请重新扫脸") {
					mOpenCVProgressView.continueRun()

					startProgress()
				}
			}

			// At 99 with a face but no result yet, the run pauses behind a progress dialog that
			// cannot be dismissed by touch; matchFace's success calls continueRun.
			if (obj==99&&!mRecognizeSuccess&&mHasFace){

				val dialog=showProgressDialog()
				mOpenCVProgressView.pauseRun()
				dialog.setCanceledOnTouchOutside(false)
				dialog.setMessage("脸部数据分析中")
				close()
			}else if (obj==99&&!mRecognizeSuccess&&mHasFace.not()){

				showErrorAlert("未检测到人脸，请重新扫脸") {
					startProgress()
				}
			}


			// After a success, each callback fast-forwards the view; onProgressComplete runs once
			// the view reports mComplete.
			if (mRecognizeSuccess){
				mOpenCVProgressView?.let {
					it.fastRun()

					if (it.mComplete){
						close()

						onProgressComplete()
					}
				}
			}



			if (index < array.size) {
				mOpenCVDescTextView.text = array[index]
			}
			logd("目前 index:" + index)
			logd("目前 progress " + obj)
		}

	}

	private lateinit var mDisposableList: MutableList<Disposable?>

	/**
	 * mDisposableList is lateinit and assigned in onCreate, so calling this before onCreate throws
	 * UninitializedPropertyAccessException.
	 */
	fun addDisposable(disposable: Disposable?){
		mDisposableList.add(disposable)
	}

	fun disposeAllRequest(){
		mDisposableList.forEach {
			if (it!=null&&!it.isDisposed){
				zhangw("取消了请求")
				it.dispose()
			}
		}
	}

	override fun faceCountCallback(faceCount: Int) {
		super.faceCountCallback(faceCount)
		uiThread {
			if (faceCount==0){
				mHasFace=false
				findViewById<TextView>(R.id.mOpenCVFaceCountDescTextView).text="未检测到人脸，请正对屏幕"
			}else{
				mHasFace=true
				findViewById<TextView>(R.id.mOpenCVFaceCountDescTextView).text=""
			}
		}
	}

	override fun getLayoutId(): Int= R.layout.activity_open_cv

	override fun getSurfaceView():SurfaceView{
		return findViewById<SurfaceView>(R.id.surface_view)
	}

	/**
	 * On success, the returned faces are cached together with the image string, and the paused
	 * progress resumes so startProgress can complete. n counts onError calls and failures together
	 * and is never reset.
	 */
	fun matchFace(img: String) {
		newApiService().matchFace(img)
				.customSubscribe(this@CVFaceRecognizeActivity,
						"", object : BaseConsumer<ResponseData<List<FaceData>>>() {

					override fun onSuccess(responseData: ResponseData<List<FaceData>>, fromCache: Boolean) {

						FaceDataCache.saveCache(responseData.data, img)
						logd("img str "+img.length)
						mRecognizeSuccess = true
						mOpenCVProgressView.continueRun()
					}

					override fun onError(code: Int, msg: String) {
						n++
						logd("api number $n")
						showErrorAlert(msg)
					}
				}, {
					// retry until the second failure, then tell the user
					n++
					logd("api number $n")
					if (n == 2)
						showErrorAlert("网络连接延迟，请确认网络环境是否稳定，并重新操作")
					else
						matchFace(img)
				}).also {
					addDisposable(it)
				}
	}

	/**
	 * The list and handler must exist before faceCheck posts and before any request registers a
	 * disposable.
	 */
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		mDisposableList=ArrayList()
		handler= Handler()
		apiService=ApiService.Factory.create()
		faceCheck()
		startProgress()
	}


	override fun onResume() {
		ping()
		super.onResume()
	}

	/**
	 * Cancels pending requests and queued checks; a null handler turns later postDelayed calls
	 * into no-ops. Exceptions are swallowed so super.onDestroy still runs.
	 */
	override fun onDestroy() {
		try {
			disposeAllRequest()
			handler?.removeCallbacksAndMessages(null)
			handler=null
		}catch (e: Exception) {

		}
		super.onDestroy()

	}
}
