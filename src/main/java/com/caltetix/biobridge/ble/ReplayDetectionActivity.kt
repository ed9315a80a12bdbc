/*
 * Screen whose data load is a single RxJava chain. The user request runs on an io thread, a
 * subscribe hook shows a dialog, and the results arrive on the main thread, where UserInfoConsumer
 * carries on. The hook and both end handlers share one dialog reference. The companion builds a
 * synthetic normal ECG for comparison.
 */
package com.caltetix.biobridge.ble

import android.app.ProgressDialog
import com.caltetix.biobridge.CustomSubscribeProgressDialog
import com.caltetix.biobridge.CustomSubscribeConsumer
import com.caltetix.biobridge.R
import com.caltetix.biobridge.fan.BaseActivity
import com.caltetix.biobridge.requestUserInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * Replay of the last band detection (the "ecgReport" button of HealthDataV2Activity): loads the
 * user's details (UserInfoConsumer), then the last ECG result (EcgResponseConsumer), fills the
 * report views (ReplayDetectionResultConsumer) and plays the recorded ECG in ecg_view beside a
 * normal one in ecg_view2.
 */
class ReplayDetectionActivity : BaseActivity() {

    /** File name of the recorded ECG on the asset host, set from the ECG result. */
    var ecgData: String = ""

    /** Height in dp of the band each ECG line is drawn in. */
    val ecgHeight: Int = 120

    /** Step of the recorded line's drawing window: 1 plays, 0 holds. */
    var playStatus: Int = 1

    /** Step of the normal line's drawing window: 1 plays, 0 holds. */
    var playStatus2: Int = 1

    /** A normal ECG to compare the recorded one with. */
    val nomal: IntArray = normalEcg()

    override val layoutId: Int
        get() = R.layout.activity_replay_detection

    override fun initView() {
    }

    override fun addListener() {
    }

    override fun initData() {
        // shared by the loading step, the error handler and the completion handler
        val dialog = Ref.ObjectRef<ProgressDialog?>()
        // subscribeOn puts the request and the subscribe hook on an io thread, and observeOn moves
        // the three handlers to the main thread.
        val disposable = requestUserInfo()
            .doOnSubscribe(CustomSubscribeProgressDialog("请稍候", this, dialog))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(
                CustomSubscribeConsumer(UserInfoConsumer(this)),
                InitDataErrorConsumer(dialog),
                InitDataCompleteAction(dialog)
            )
        addDisposable(disposable)
    }

    companion object {

        /**
         * 20 beats of a textbook lead-II ECG, 200 samples a beat (75 beats a minute at 250 samples a
         * second): P wave, QRS complex and T wave as Gaussian bumps on a flat baseline.
         */
        fun normalEcg(): IntArray {
            // 200 samples a beat times 20 beats gives 4000 samples, with the same beat repeated
            // throughout.
            val beat = 200
            return IntArray(beat * 20) { i ->
                val t = (i % beat).toDouble()
                // Each wave is an amplitude times a Gaussian centred at its own sample. At t = 76
                // the R wave gives 160 and the Q and S tails about -0.4 and -0.6, so that sample
                // rounds to 159; far from every wave the sum rounds to 0.
                val p = 15 * bump(t, 40.0, 8.0)
                val q = -20 * bump(t, 70.0, 3.0)
                val r = 160 * bump(t, 76.0, 3.0)
                val s = -35 * bump(t, 82.0, 3.0)
                val tWave = 35 * bump(t, 130.0, 14.0)
                (p + q + r + s + tWave).roundToInt()
            }
        }

        /**
         * exp of minus the squared distance in widths: 1 at the centre, about 0.37 one width away,
         * and under 0.02 at two widths.
         */
        private fun bump(t: Double, centre: Double, width: Double): Double {
            val x = (t - centre) / width
            return exp(-x * x)
        }
    }
}
