package server

import java.util.UUID

/**
 * Stand-in for the SMS gateway behind the server's api/sendSms, which can't be had: it keeps the
 * last code sent to each mobile for each category (1 register, 2 reset password, 3 follow), where
 * tests read it, and tells [listener] (the start command prints it) of each code it sends.
 */
class SmsGateway {
    private val codes = HashMap<String, String>()
    var listener: ((mobile: String, category: Int, code: String) -> Unit)? = null

    @Synchronized
    fun send(mobile: String, category: Int): String =
        (100000 + java.util.Random().nextInt(900000)).toString().also {
            codes["$mobile/$category"] = it
            listener?.invoke(mobile, category, it)
        }

    /** The last code sent to [mobile] for [category], or null. */
    @Synchronized
    fun code(mobile: String, category: Int): String? = codes["$mobile/$category"]
}

/**
 * Stand-in for the server's account paths (part of [BiobridgeServer]): the country list, the
 * captcha's API1 and API2 (asking [GeetestServer] for a challenge, or issuing a local one with
 * success 0 when the service is down, and checking results with it), api/sendSms (a checked
 * captcha result, then a code by [SmsGateway]).
 */
class AccountPaths(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    /** The countries the server offers: id, name, phone code. */
    val countries = listOf(Triple(1, "中国大陆", "86"), Triple(2, "中国香港", "852"), Triple(3, "中国台湾", "886"),
        Triple(4, "新加坡", "65"), Triple(5, "马来西亚", "60"), Triple(6, "美国", "1"))

    /** A captcha run that API1 started: its challenge and whether the Geetest service issued it. */
    private class CaptchaRun(val challenge: String, val online: Boolean)

    private val runs = HashMap<String, CaptchaRun>()

    override fun answer(req: BiobridgeServer.Request): Any? {
        val p = req.p
        return when (req.path) {
            "api/counties" -> server.ok(countries.map { mapOf("id" to it.first, "chineseName" to it.second, "code" to it.third) })
            "api/geetest/register" -> {
                val challenge = server.geetest.register(GeetestServer.APP_GT)
                val run = CaptchaRun(challenge ?: GeetestServer.md5(UUID.randomUUID().toString()), challenge != null)
                val uuid = UUID.randomUUID().toString()
                runs[uuid] = run
                server.ok(mapOf("gt" to GeetestServer.APP_GT, "challenge" to run.challenge, "success" to if (run.online) 1 else 0, "uuid" to uuid))
            }
            "api/geetest/validate" -> {
                val run = runs.values.firstOrNull { it.challenge == p["geetest_challenge"] }
                server.ok(mapOf("status" to if (run != null && passed(run, p["geetest_validate"], p["geetest_seccode"])) "success" else "fail"))
            }
            "api/sendSms" -> {
                val run = runs.remove(p["uuid"])
                when {
                    run == null || run.challenge != p["challenge"] || !passed(run, p["validate"], p["seccode"]) ->
                        server.fail(1010, "图形验证未通过，请重试")
                    req.int("category") !in 1..3 -> server.fail(1011, "短信类别有误")
                    p["mobile"].isNullOrEmpty() -> server.fail(1012, "请输入手机号")
                    else -> {
                        server.sms.send(p["mobile"]!!, req.int("category"))
                        server.ok(null).plus("msg" to "验证码已发送")
                    }
                }
            }
            else -> null
        }
    }

    /** The captcha result checked by the service, or, when it was down, against md5(challenge). */
    private fun passed(run: CaptchaRun, validate: String?, seccode: String?): Boolean =
        if (run.online) server.geetest.validate(run.challenge, validate, seccode)
        else validate == GeetestServer.md5(run.challenge) && seccode == "$validate|jordan"
}
