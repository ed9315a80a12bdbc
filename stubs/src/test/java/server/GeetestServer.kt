package server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.UUID

/**
 * Stand-in for the Geetest captcha service (api.geetest.com), which can't be had: an HTTP server on
 * a free loopback port answering the SDK's gettype.php, get.php and ajax.php (SdkConfig's
 * geetest.scheme / geetest.api_server / geetest.static_server point at it), and, in process, the
 * two calls an app server makes to the service ([register] for API1, [validate] for its own check).
 *
 * It keeps the captcha ids it knows (gt to private key) and each challenge it issued. ajax.php
 * answers what [demand] asks of the client: null passes without a captcha ("success", with a
 * validate derived from the challenge and the key), a captcha type (one of [aspectRatios]) asks
 * for that captcha page, "forbidden" refuses. A challenge is good for one ajax.php pass and one
 * validation. The captcha page's JavaScript can't run under Robolectric, so no page is served.
 */
class GeetestServer : AutoCloseable {

    /** Captcha ids the service knows: gt to its private key. */
    val captchaIds = mutableMapOf(APP_GT to "biobridge-private-key")

    /** What ajax.php asks of a client: null none, a captcha type, or "forbidden". */
    var demand: String? = null

    /** The captcha types and their height in percent of the width (gettype.php). */
    val aspectRatios = mapOf("slide" to 103, "click" to 128, "fullpage" to 100)

    private class Challenge(val gt: String, var validate: String? = null, var passed: Boolean = false, var checked: Boolean = false)

    private val challenges = HashMap<String, Challenge>()
    /** Every request as "METHOD path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf<String>())

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private var running = false
    val host: String get() = "127.0.0.1:${http.address.port}"

    fun start(): GeetestServer {
        http.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        http.start()
        running = true
        return this
    }

    override fun close() {
        running = false
        http.stop(0)
    }

    /** Points the SDK (SdkConfig) at this service. */
    fun pointAppHere() {
        System.setProperty("geetest.scheme", "http")
        System.setProperty("geetest.api_server", host)
        System.setProperty("geetest.static_server", host)
    }

    /** The app server's register call: a new challenge for a known gt, or null when the service is down or the gt unknown. */
    @Synchronized
    fun register(gt: String): String? {
        if (!running || gt !in captchaIds) return null
        return md5(UUID.randomUUID().toString()).also { challenges[it] = Challenge(gt) }
    }

    /** The app server's check of a result: the challenge passed here, its validate and seccode match, and it was not checked before. */
    @Synchronized
    fun validate(challenge: String?, validate: String?, seccode: String?): Boolean {
        val c = challenges[challenge] ?: return false
        if (!c.passed || c.checked || c.validate != validate || seccode != "$validate|jordan") return false
        c.checked = true
        return true
    }

    private fun params(ex: HttpExchange): Map<String, String> {
        val raw = (ex.requestURI.rawQuery ?: "") + "&" + String(ex.requestBody.readBytes(), Charsets.UTF_8)
        return raw.split("&").filter { it.contains("=") }.associate {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun error(code: String, msg: String) = mapOf("status" to "error", "user_error" to msg, "error_code" to code)
    private fun success(data: Any) = mapOf("status" to "success", "data" to data)

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        requests += "${ex.requestMethod} $path"
        val p = params(ex)
        val challenge = challenges[p["challenge"]]?.takeIf { it.gt == p["gt"] }
        val answer: Any? = when (path) {
            "gettype.php" -> if (p["gt"] in captchaIds) success(mapOf("aspect_radio" to aspectRatios))
                else error("error_21", "gt不存在")
            "get.php" -> if (challenge == null) error("error_12", "challenge不存在")
                else success(mapOf("logo" to true, "api_server" to host, "static_servers" to listOf(host)))
            "ajax.php" -> when {
                challenge == null || challenge.passed -> error("error_12", "challenge不存在")
                demand == "forbidden" -> success(mapOf("result" to "forbidden"))
                demand != null -> success(mapOf("result" to demand, demand!! to "/static/$demand.js"))
                else -> {
                    challenge.passed = true
                    challenge.validate = md5(p["challenge"] + captchaIds[challenge.gt])
                    success(mapOf("result" to "success", "validate" to challenge.validate))
                }
            }
            else -> null
        }
        val body = if (answer == null) "no such path: $path".toByteArray() else gson.toJson(answer).toByteArray()
        ex.responseHeaders.add("Content-Type", if (answer == null) "text/plain" else "application/json; charset=utf-8")
        ex.sendResponseHeaders(if (answer == null) 404 else 200, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    companion object {
        /** The captcha id of the app server's account at the service. */
        const val APP_GT = "b10b41d9e5c8a7f3"

        fun md5(text: String) =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
