package server

import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.util.Base64
import javax.imageio.ImageIO
import kotlin.math.exp
import kotlin.math.roundToInt

/**
 * Stand-in for the server's detection paths (part of [BiobridgeServer]):
 * - api/face/match: a face-analysis service can't be had, so this is a plain stand-in that lets the
 *   app run, not an analysis: it reads the PNG it receives (imageData, Base64) and answers one
 *   group per third of the picture (forehead, cheeks, chin), each titled with that part's mean
 *   brightness and holding the part itself (kept and served as package/folder/face/N-part.png, the
 *   app's packageFolderUrl) captioned with its mean colour. An image it can't read is refused.
 * - api/getEcgData3?hr: a textbook ECG trace at that heart rate (P, QRS, T per beat), 100 samples
 *   a second for 6 s, baseline 100, R peaks at 200.
 * - api/uploadFingerHeartrate: keeps each fingertip heart rate (heartrate, status) for the user.
 */
class DetectionPaths(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    /** A fingertip measurement as uploaded: whose, the rate and the status sent. */
    class FingerRate(val mobile: String, val heartrate: Int, val status: Int)

    val fingerRates: MutableList<FingerRate> = java.util.Collections.synchronizedList(mutableListOf<FingerRate>())

    /** The face parts matched so far, by file name under package/folder/. */
    private val faceParts = HashMap<String, ByteArray>()

    override fun answer(req: BiobridgeServer.Request): Any? {
        if (req.path.startsWith("package/folder/face/")) {
            return faceParts[req.path.removePrefix("package/folder/")]?.let { BiobridgeServer.Raw(it, "image/png") }
        }
        val user = req.user ?: return null
        return when (req.path) {
            "api/face/match" -> match(req.p["imageData"] ?: "")
            "api/getEcgData3" -> if (req.int("hr") > 0) server.ok(ecg(req.int("hr"))) else server.fail(400, "心率无效")
            "api/uploadFingerHeartrate" -> {
                fingerRates += FingerRate(user.mobile, req.int("heartrate"), req.int("status"))
                server.ok(null)
            }
            else -> null
        }
    }

    private fun match(imageData: String): Any {
        val image = try {
            ImageIO.read(ByteArrayInputStream(Base64.getMimeDecoder().decode(imageData)))
        } catch (e: IllegalArgumentException) {
            null
        } ?: return server.fail(400, "无法识别面部图像")
        val n = synchronized(faceParts) { faceParts.size / 3 + 1 }
        val h = image.height / 3
        return server.ok(listOf("额头" to 0, "面颊" to h, "下巴" to 2 * h).map { (part, top) ->
            val crop = image.getSubimage(0, top, image.width, if (top == 2 * h) image.height - top else h)
            val (r, g, b) = meanColour(crop)
            val name = "face/$n-${listOf("额头", "面颊", "下巴").indexOf(part)}.png"
            synchronized(faceParts) { faceParts[name] = server.png(crop) }
            mapOf("text" to "$part 平均亮度 ${(0.299 * r + 0.587 * g + 0.114 * b).roundToInt()}",
                "imgs" to listOf(mapOf("img" to name, "text" to "$part ${crop.width}x${crop.height} RGB($r,$g,$b)")))
        })
    }

    private fun meanColour(image: BufferedImage): Triple<Int, Int, Int> {
        var r = 0L
        var g = 0L
        var b = 0L
        for (y in 0 until image.height) for (x in 0 until image.width) {
            val rgb = image.getRGB(x, y)
            r += rgb shr 16 and 0xff
            g += rgb shr 8 and 0xff
            b += rgb and 0xff
        }
        val count = (image.width * image.height).coerceAtLeast(1)
        return Triple((r / count).toInt(), (g / count).toInt(), (b / count).toInt())
    }

    companion object {
        /** 6 s of ECG at [hr] beats a minute, 100 samples a second. */
        fun ecg(hr: Int): List<Int> {
            val beat = 60.0 / hr
            return (0 until 600).map { i ->
                val t = (i / 100.0) % beat / beat // phase within the beat, 0..1
                fun wave(centre: Double, width: Double, height: Double) =
                    height * exp(-((t - centre) * (t - centre)) / (2 * width * width))
                (100 + wave(0.2, 0.025, 15.0) - wave(0.36, 0.008, 15.0) + wave(0.4, 0.01, 100.0) -
                    wave(0.44, 0.008, 25.0) + wave(0.7, 0.04, 30.0)).roundToInt()
            }
        }
    }
}
