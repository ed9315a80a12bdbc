package server

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Stand-in for the server's partners and follows (part of [BiobridgeServer]), per account that asks:
 * api/partner/list (the account's partners newest first, those whose nickname holds the sent
 * nickname, paged by page and pageSize), api/partner/add, updatePartnerInfo, api/face/register for a
 * partner (keeps the image and the time as the partner's fiDate), api/follow/list, api/follow/add
 * (links an account that exists, with the code api/sendSms sent it for category 3) and
 * api/follow/delete. A followed account's data is answered by the data paths through
 * [BiobridgeServer.subject], which finds the followId in [follows].
 *
 * Rules for what the real server decides: a partner is checkable once a face is registered for it,
 * and exist tells whether its mobile is an account's.
 */
class PartnerPaths(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    class Partner(val id: Int, val owner: String, var nickname: String, var mobile: String, var sex: Int,
                  var birthday: String, var height: Int, var weight: Float) {
        var fiDate: String? = null
        var faceImage: String? = null
    }

    class Follow(val followId: Int, val owner: String, val mobile: String, val nickname: String)

    val partners = mutableListOf<Partner>()
    val follows = mutableListOf<Follow>()
    private var lastId = 0

    /** A partner of [owner] as api/partner/add keeps it. */
    fun addPartner(owner: String, nickname: String, mobile: String = "", sex: Int = 1, birthday: String = "",
                   height: Int = 170, weight: Float = 60f): Partner =
        Partner(++lastId, owner, nickname, mobile, sex, birthday, height, weight).also { partners += it }

    override fun answer(req: BiobridgeServer.Request): Any? {
        val user = req.user ?: return null
        val p = req.p
        val own = partners.filter { it.owner == user.mobile }
        val partner = own.firstOrNull { it.id == req.int("id").takeIf { id -> id > 0 } ?: req.int("partnerId") }
        return when (req.path) {
            "api/partner/list" -> {
                val size = req.int("pageSize").coerceAtLeast(1)
                val found = own.filter { it.nickname.contains(p["nickname"] ?: "") }.reversed()
                server.ok(found.drop((req.int("page").coerceAtLeast(1) - 1) * size).take(size).map { row(it) })
            }
            "api/partner/add" -> if (p["nickname"].isNullOrBlank()) server.fail(1101, "请输入姓名或代号") else {
                addPartner(user.mobile, p["nickname"]!!, p["mobile"] ?: "", req.int("sex"), p["birthday"] ?: "",
                    req.int("height"), p["weight"]?.toFloatOrNull() ?: 0f)
                server.ok(null) + ("msg" to "添加成功")
            }
            "updatePartnerInfo" -> when {
                partner == null -> server.fail(1102, "没有该伙伴")
                p["nickname"].isNullOrBlank() -> server.fail(1101, "请输入姓名或代号")
                else -> {
                    partner.nickname = p["nickname"]!!
                    partner.mobile = p["mobile"] ?: ""
                    partner.sex = req.int("sex")
                    partner.birthday = p["birthday"] ?: ""
                    partner.height = req.int("height")
                    partner.weight = p["weight"]?.toFloatOrNull() ?: 0f
                    server.ok(null) + ("msg" to "修改成功")
                }
            }
            "api/face/register" -> when {
                req.int("partnerId") <= 0 -> null
                partner == null -> server.fail(1102, "没有该伙伴")
                p["imageData"].isNullOrEmpty() -> server.fail(1103, "没有面部图像")
                else -> {
                    partner.faceImage = p["imageData"]
                    partner.fiDate = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())
                    server.ok(mapOf("partnerId" to partner.id, "fiDate" to partner.fiDate))
                }
            }
            "api/follow/list" -> server.ok(follows.filter { it.owner == user.mobile }
                .map { mapOf("followId" to it.followId, "nickname" to it.nickname) })
            "api/follow/add" -> {
                val mobile = p["mobile"] ?: ""
                when {
                    !server.accounts.containsKey(mobile) -> server.fail(1001, "该手机号尚未注册")
                    mobile == user.mobile -> server.fail(1104, "不能关注自己")
                    follows.any { it.owner == user.mobile && it.mobile == mobile } -> server.fail(1105, "已关注该用户")
                    p["smsCode"].isNullOrEmpty() || p["smsCode"] != server.sms.code(mobile, 3) -> server.fail(1005, "验证码有误")
                    else -> {
                        val follow = Follow(++lastId, user.mobile, mobile, p["nickname"]?.takeIf { it.isNotBlank() } ?: mobile)
                        follows += follow
                        server.ok(null) + ("msg" to "关注成功")
                    }
                }
            }
            "api/follow/delete" -> {
                val follow = follows.firstOrNull { it.owner == user.mobile && it.followId == req.int("followId") }
                if (follow == null) server.fail(1106, "没有该关注") else {
                    follows -= follow
                    server.ok(null) + ("msg" to "已取消关注")
                }
            }
            else -> null
        }
    }

    private fun row(it: Partner) = mapOf("id" to it.id, "nickname" to it.nickname, "mobile" to it.mobile,
        "fiDate" to it.fiDate, "sex" to it.sex, "checkable" to (it.fiDate != null),
        "exist" to server.accounts.containsKey(it.mobile), "birthday" to it.birthday, "height" to it.height,
        "weight" to it.weight)
}
