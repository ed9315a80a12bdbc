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
 * captcha result, then a code by [SmsGateway]), api/register and api/resetPwd (each checks the
 * code sent for its category), api/updateProfile, api/updateBmi (height and weight change once in
 * [BMI_LOCK_MS], which api/getUserInfo tells by bmiUpdateable), the mall page that bleData's
 * menuMall names (mall?token=, the account's mall token) and the event images (img/<name>).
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
            "api/register" -> when {
                server.accounts.containsKey(p["mobile"]) -> server.fail(1003, "该手机号已注册")
                p["mobile"].isNullOrEmpty() || p["password"].isNullOrEmpty() -> server.fail(1004, "手机号和密码不能为空")
                p["smsCode"] != server.sms.code(p["mobile"]!!, 1) -> server.fail(1005, "验证码有误")
                else -> {
                    val account = BiobridgeServer.Account(p["mobile"]!!, p["password"]!!, req.int("countryId"))
                    server.accounts[account.mobile] = account
                    server.login(account)
                }
            }
            "api/resetPwd" -> {
                val account = server.accounts[p["mobile"]]
                when {
                    account == null -> server.fail(1001, "该手机号尚未注册")
                    p["password"].isNullOrEmpty() -> server.fail(1004, "密码不能为空")
                    p["smsCode"] != server.sms.code(account.mobile, 2) -> server.fail(1005, "验证码有误")
                    else -> {
                        account.password = p["password"]!!
                        server.ok(null).plus("msg" to "密码已重置，请重新登录")
                    }
                }
            }
            "mall" -> server.accounts.values.firstOrNull { server.mallToken(it) == p["token"] }
                ?.let { BiobridgeServer.Raw("<html><body><h1>商城</h1><p>${it.mobile}</p></body></html>".toByteArray(), "text/html; charset=utf-8") }
                ?: BiobridgeServer.Raw("unknown mall token".toByteArray(), "text/plain", 403)
            else -> if (req.path.startsWith("img/") && req.path.removePrefix("img/") in server.notifications) image(req.path)
                else userPath(req)
        }
    }

    /** When each account last changed its height and weight (api/updateBmi), by mobile. */
    val bmiChanged = HashMap<String, Long>()

    private fun userPath(req: BiobridgeServer.Request): Any? {
        val user = req.user ?: return null
        val p = req.p
        val bmiUpdateable = System.currentTimeMillis() - (bmiChanged[user.mobile] ?: 0L) >= BMI_LOCK_MS
        return when (req.path) {
            "api/getUserInfo" -> server.ok(server.profile(user) + ("bmiUpdateable" to bmiUpdateable))
            "api/updateProfile" -> {
                user.birthday = p["birthday"] ?: user.birthday
                user.sex = p["sex"]?.toIntOrNull() ?: user.sex
                user.height = p["height"]?.toIntOrNull() ?: user.height
                user.weight = p["weight"]?.toFloatOrNull() ?: user.weight
                user.countryId = p["countryId"]?.toIntOrNull() ?: user.countryId
                server.ok(server.profile(user))
            }
            "api/updateBmi" -> when {
                !bmiUpdateable -> server.fail(1020, "身高体重30天内只能修改一次")
                p["height"]?.toIntOrNull() == null || p["weight"]?.toFloatOrNull() == null -> server.fail(1021, "身高体重不能为空")
                else -> {
                    user.height = p["height"]!!.toInt()
                    user.weight = p["weight"]!!.toFloat()
                    bmiChanged[user.mobile] = System.currentTimeMillis()
                    server.ok(null).plus("msg" to "保存成功")
                }
            }
            else -> null
        }
    }

    /** An event banner: a PNG drawn with the image's name. */
    private fun image(path: String): BiobridgeServer.Raw {
        val img = java.awt.image.BufferedImage(320, 160, java.awt.image.BufferedImage.TYPE_INT_RGB)
        img.createGraphics().apply {
            color = java.awt.Color(0x2E, 0x86, 0xDE)
            fillRect(0, 0, 320, 160)
            color = java.awt.Color.WHITE
            drawString(path.removePrefix("img/"), 20, 80)
            dispose()
        }
        return BiobridgeServer.Raw(server.png(img), "image/png")
    }

    /** The captcha result checked by the service, or, when it was down, against md5(challenge). */
    private fun passed(run: CaptchaRun, validate: String?, seccode: String?): Boolean =
        if (run.online) server.geetest.validate(run.challenge, validate, seccode)
        else validate == GeetestServer.md5(run.challenge) && seccode == "$validate|jordan"

    companion object {
        /** How long height and weight stay locked after a change: 30 days. */
        const val BMI_LOCK_MS = 30L * 24 * 3600 * 1000
    }
}
