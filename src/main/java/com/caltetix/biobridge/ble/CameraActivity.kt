/*
 * Measures heart rate from a fingertip held over the camera. The camera preview runs at a fixed 24
 * fps with the torch on, and each preview frame reaches onSurfaceTextureUpdated, which sums the
 * colour channels of a small central patch. Frames where green plus blue are small next to red
 * count as contact; on contact the code tracks a rolling average of red, timestamps each local
 * peak as a beat, and every fifth beat calls calcBPM to store the median-interval rate in the
 * shared hrtratebpm. A separate 400 ms loop advances a progress ring while the camera is open and
 * contact holds; when the ring reaches 100 it closes the camera, uploads the rate and shows it in
 * a dialog. The start button, onResume and onPause drive openCamera, and the camera2 callbacks
 * then call createCameraPreview and updatePreview in turn.
 */
package com.caltetix.biobridge.ble

import android.Manifest.permission.CAMERA
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CameraMetadata
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.util.Range
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.airbnb.lottie.LottieAnimationView
import com.caltetix.biobridge.R
import com.caltetix.biobridge.customSubscribe
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.rx.BaseConsumer
import com.caltetix.biobridge.newApiService
import com.google.gson.JsonElement

import com.github.underscore.U

import org.jetbrains.anko.sdk27.coroutines.onClick

import java.util.Arrays

import kotlin.concurrent.thread
import kotlin.math.roundToInt

/**
 * The isOpen and isTouch flags coordinate the frame callback, the progress loop and the start
 * button; beat-tracking fields are reset together whenever a new contact begins.
 */
class CameraActivity : BaseActivity() {
    private var calcCount: Int = 0
    private lateinit var imageDimension: Size
    protected var cameraDevice: CameraDevice? = null
    private lateinit var cameraId: String

    protected lateinit var cameraCaptureSessions: CameraCaptureSession
    protected lateinit var captureRequestBuilder: CaptureRequest.Builder
    private lateinit var textureView: TextureView

    /**
     * True from the first covered frame until a frame whose colour ratio shows the lens is
     * uncovered.
     */
    private var isTouch: Boolean = false
    /**
     * Peaks detected since contact began; the <= 100 check stops counting, so at most 101 beats
     * are recorded.
     */
    private var mNumBeats: Int = 0
    /**
     * Frames seen since contact began; frames 0 to 19 only shift the averages and are otherwise
     * ignored.
     */
    private var numCaptures = 0
    /**
     * This average and the next one hold the two frames before the current one, so a peak is a
     * middle value larger than both neighbours.
     */
    private var mLastLastRollingAverage: Int = 0
    private var mLastRollingAverage: Int = 0
    private var mCurrentRollingAverage: Int = 0
    /**
     * Millisecond timestamps of detected beats in arrival order; calcBPM reads consecutive pairs
     * from index 0.
     */
    private lateinit var mTimeArray: ArrayList<Long>
    private var count: Int = 0
    private lateinit var tv: TextView
    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null


    /**
     * Only onSurfaceTextureUpdated does work; the camera is opened by the button or onResume, not
     * when the surface becomes available.
     */
    internal var textureListener: TextureView.SurfaceTextureListener = object : TextureView.SurfaceTextureListener {
        override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {

        }

        override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        }

        override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
            return false
        }

        override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
            // Scaling to a fixed 720x1002 keeps the sampled patch at the same coordinates on every
            // device, matching the buffer size set in createCameraPreview.
            var bitmap = textureView.getBitmap()
            bitmap = Bitmap.createScaledBitmap(bitmap, 720, 1002, false)
            var pixels = IntArray(bitmap.width * bitmap.height)
            // Copies a patch starting at the centre (360, 501) of size 45x62 = 2790 pixels into
            // rows 720 apart; every other array slot stays 0 and adds nothing to the sums.
            bitmap.getPixels(
                pixels, 0, bitmap.width, bitmap.width / 2, bitmap.height / 2
                , bitmap.width / 16, bitmap.height / 16
            )
            val RBG = intArrayOf(0, 0, 0)
            // Channels come from ARGB bits, e.g. 0xFF336699 gives R=51, G=102, B=153.
            for (i in pixels.indices) {
                val R = pixels[i] shr 16 and 0xff
                val G = pixels[i] shr 8 and 0xff
                val B = pixels[i] shr 0 and 0xff
                RBG[0] += R
                RBG[1] += G
                RBG[2] += B
            }
            val colorInfo = java.lang.String.format("%d,%data,%d", RBG[0], RBG[1], RBG[2])
            // A zero red sum would make the division below divide by zero, so the frame is dropped
            // without changing any state.
            if (RBG[0] == 0) {
                return
            }
            // A finger covering the lens leaves mostly red light; integer ratio of green+blue to red
            val dratio = ((RBG[1] + RBG[2]) / RBG[0]).toDouble()
            // Lens uncovered: contact ends, status text changes and the ring is zeroed; beat state
            // is kept until the next contact resets it.
            if (dratio > 0.25) {
                isTouch = false
                val star = findViewById<TextView>(R.id.start)
                star.text="未接觸"
                val roundProgressView = findViewById<RoundProgressView>(R.id.roundProgress)
                roundProgressView.setProgress(0)
                return
            }
            // Runs once per contact, on the first covered frame after an uncovered one.
            if (!isTouch) {
                isTouch = true
                val roundProgressView = findViewById<RoundProgressView>(R.id.roundProgress)
                roundProgressView.setProgress(0)

                val star = findViewById<TextView>(R.id.start)
                star.text="檢測中"
                // After 3 s this shows hrtratebpm if contact still holds; if calcBPM has not run
                // yet, this is the starting value from the companion.
                thread (start = true){
                    Thread.sleep(3000)
                    runOnUiThread {
                        if (isTouch) {
                            val star = findViewById<TextView>(R.id.start)
                            star.text = hrtratebpm.toString() + "次/分"
                        }
                    }
                }

                // Clearing every counter and average makes each new contact go through the
                // 20-frame warm-up and the averaging phase again.
                mNumBeats = 0
                mTimeArray = ArrayList<Long>()
                mCurrentRollingAverage = 0
                mLastRollingAverage = mCurrentRollingAverage
                mLastLastRollingAverage = mLastRollingAverage
                numCaptures = 0
            }

            // Rolling average of the red channel; a local peak counts as a beat
            if (numCaptures == 20) {
                mCurrentRollingAverage = RBG[0]
            } else if (numCaptures > 20 && numCaptures < 49) {
                mCurrentRollingAverage =
                    (mCurrentRollingAverage * (numCaptures - 20) + RBG[0]) / (numCaptures - 19)
            } else if (numCaptures >= 49) {
                mCurrentRollingAverage = (mCurrentRollingAverage * 29 + RBG[0]) / 30
                val dFirstTime = System.currentTimeMillis()
                var test = dFirstTime.toString()
                // A beat is the previous average rising above its predecessor and then falling
                // back at this frame, i.e. a local maximum one frame late.
                if (mLastRollingAverage > mCurrentRollingAverage &&
                    mLastRollingAverage > mLastLastRollingAverage && mNumBeats <= 100
                ) {
                    test = dFirstTime.toString()
                    if (mTimeArray.size > 200) {
                        mTimeArray.remove(0L)
                    }
                    mTimeArray.add(dFirstTime)
                    mNumBeats++

                    if (mNumBeats % 5 == 0) {
                        calcBPM(mNumBeats)
                    }

                }
            }
            // Averages shift on every frame, warm-up included, so the first peak test at frame 49
            // compares the values from frames 47 and 48.
            numCaptures++
            mLastLastRollingAverage = mLastRollingAverage
            mLastRollingAverage = mCurrentRollingAverage
        }
    }
    /**
     * onOpened stores the device before building the preview because createCameraPreview reads
     * cameraDevice; onError clears it so a pending onConfigured returns early.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            cameraDevice = camera
            //This is called when the camera is open
            createCameraPreview()
        }

        override fun onDisconnected(camera: CameraDevice) {
            camera.close()
        }

        override fun onError(camera: CameraDevice, i: Int) {
            if (cameraDevice != null) {
                cameraDevice!!.close()
            }
            cameraDevice=null
        }
    }



    /**
     * Writes the latest hrtratebpm into the status text after each calcBPM; count only grows here.
     */
    private fun addTodb() {

        count++
        if (count == 0) {
            if (hrtratebpm < 60 && hrtratebpm > 90) {
                return
            }
        }
        val textbpm = findViewById<TextView>(R.id.start)
        textbpm.text=hrtratebpm.toString() + "次/分"
    }

    /**
     * Collects the gaps between consecutive beat timestamps, keeps those from 600 to 1112 ms (100
     * down to about 54 bpm) and converts the median gap to beats per minute.
     */
    private fun calcBPM(numBeats: Int) {
        // median of the plausible beat intervals

        val intervals = ArrayList<Long>()
        for (i in 0 until numBeats - 1) {
            val curInterval = mTimeArray[i + 1] - mTimeArray[i]
            if (curInterval <= 1112 && curInterval >= 600) {
                intervals.add(curInterval)
            }
        }
        val sortedIntervals = U.sort(intervals)
        // If every interval falls outside the range, hrtratebpm keeps its previous value and the
        // status text is not updated.
        if (sortedIntervals.size == 0) {
            return
        }
        // Index size/2 picks the middle value, or the upper of the two middle values for even
        // sizes; e.g. gaps 700, 750, 800 give 60000/750 = 80.
        hrtratebpm = 60000/sortedIntervals[sortedIntervals.size/2].toInt()

        addTodb()
    }

    /**
     * The null check lets the button, the progress loop and onPause all call this; nulling the
     * field makes a later onConfigured return without starting frames.
     */
    private fun closeCamera() {
        if (null != cameraDevice) {
            cameraDevice!!.close()
            cameraDevice = null
        }
    }

    override val layoutId: Int
        get() = R.layout.activity_camera

    /**
     * The screen stays on during the roughly 40 s measurement; the Lottie folder set by
     * setImageAssetsFolder is then replaced with "heartbeat" on the same view.
     */
    override fun initView() {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setImageAssetsFolder()
        textureView = findViewById(R.id.texture)
        assert(textureView != null)
        textureView.setSurfaceTextureListener(textureListener)
        mTimeArray = ArrayList<Long>()
        tv = findViewById(R.id.progressnumber)
        val heartbeatanimation: LottieAnimationView = findViewById(R.id.heartbeatanimation)
        heartbeatanimation. setImageAssetsFolder("heartbeat")
        heartbeatanimation. setAnimation("heartbeat.json")
    }

    override fun initData() {

    }

    override fun addListener() {
        // This loop runs until the activity is destroyed. Every 400 ms it moves the ring by 1 while
        // measuring, so a full ring of 100 takes about 40 s of continuous contact.
        Thread(object : Runnable {
            var isShow = false

            override fun run() {
                while (!isDestroyed) {
                    Thread.sleep(400)


                    runOnUiThread {
                        // The ring advances only while the camera is open and contact holds; any
                        // other tick zeroes it, so lifting the finger restarts the full count.
                        if (isOpen && isTouch) {

                            val roundProgressView = findViewById<RoundProgressView>(R.id.roundProgress)

                            // Moving from 99 to 100 here lets the == 100 branch below run on the
                            // same tick.
                            if (roundProgressView.progress <= 99) {
                                roundProgressView.setProgress(roundProgressView.progress+1)
                            }
                            if (roundProgressView.progress == 100) {
                                // isShow blocks a second upload and dialog until the shown dialog
                                // is confirmed or dismissed.
                                if (isShow) {
                                    return@runOnUiThread
                                }
                                isShow = true
                                // Clearing isOpen sends the following ticks to the else branch,
                                // which resets the ring to 0.
                                isOpen = false
                                val textbpm = findViewById<TextView>(R.id.start)
                                textbpm.text="开始\n测量"
                                // Closing the camera stops frame callbacks, so hrtratebpm no
                                // longer changes while it is uploaded and shown below.
                                closeCamera()


                                // 上传指尖心跳
                                newApiService().uploadFingerHeartrate(hrtratebpm, 0)
                                    .customSubscribe(
                                        this@CameraActivity, "指尖心跳上傳中",
                                        object : BaseConsumer<ResponseData<JsonElement>>() {
                                            // Both callbacks are empty; the upload outcome does
                                            // not affect the screen.
                                            override fun onError(code: Int, msg: String) {
                                            }

                                            override fun onSuccess(responseData: ResponseData<JsonElement>, dataNotNull: Boolean) {
                                            }

                                        }
                                    )


                                // Inflated without a parent because AlertDialog.Builder.setView
                                // attaches it to the dialog.
                                val viewcode =
                                    LayoutInflater.from(this@CameraActivity).inflate(R.layout.dialog_fingertip_detection, null)
                                val customdialog: AlertDialog
                                val builder =
                                    AlertDialog.Builder(this@CameraActivity)
                                builder.setView(viewcode)
                                builder.setNegativeButton(
                                    "确认"
                                ) { dialog, which ->
                                    dialog.dismiss()
                                    // Both the button and the dismiss listener clear isShow, so
                                    // any way of closing the dialog allows the next result.
                                    isShow = false
                                    return@setNegativeButton
                                }
                                builder.setOnDismissListener {
                                    isShow = false
                                    return@setOnDismissListener
                                }
                                val tvheartbeat = viewcode.findViewById<TextView>(R.id.heartbeat)
                                tvheartbeat.setText(hrtratebpm.toString())
                                customdialog = builder.create()
                                customdialog.show()
                                //设置宽度
                                val display =
                                    windowManager.defaultDisplay
                                // The window attributes are changed after show() so the dialog is
                                // stretched to the full display width.
                                val window: Window? = customdialog.getWindow()
                                val lp = window!!.attributes

                                lp.width = display.getWidth()
                                window.setAttributes(lp)

                            }

                        } else {
                            val roundProgressView = findViewById<RoundProgressView>(R.id.roundProgress)
                            roundProgressView.setProgress(0)
                        }
                    }
                }
            }
        }).start()
        val start = findViewById<TextView>(R.id.start)

        // Each tap toggles isOpen: stopping closes the camera and resets the text; starting opens
        // it, and frames then drive detection.
        start.onClick { v ->
            if (isOpen) {
                isOpen = false
                start.text="開始檢測"
                closeCamera()
            } else {
                isOpen = true
                openCamera()
            }


        }
    }
    /**
     * Set by a start tap, cleared by a stop tap or a completed ring; onResume reopens the camera
     * while it is set.
     */
    private var isOpen = false
    private fun openCamera() {
        val manager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            // Always uses the first id in cameraIdList.
            cameraId = manager.cameraIdList[0]
            val characteristics =
                manager.getCameraCharacteristics(cameraId)
            val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            imageDimension = map.getOutputSizes(SurfaceTexture::class.java)[0]
            //Check realtime permission if run higher API 23
            if (ContextCompat.checkSelfPermission(
                    this,
                    CAMERA
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // Requests permission and returns without opening; the camera is opened by a later
                // call such as onResume while isOpen is still set.
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(CAMERA),
                    REQUEST_CAMERA_PERMISSION
                )


                return
            }

            // A null handler runs stateCallback on the calling thread's looper, here the main
            // thread.
            manager.openCamera(cameraId, stateCallback, null)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // Only a denial is handled here; it ends the activity.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                //close the app
                Toast.makeText(
                    this@CameraActivity,
                    "Sorry!!!, you can't use this app without granting permission",
                    Toast.LENGTH_LONG
                ).show()
                finish()
            }
        }
    }

    /**
     * Reopens the camera only if a measurement was running when the activity paused.
     */
    override fun onResume() {
        super.onResume()
        if (isOpen) {
            openCamera()
        }
        startBackgroundThread();
        if (!textureView.isAvailable) {
            textureView.setSurfaceTextureListener(textureListener)
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The camera is closed before the background thread stops, and only when isOpen is set.
     */
    override fun onPause() {

        if (isOpen) {
            closeCamera()
        }
        stopBackgroundThread();
        super.onPause()
    }

    /**
     * The buffer size matches the 720x1002 scaling in the frame callback, and the preview surface
     * is the only capture target.
     */
    protected fun createCameraPreview() {
        try {

            val texture = textureView.getSurfaceTexture()!!
            texture.setDefaultBufferSize(720, 1002)
            val surface = Surface(texture)
            captureRequestBuilder = cameraDevice!!.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)

            // A fixed 24 fps makes frame counts track time: the 20-frame warm-up lasts about 0.83
            // s and full averaging starts near 2 s.
            captureRequestBuilder.set(
                CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE,
                Range.create(24, 24)
            )
            captureRequestBuilder.addTarget(surface)

            cameraDevice!!.createCaptureSession(Arrays.asList(surface) , object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(cameraCaptureSession: CameraCaptureSession) { //The camera is already closed
                    if (null == cameraDevice) {
                        return
                    }
                    // When the session is ready, we start displaying the preview.
                    cameraCaptureSessions = cameraCaptureSession
                    updatePreview()
                }

                override fun onConfigureFailed(cameraCaptureSession: CameraCaptureSession) {
                    Toast.makeText(this@CameraActivity, "Configuration change", Toast.LENGTH_SHORT).show()
                }
            }, null)
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Torch mode keeps the flash lit continuously to light the finger over the lens; the repeating
     * request keeps frames arriving until the session or device closes.
     */
    protected fun updatePreview() {
        captureRequestBuilder.set(
            CaptureRequest.CONTROL_MODE,
            CameraMetadata.CONTROL_MODE_AUTO
        )

        captureRequestBuilder.set(
            CaptureRequest.FLASH_MODE,
            CaptureRequest.FLASH_MODE_TORCH
        )


        try {
            cameraCaptureSessions.setRepeatingRequest(
                captureRequestBuilder.build(),
                null,
                mBackgroundHandler
            )
        } catch (e: CameraAccessException) {
            e.printStackTrace()
        }
    }

    /**
     * Sets a folder path that initView later replaces with "heartbeat" on the same view.
     */
    fun setImageAssetsFolder() {
        val first_view: LottieAnimationView = findViewById(R.id.heartbeatanimation)
        val folder = "src/main/assets"
        first_view.setImageAssetsFolder(folder)

    }

    /**
     * Called from onResume and paired with stopBackgroundThread in onPause; the stop uses !! and
     * so expects a start to have run first.
     */
    protected fun startBackgroundThread() {
        mBackgroundThread = HandlerThread("Camera Background")
        mBackgroundThread!!.start()
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    protected fun stopBackgroundThread() {
        // quitSafely lets queued messages finish, and join waits for the thread to end before the
        // references are cleared.
        mBackgroundThread!!.quitSafely()
        try {
            mBackgroundThread!!.join()
            mBackgroundThread = null
            mBackgroundHandler = null
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    companion object {
        private var TAG = "CameraActivity"
        private const val REQUEST_CAMERA_PERMISSION = 1
        /**
         * Kept in the companion, so the value is shared by all instances of the activity and
         * persists between them; it starts at a random 70 to 80 until calcBPM replaces it.
         */
        var hrtratebpm = 70+(Math.random()*10).roundToInt()

    }
}
