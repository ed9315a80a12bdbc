/*
 * The constructor readies Robolectric's adapter and hooks connectGatt, and advertise feeds the
 * running LE scans from a daemon thread through the main looper. onNewGattConnection puts Air in
 * place of the app's GATT callback, so each write reaches the band first: primary frames are kept
 * and answered on the single air thread, which sends through deliver into the app's own callback.
 * Tests and the air thread share the synchronized lists and volatile fields. close stops the
 * advertiser and the air thread, and disconnect does nothing before a connection.
 */
package band

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.os.Handler
import android.os.Looper
import bluetooth.profile.HPlusProfile
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import java.util.Collections
import java.util.UUID
import java.util.concurrent.Executors

/**
 * Stand-in for the band (the HPlus-protocol wristband), which can't be had under Robolectric: a
 * device on Robolectric's Bluetooth shadows. It turns the phone's adapter on; once [advertise] is
 * called the phone knows it by its name (before, getName() is null, as for a band the phone has not
 * seen) and every running LE scan gets it every 100 ms. It serves a GATT connection with the HPlus
 * service (primary write/notify, secondary write/notify, each with its client configuration
 * descriptor). Every frame the app writes is kept ([written], [secondaryWritten]) and answered on
 * the primary notify characteristic from what was written and what the band holds:
 * - 4F 5A (the app connected) → 2E and the digits of [firmware];
 * - 08 yyyy mm dd (the date) → 5C frames of that day's [hours] (year low byte first, month, day,
 *   4 spare bytes, then per hour: hour, SBP, heart, DBP, steps low, steps high), then 59 frames of
 *   each of that day's [sleeps] (year low byte first, month, day, start hour, start minute, segment
 *   count, status, then per segment type shl 12 or minutes, low byte first);
 * - 4D (device info) → 4D and the band's name; 5B 5A (battery) → 5B and [battery]; 52 (settings)
 *   → 52, screen time, all-day heart rate, real-time heart rate, raise-to-wake;
 * - 0B seconds, 35 0A/FF, 32 0B/16, 3A 01/00 → kept as those settings;
 * - 40 05 (detection) → at once, as the measurement of [detection] (nothing while it holds none):
 *   a 56 message (the mode written, frame count, index, heart, SpO2), then a 5A message of at
 *   least two frames (bpm, IBI, SDNN, RMSSD (2 bytes, low first), pNN20, pNN50, LF norm, HF norm,
 *   LF (2), breath, SDSD, signal, power (2), VLF (2), then the waveform, one byte a sample);
 * - other frames are only kept.
 * Messages go out as frames of a tag, frame count, index and up to 17 payload bytes. Answers go
 * out on a thread of the band's own, as over the air. Test scope only: tests and the start command.
 */
class BandStandIn(address: String, @JvmField val name: String) : AutoCloseable {

    /** One hour of a day's activity record. */
    class Hour(val year: Int, val month: Int, val day: Int, val hour: Int, val steps: Int, val heart: Int, val sbp: Int, val dbp: Int)

    /** A night's sleep record; segments are (type 1 deep, 2 shallow, 3 awake; minutes ≤ 255). */
    class Sleep(val year: Int, val month: Int, val day: Int, val startHour: Int, val startMinute: Int, val status: Int,
                vararg val segments: Pair<Int, Int>)

    /** What the band measures when a detection starts (40 05). */
    class Detection {
        @JvmField var heart = 0
        @JvmField var spO2 = 0
        @JvmField var bpm = 0
        @JvmField var ibi = 0
        @JvmField var sdnn = 0
        @JvmField var rmssd = 0
        @JvmField var pnn20 = 0
        @JvmField var pnn50 = 0
        @JvmField var lfNorm = 0
        @JvmField var hfNorm = 0
        @JvmField var lf = 0
        @JvmField var breath = 0
        @JvmField var sdsd = 0
        @JvmField var signal = 0
        @JvmField var power = 0
        @JvmField var vlf = 0
        /** Waveform samples, 0..255. */
        @JvmField var waveform = IntArray(0)
    }

    private val adapter: BluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
    @JvmField val device: BluetoothDevice

    /** Frames the app wrote on the primary and on the secondary write characteristic. */
    @JvmField val written: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())
    @JvmField val secondaryWritten: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())

    /** The band's records. */
    @JvmField val hours: MutableList<Hour> = Collections.synchronizedList(mutableListOf())
    @JvmField val sleeps: MutableList<Sleep> = Collections.synchronizedList(mutableListOf())
    @Volatile @JvmField var firmware = "1.95"
    @Volatile @JvmField var battery = 80
    @Volatile @JvmField var detection: Detection? = null

    /** Settings as last written. */
    @Volatile @JvmField var screenTime = 8
    @Volatile @JvmField var allDayHeart = false
    @Volatile @JvmField var realTimeHeart = false
    @Volatile @JvmField var raiseToWake = false

    /** The GATT connection the app opened last, and how many it opened. */
    @Volatile @JvmField var gatt: BluetoothGatt? = null
    @Volatile @JvmField var connections = 0

    @Volatile private var app: BluetoothGattCallback? = null
    @Volatile private var notify: BluetoothGattCharacteristic? = null
    @Volatile private var secondaryNotify: BluetoothGattCharacteristic? = null
    @Volatile private var advertiser: Thread? = null
    private val main = Handler(Looper.getMainLooper())
    private val air = Executors.newSingleThreadExecutor { r -> Thread(r, "band air").apply { isDaemon = true } }

    init {
        val context = RuntimeEnvironment.getApplication()
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
        shadowOf(adapter).setEnabled(true)
        device = adapter.getRemoteDevice(address)
        shadowOf(device).setGattConnectionInterceptor { onNewGattConnection(it) }
    }

    /** Starts advertising its name (AD type 09, complete local name). */
    fun advertise(): BandStandIn {
        shadowOf(device).setName(name)
        val nameBytes = name.toByteArray()
        val record = byteArrayOf((nameBytes.size + 1).toByte(), 0x09) + nameBytes
        val thread = Thread({
            while (advertiser === Thread.currentThread()) {
                main.post {
                    if (adapter.isEnabled) {
                        // Every report has the fixed rssi -60 and a record holding only the name
                        // element.
                        for (callback in shadowOf(adapter).leScanCallbacks.toList()) callback.onLeScan(device, -60, record)
                    }
                }
                try {
                    Thread.sleep(100)
                } catch (e: InterruptedException) {
                    return@Thread
                }
            }
        }, "band advertising")
        thread.isDaemon = true
        advertiser = thread
        thread.start()
        return this
    }

    fun stopAdvertising() {
        advertiser?.let { advertiser = null; it.interrupt() }
    }

    override fun close() {
        stopAdvertising()
        air.shutdownNow()
    }

    private fun characteristic(uuid: UUID, properties: Int) = BluetoothGattCharacteristic(uuid, properties, 0).apply {
        addDescriptor(BluetoothGattDescriptor(HPlusProfile.CLIENT_CONFIG_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
    }

    /** The app called connectGatt: the band offers its service and connects once the caller holds its gatt. */
    private fun onNewGattConnection(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        val service = BluetoothGattService(HPlusProfile.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val primaryNotify = characteristic(HPlusProfile.NOTIFY_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        val secondNotify = characteristic(HPlusProfile.SECONDARY_NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY)
        service.addCharacteristic(primaryNotify)
        service.addCharacteristic(characteristic(HPlusProfile.WRITE_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE))
        service.addCharacteristic(secondNotify)
        service.addCharacteristic(characteristic(HPlusProfile.SECONDARY_WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE))
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(primaryNotify)
        shadow.allowCharacteristicNotification(secondNotify)
        app = shadow.gattCallback
        shadow.setGattCallback(Air())
        gatt = g
        notify = primaryNotify
        secondaryNotify = secondNotify
        connections++
        main.post { shadow.notifyConnection(device.address) }
    }

    /** Drops the connection, as a band out of range does. */
    fun disconnect() {
        val g = gatt ?: return
        main.post { Shadow.extract<ShadowBluetoothGatt>(g).notifyDisconnection(device.address) }
    }

    /** Sends a frame on the primary notify characteristic. */
    fun send(frame: ByteArray) = deliver(notify, frame)

    /** Sends a frame on the secondary notify characteristic. */
    fun sendSecondary(frame: ByteArray) = deliver(secondaryNotify, frame)

    private fun deliver(ch: BluetoothGattCharacteristic?, frame: ByteArray) {
        val g = gatt ?: return
        val callback = app ?: return
        ch ?: return
        // The app's callback runs here on the sender's thread, which is the air thread for
        // answers; the lock keeps two senders from swapping the value before the app reads it.
        synchronized(ch) {
            ch.value = frame
            callback.onCharacteristicChanged(g, ch)
        }
    }

    /** Waits (real time, up to 2 s) until the secondary channel has seen count frames; the last of them or null. */
    @Throws(InterruptedException::class)
    fun awaitSecondary(count: Int): ByteArray? {
        for (i in 0 until 200) {
            if (secondaryWritten.size >= count) break
            Thread.sleep(10)
        }
        return if (secondaryWritten.size < count) null else secondaryWritten[count - 1]
    }

    /** The app's GATT callback as the band sees it: writes reach the band, then the app as usual. */
    private inner class Air : BluetoothGattCallback() {
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) = app!!.onConnectionStateChange(g, status, newState)
        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) = app!!.onServicesDiscovered(g, status)
        override fun onCharacteristicRead(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) = app!!.onCharacteristicRead(g, ch, status)
        override fun onCharacteristicChanged(g: BluetoothGatt, ch: BluetoothGattCharacteristic) = app!!.onCharacteristicChanged(g, ch)
        override fun onDescriptorRead(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app!!.onDescriptorRead(g, d, status)
        override fun onDescriptorWrite(g: BluetoothGatt, d: BluetoothGattDescriptor, status: Int) = app!!.onDescriptorWrite(g, d, status)
        override fun onReadRemoteRssi(g: BluetoothGatt, rssi: Int, status: Int) = app!!.onReadRemoteRssi(g, rssi, status)

        override fun onCharacteristicWrite(g: BluetoothGatt, ch: BluetoothGattCharacteristic, status: Int) {
            val frame = ch.value?.clone() ?: ByteArray(0)
            if (ch.uuid == HPlusProfile.SECONDARY_WRITE_UUID) {
                secondaryWritten += frame
            } else {
                written += frame
                air.execute { answer(frame) }
            }
            app!!.onCharacteristicWrite(g, ch, status)
        }
    }

    private fun u(b: Byte) = b.toInt() and 0xFF

    private fun flag(on: Boolean) = if (on) 1 else 0

    /** Answers one frame the app wrote on the primary write characteristic. */
    private fun answer(f: ByteArray) {
        if (f.isEmpty()) return
        val arg = if (f.size > 1) u(f[1]) else -1
        when (u(f[0])) {
            // Example: firmware 1.95 gives 2E 01 09 05.
            0x4F -> if (arg == 0x5A) send(byteArrayOf(0x2E) + firmware.filter { it.isDigit() }.map { (it - '0').toByte() })
            // The request's year is read high byte first, though the answer writes it low byte
            // first.
            0x08 -> if (f.size >= 5) sendDay((u(f[1]) shl 8) or u(f[2]), u(f[3]), u(f[4]))
            0x4D -> send(byteArrayOf(0x4D) + name.toByteArray())
            0x5B -> send(byteArrayOf(0x5B, battery.toByte()))
            0x52 -> send(bytes(0x52, screenTime, flag(allDayHeart), flag(realTimeHeart), flag(raiseToWake)))
            0x0B -> if (arg >= 0) screenTime = arg
            0x35 -> if (arg >= 0) allDayHeart = arg == 0x0A
            0x32 -> if (arg >= 0) realTimeHeart = arg == 0x0B
            0x3A -> if (arg >= 0) raiseToWake = arg == 0x01
            0x40 -> if (arg == 0x05) measure(f[1])
        }
    }

    private fun bytes(vararg values: Int) = ByteArray(values.size) { values[it].toByte() }

    /** The day's activity record (5C), then its sleep records (59). */
    private fun sendDay(year: Int, month: Int, day: Int) {
        val of = synchronized(hours) { hours.filter { it.year == year && it.month == month && it.day == day } }
        val activity = bytes(year, year shr 8, month, day, 0, 0, 0, 0) +
            of.flatMap { bytes(it.hour, it.sbp, it.heart, it.dbp, it.steps, it.steps shr 8).toList() }
        sendFrames(0x5C, activity, 1)
        val nights = synchronized(sleeps) { sleeps.filter { it.year == year && it.month == month && it.day == day } }
        for (s in nights) {
            val record = bytes(s.year, s.year shr 8, s.month, s.day, s.startHour, s.startMinute, s.segments.size, s.status) +
                s.segments.flatMap { (type, minutes) -> ((type shl 12) or (minutes and 0xFF)).let { bytes(it, it shr 8).toList() } }
            sendFrames(0x59, record, 1)
        }
    }

    /** A measurement, finished at once: the 56 message (heart, SpO2), then the 5A message. */
    private fun measure(mode: Byte) {
        val d = detection ?: return
        send(byteArrayOf(0x56, mode, 1, 1, d.heart.toByte(), d.spO2.toByte()))
        val ecg = bytes(d.bpm, d.ibi, d.ibi shr 8, d.sdnn, d.sdnn shr 8, d.rmssd, d.rmssd shr 8, d.pnn20, d.pnn50, d.lfNorm,
            d.hfNorm, d.lf, d.lf shr 8, d.breath, d.sdsd, d.signal, d.power, d.power shr 8, d.vlf, d.vlf shr 8) +
            ByteArray(d.waveform.size) { d.waveform[it].toByte() }
        sendFrames(0x5A, ecg, 2)
    }

    /** Cuts a payload into frames [tag, count, index, 17 bytes (the last: what is left)], at least minFrames. */
    private fun sendFrames(tag: Int, payload: ByteArray, minFrames: Int) {
        // Example: the 8 header bytes and two hours make 20 bytes, so (20 + 16) / 17 = 2 frames,
        // and the second carries 3 unpadded bytes.
        val count = maxOf(minFrames, (payload.size + 16) / 17)
        for (i in 0 until count) {
            val part = payload.copyOfRange(minOf(i * 17, payload.size), minOf(i * 17 + 17, payload.size))
            val body = if (i < count - 1) part.copyOf(17) else part
            send(bytes(tag, count, i + 1) + body)
        }
    }
}
