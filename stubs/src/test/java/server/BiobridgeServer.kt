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
 * Stand-in for the app's REST server (ApiService over BiobridgeSystem's URLs), which can't be had:
 * an HTTP server on a free loopback port with in-memory state, answering the paths, parameters
 * and ResponseData(code, msg, data) shapes that splash, login and the main screen use. The app
 * sends no token header, so the account that logged in last is the one answering. Test scope only:
 * the app never loads it.
 */
class BiobridgeServer(versionName: String, apk: ByteArray = "BioBridge3 $versionName".toByteArray()) : AutoCloseable {

    /** The published version (api/getAppVersion): its name and the MD5 of its APK when published. */
    var versionName = versionName
        private set
    var apkMd5 = md5(apk)
        private set

    /** The file that /download/BioBridge3.apk serves; replaced alone, it no longer matches [apkMd5]. */
    var apk = apk

    fun publish(versionName: String, apk: ByteArray) {
        this.versionName = versionName
        this.apk = apk
        apkMd5 = md5(apk)
    }

    class Account(val mobile: String, var password: String, var countryId: Int = 1,
                  var birthday: String = "1990-01-01", var sex: Int = 1, var height: Int = 170,
                  var weight: Float = 60f, var bleName: String = "MyBioBridge 3.0", var macAddress: String? = null,
                  var mallHeaderToken: Boolean = true)

    val accounts = LinkedHashMap<String, Account>()
    var current: Account? = null
        private set

    /**
     * One request as the path files see it: its path, its fields (query and form; [all] keeps every
     * value of a repeated field, [p] the last) and the account that logged in last.
     */
    class Request(val path: String, val all: Map<String, List<String>>, val user: Account?, val exchange: HttpExchange) {
        val p: Map<String, String> = all.mapValues { it.value.last() }
        fun int(name: String): Int = p[name]?.toIntOrNull() ?: 0
    }

    /** A body sent as it is (a file, an image, a PDF) instead of a JSON answer. */
    class Raw(val bytes: ByteArray, val type: String, val status: Int = 200)

    /**
     * A group of paths, in a file of its own beside this one: answers the request (a JSON value, a
     * [Raw] body) or null when the path is not its own.
     */
    interface Paths {
        fun answer(req: Request): Any?
    }

    /** The path files, asked in turn before the paths this file answers itself. */
    val paths = mutableListOf<Paths>(HealthRecords(this), AccountPaths(this), PartnerPaths(this), BandPaths(this), WaqiPaths(),
        DetectionPaths(this), ReportPaths(this))

    /**
     * A detection kept by api/fetchHealthData3: whose it is ([subject]: an account's mobile, or
     * "partner:<id>"), when, and every uploaded field as sent.
     */
    class Record(val subject: String, val detectTime: Long, val fields: Map<String, List<String>>) {
        fun value(name: String): Double = fields[name]?.lastOrNull()?.toDoubleOrNull() ?: 0.0
    }

    /** Every kept detection, oldest first. */
    val records: MutableList<Record> = java.util.Collections.synchronizedList(mutableListOf<Record>())

    /** Whose data a request asks for: the followed account (followId), a partner (partnerId > 0), or the user's own. */
    fun subject(req: Request): String? = when {
        req.int("followId") > 0 -> paths.filterIsInstance<PartnerPaths>().firstNotNullOfOrNull { partners ->
            partners.follows.firstOrNull { it.followId == req.int("followId") }?.mobile
        }
        req.int("partnerId") > 0 -> "partner:" + req.int("partnerId")
        else -> req.user?.mobile
    }

    /** The subject's kept detections, newest first. */
    fun recordsOf(subject: String?): List<Record> =
        synchronized(records) { records.filter { it.subject == subject }.sortedByDescending { it.detectTime } }
    /** Event banners (api/notification, notification2). */
    val notifications = mutableListOf("event.png")
    /** Every request as "METHOD path", in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf<String>())

    /** The captcha service (Geetest) and the SMS gateway beside the server (AccountPaths). */
    val geetest = GeetestServer()
    val sms = SmsGateway()

    private val gson = Gson()
    private val http = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val url: String get() = "http://127.0.0.1:${http.address.port}/"

    fun addAccount(mobile: String, password: String): Account =
        Account(mobile, password).also { accounts[mobile] = it }

    /** Points BiobridgeSystem's settings (both lines, weather, WAQI, captcha) at this server. */
    fun pointAppHere() {
        for (key in listOf("china", "overseas", "weather", "ecg_assets", "waqi")) System.setProperty("biobridge.url.$key", url)
        System.setProperty("biobridge.url.captcha", url + "api/geetest/register")
        System.setProperty("biobridge.url.validate", url + "api/geetest/validate")
        geetest.pointAppHere()
    }

    fun start(): BiobridgeServer {
        http.createContext("/") { ex -> synchronized(this) { handle(ex) } }
        http.start()
        geetest.start()
        return this
    }

    override fun close() {
        http.stop(0)
        geetest.close()
    }

    fun ok(data: Any?) = mapOf("code" to 200, "msg" to "成功", "data" to data)
    fun fail(code: Int, msg: String) = mapOf("code" to code, "msg" to msg, "data" to null)

    /** [image] as a PNG file (pictures the path files serve). */
    fun png(image: java.awt.image.BufferedImage): ByteArray =
        java.io.ByteArrayOutputStream().also { javax.imageio.ImageIO.write(image, "png", it) }.toByteArray()

    private fun md5(bytes: ByteArray) =
        MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) }

    private fun params(ex: HttpExchange): Map<String, List<String>> {
        val raw = (ex.requestURI.rawQuery ?: "") + "&" + String(ex.requestBody.readBytes(), Charsets.UTF_8)
        return raw.split("&").filter { it.contains("=") }.map {
            val (k, v) = it.split("=", limit = 2)
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }.groupBy({ it.first }, { it.second })
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.trimStart('/')
        requests += "${ex.requestMethod} $path"
        if (path == "download/BioBridge3.apk") return send(ex, 200, apk, "application/vnd.android.package-archive")
        val user = current
        val req = Request(path, params(ex), user, ex)
        val p = req.p
        val answer: Any? = paths.firstNotNullOfOrNull { it.answer(req) } ?: when (path) {
            "echo" -> ok(mapOf("millisecond" to System.currentTimeMillis(), "tips" to "pong"))
            "api/notification", "api/notification2" -> ok(notifications.map { mapOf("imgUrl" to url + "img/" + it) })
            "api/getAppVersion" -> ok(mapOf("versionName" to versionName, "title" to apkMd5,
                "url" to url + "download/BioBridge3.apk", "content" to "新版本 $versionName;修复问题，提升稳定性。",
                "packageUrl" to url + "package/", "packageFolderUrl" to url + "package/folder/"))
            "api/login" -> {
                val account = accounts[p["mobile"]]
                when {
                    account == null -> fail(1001, "该手机号尚未注册")
                    account.password != p["password"] -> fail(1002, "密码错误，请重新输入")
                    else -> login(account)
                }
            }
            else -> if (user == null) fail(401, "请先登录") else when (path) {
                "api/getBleInfo2" -> ok(ble(user))
                else -> null
            }
        }
        if (answer is Raw) send(ex, answer.status, answer.bytes, answer.type)
        else if (answer == null) send(ex, 404, "no such path: $path".toByteArray(), "text/plain")
        else send(ex, 200, gson.toJson(answer).toByteArray(), "application/json; charset=utf-8")
    }

    /** The answer of login and register: [a] answers from now on. */
    fun login(a: Account): Map<String, Any?> {
        current = a
        return ok(mapOf("authorization" to UUID.randomUUID().toString(), "userInfo" to profile(a), "bleData" to ble(a)))
    }

    /** The token of the account's mall page (menuMall). */
    fun mallToken(a: Account) = md5(("mall:" + a.mobile).toByteArray())

    fun profile(a: Account) = mapOf("mobile" to a.mobile, "birthday" to a.birthday, "sex" to a.sex,
        "height" to a.height, "weight" to a.weight, "countryId" to a.countryId)

    fun ble(a: Account) = mapOf("bleName" to a.bleName, "macAddress" to a.macAddress,
        "exMacAddresses" to emptyList<String>(), "fi" to false, "userName" to a.mobile,
        "menuMall" to mapOf("url" to url + "mall?token=" + mallToken(a), "isHeaderToken" to a.mallHeaderToken))

    private fun send(ex: HttpExchange, status: Int, body: ByteArray, type: String) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
