package server

import java.awt.Color
import java.awt.image.BufferedImage
import java.util.Calendar
import kotlin.math.roundToInt

/**
 * Stand-in for the server's reports (part of [BiobridgeServer]), built from the subject's records
 * that api/fetchHealthData3 kept ([BiobridgeServer.subject]: followId, partnerId or the user):
 * the text report (api/getRecentAcuResult2, api/follow/getRecentAcuResult, api/getLastButOneAcuResult)
 * and its PDF (api/CreatRecentAucResultForPdf, testCreatRecentAucResultForPdf), the organ report
 * (api/getBodyDatas2, api/follow/getBodyDatas, api/getbodydatasDetail, api/getBodyDatasScore2) with
 * its images (package/folder/<file>) and explanation videos (video/<anatomy>.mp4), and the ECG
 * replay (api/getEcgData, api/follow/getEcgData, api/follow/getUserInfo, ecg/<time>.txt).
 *
 * The real server's analysis can't be had, so it follows from the stored measurements by this rule:
 * - A report is of the record whose createDate (or else day) is the asked date, else of the newest;
 *   getLastButOneAcuResult is of the record before the newest (data null with fewer than two).
 *   Its acus are the tiles of [HealthRecords] with their scores, each naming the measurement and
 *   its ideal; suggest has one "状况N:" item for each tile under 60 (else one saying all is well);
 *   cell274 gives cell n (1..9, the cells of assets/cell_*_simplified.json) the score of tile
 *   (n - 1) mod 7. The PDF holds the report's lines (an empty body when the subject has no record).
 * - Organ report: each system of [systems] follows one tile; anatomy k (0-based) of an organ scores
 *   1 + (100 - (tile score - 5k)) / 16, kept within 1..6 (1 best); lastScore is the same of the
 *   record before (0 when none); getbodydatasDetail tells it for the newest record, and
 *   getBodyDatasScore2 lists it over the last `count` records.
 * - ECG (data null with no record): hr, robustHr, heartbeat, pulse and rdetected are the heart
 *   rate; systolic/diastolic SBP/DBP, meanAp (SBP + 2 DBP) / 3; respiratoryRate breath; r2r IBI,
 *   r2rMax/r2rMin IBI ± 2 SDNN; r2r1200 = SDNN / 50, r2r600 = rMMSD / 50, r2r2000 = r2r300 = 0;
 *   hrv SDNN; sdnn, rmssd, pnn50, lf, hf as sent, nn50 = Pnn50 * heart / 100, rrtranratio LF / HFnrom;
 *   stress 1 + LFnorm / 25 and mood LFnorm, kept within 1..5 and 1..100; faceAge the age and
 *   heartage the age + (100 - healthIndex) / 5; immunity as in [HealthRecords] (0 when none). The
 *   ECG file is the record's waveformList, repeated to at least [ECG_SAMPLES] samples.
 * - Images are 16 x 16 PNGs of one colour taken from the file name's hash.
 */
class ReportPaths(private val server: BiobridgeServer) : BiobridgeServer.Paths {

    override fun answer(req: BiobridgeServer.Request): Any? {
        when {
            req.path.startsWith("package/folder/") -> return BiobridgeServer.Raw(server.png(picture(req.path.hashCode())), "image/png")
            req.path.startsWith("video/") -> return BiobridgeServer.Raw(mp4(req.path.removePrefix("video/")), "video/mp4")
            req.path.startsWith("ecg/") -> {
                val time = req.path.removePrefix("ecg/").removeSuffix(".txt").toLongOrNull()
                val record = synchronized(server.records) { server.records.firstOrNull { it.detectTime == time } }
                    ?: return BiobridgeServer.Raw("no such file".toByteArray(), "text/plain", 404)
                return BiobridgeServer.Raw(ecgSamples(record).joinToString(",").toByteArray(), "text/plain")
            }
        }
        if (req.user == null) return null
        val records = server.recordsOf(server.subject(req))
        return when (req.path) {
            "api/getRecentAcuResult2", "api/follow/getRecentAcuResult" ->
                server.ok(onDate(records, req.p["date"])?.let { report(req, records, it) })
            "api/getLastButOneAcuResult" -> server.ok(records.getOrNull(1)?.let { report(req, records, it) })
            "api/CreatRecentAucResultForPdf", "testCreatRecentAucResultForPdf" -> {
                val record = onDate(records, req.p["date"])
                BiobridgeServer.Raw(if (record == null) ByteArray(0) else pdf(reportLines(report(req, records, record))), "application/pdf")
            }
            "api/getBodyDatas2", "api/follow/getBodyDatas" -> server.ok(onDate(records, req.p["date"])?.let { bodyDatas(records, it) })
            "api/getbodydatasDetail" -> server.ok(records.firstOrNull()?.let { detail(records, it, req.p["anatomyName"] ?: "") })
            "api/getBodyDatasScore2" -> server.ok(scores(records.take(req.int("count")), req.p["bodyOrganName"] ?: ""))
            "api/getEcgData", "api/follow/getEcgData" -> {
                val record = onDate(records, req.p["date"])
                    ?: return BiobridgeServer.Raw("{\"code\":200,\"msg\":\"成功\",\"data\":null}".toByteArray(), "application/json; charset=utf-8")
                server.ok(ecg(req, record))
            }
            "api/follow/getUserInfo" -> server.accounts[server.subject(req)]?.let { server.ok(server.profile(it)) }
                ?: server.fail(404, "没有该关注用户")
            else -> null
        }
    }

    /** The record of [date] (createDate, else its day), else the newest. */
    private fun onDate(records: List<BiobridgeServer.Record>, date: String?): BiobridgeServer.Record? {
        if (date.isNullOrEmpty()) return records.firstOrNull()
        val data = records.map { it to HealthRecords.healthData(it) }
        return data.firstOrNull { it.second["createDate"] == date }?.first
            ?: data.firstOrNull { it.second["dateAt"] == date.take(10) }?.first ?: records.firstOrNull()
    }

    /** The subject's account (a followed one, a partner as its owner keeps it, or the user), for name, sex and age. */
    private fun account(req: BiobridgeServer.Request): BiobridgeServer.Account {
        val subject = server.subject(req)
        val partner = server.paths.filterIsInstance<PartnerPaths>().firstOrNull()?.partners?.find { "partner:${it.id}" == subject }
        return partner?.let { BiobridgeServer.Account(it.mobile, "", birthday = it.birthday, sex = it.sex) }
            ?: server.accounts[subject] ?: req.user!!
    }

    private fun age(a: BiobridgeServer.Account) =
        Calendar.getInstance().get(Calendar.YEAR) - (a.birthday.take(4).toIntOrNull() ?: Calendar.getInstance().get(Calendar.YEAR))

    private fun scoresOf(r: BiobridgeServer.Record): List<Double> =
        HealthRecords.tiles.values.map { HealthRecords.score(r.value(it.first), it.second, it.third) }

    private fun report(req: BiobridgeServer.Request, records: List<BiobridgeServer.Record>, r: BiobridgeServer.Record): Map<String, Any?> {
        val a = account(req)
        val scores = scoresOf(r)
        val tiles = HealthRecords.tiles.values.toList()
        val acus = TILE_NAMES.indices.map { i ->
            mapOf("title" to "${TILE_NAMES[i]}：${scores[i].toInt()}分", "contents" to listOf(
                "测得 ${tiles[i].first} = ${r.value(tiles[i].first)}（理想值 ${tiles[i].second}）",
                if (scores[i] >= 60) "状态良好" else "偏离理想值，需要调理"))
        }
        val weak = TILE_NAMES.indices.filter { scores[it] < 60 }
        val items = if (weak.isEmpty()) listOf("各项指数良好，请继续保持。")
            else weak.map { "${TILE_NAMES[it]}偏低（${scores[it].toInt()}分），请注意休息与调理。" }
        val data = HealthRecords.healthData(r)
        return mapOf("mobile" to a.mobile,
            "sex" to (if (a.sex == 1) "男" else "女"), "age" to age(a), "dateAt" to data["dateAt"],
            "notice" to "本报告由 ${records.size} 笔检测中 ${data["createDate"]} 的一笔得出，仅供参考，不能替代医生的诊断。",
            "acus" to acus,
            "suggest" to "建议：" + items.mapIndexed { n, s -> "状况${n + 1}:$s" }.joinToString(""),
            "cell274" to (1..9).associate { "$it" to scores[(it - 1) % 7].toInt() })
    }

    @Suppress("UNCHECKED_CAST")
    private fun reportLines(report: Map<String, Any?>): List<String> =
        listOf("健康报告", "姓名：${report["mobile"]}  性别：${report["sex"]}  年龄：${report["age"]}  分析日期：${report["dateAt"]}", "") +
            (report["acus"] as List<Map<String, Any>>).flatMap { listOf(it["title"].toString()) + it["contents"] as List<String> } +
            listOf("", report["suggest"].toString(), report["notice"].toString())

    /** Organ systems: name, English name, tile index, organs (name, English name, anatomys). */
    class OrganSystem(val name: String, val nameEn: String, val tile: Int, val organs: List<Triple<String, String, List<String>>>)

    private fun anatomyScore(r: BiobridgeServer.Record?, tile: Int, k: Int): Int {
        if (r == null) return 0
        return (1 + ((100 - (scoresOf(r)[tile] - 5 * k)) / 16).toInt()).coerceIn(1, 6)
    }

    private fun before(records: List<BiobridgeServer.Record>, r: BiobridgeServer.Record) = records.getOrNull(records.indexOf(r) + 1)

    private fun bodyDatas(records: List<BiobridgeServer.Record>, r: BiobridgeServer.Record) = systems.mapIndexed { s, sys ->
        mapOf("imgIndex" to "system_${s}_index.png", "imgFront" to "system_${s}_front.png", "imgBack" to "system_${s}_back.png",
            "imgDetail" to "system_${s}_detail.png", "name" to sys.name, "nameEn" to sys.nameEn,
            "organs" to sys.organs.mapIndexed { o, organ ->
                mapOf("img" to "organ_${s}_$o.png", "name" to organ.first, "nameEn" to organ.second,
                    "anatomys" to organ.third.mapIndexed { k, name ->
                        mapOf("name" to name, "score" to anatomyScore(r, sys.tile, k), "lastScore" to anatomyScore(before(records, r), sys.tile, k))
                    })
            })
    }

    private fun detail(records: List<BiobridgeServer.Record>, r: BiobridgeServer.Record, anatomy: String): Map<String, Any?>? {
        for (sys in systems) for (organ in sys.organs) {
            val k = organ.third.indexOf(anatomy)
            if (k < 0) continue
            val score = anatomyScore(r, sys.tile, k)
            return mapOf("video_url" to server.url + "video/$anatomy.mp4", "explain" to listOf(
                mapOf("item" to "所属", "value" to "${sys.name} · ${organ.first}"),
                mapOf("item" to "此次评分", "value" to "$score"),
                mapOf("item" to "上次评分", "value" to "${anatomyScore(before(records, r), sys.tile, k)}"),
                mapOf("item" to "依据", "value" to "${TILE_NAMES[sys.tile]} ${scoresOf(r)[sys.tile].toInt()}分"),
                mapOf("item" to "说明", "value" to if (score <= 2) "状态良好" else "需要关注")))
        }
        return null
    }

    private fun scores(records: List<BiobridgeServer.Record>, organName: String): Map<String, Any?> {
        val sys = systems.firstOrNull { s -> s.organs.any { it.first == organName } } ?: return mapOf("organScores" to null)
        val organ = sys.organs.first { it.first == organName }
        return mapOf("organScores" to organ.third.mapIndexed { k, name ->
            mapOf("name" to name, "scoreList" to records.reversed().map {
                mapOf("checkDate" to HealthRecords.format("yyyy-MM-dd HH:mm", it.detectTime), "score" to anatomyScore(it, sys.tile, k))
            })
        })
    }

    private fun ecg(req: BiobridgeServer.Request, r: BiobridgeServer.Record): Map<String, Any?> {
        val heart = r.value("heart").roundToInt()
        val sdnn = r.value("SDNN")
        val age = age(account(req))
        val data = HealthRecords.healthData(r)
        val lfNorm = r.value("LFnorm")
        return mapOf("faceAge" to age, "hr" to heart, "robustHr" to heart, "mood" to lfNorm.roundToInt().coerceIn(1, 100),
            "r2r" to r.value("IBI").roundToInt(), "r2r2000" to 0, "r2r1200" to (sdnn / 50).toInt(),
            "r2rMax" to (r.value("IBI") + 2 * sdnn).roundToInt(), "r2r600" to (r.value("rMMSD") / 50).toInt(), "r2r300" to 0,
            "r2rMin" to (r.value("IBI") - 2 * sdnn).roundToInt(), "hrv" to sdnn.roundToInt(),
            "heartage" to age + ((100 - (data["healthIndex"] as Double)) / 5).roundToInt(), "rdetected" to heart,
            "stress" to (1 + lfNorm / 25).toInt().coerceIn(1, 5), "heartbeat" to heart,
            "respiratoryRate" to r.value("breath").roundToInt(), "systolic" to r.value("SBP").roundToInt(),
            "diastolic" to r.value("DBP").roundToInt(), "meanAp" to ((r.value("SBP") + 2 * r.value("DBP")) / 3).roundToInt(),
            "pulse" to heart, "immunity" to ((data["immunity"] as Double?) ?: 0.0).roundToInt(),
            "hf" to r.value("HFnrom"), "lf" to r.value("LF"), "nn50" to r.value("Pnn50") * heart / 100,
            "pnn50" to r.value("Pnn50"), "sdnn" to sdnn, "rmssd" to r.value("rMMSD"),
            "rrtranratio" to if (r.value("HFnrom") > 0) r.value("LF") / r.value("HFnrom") else 0.0,
            "createDate" to data["createDate"], "ecgData" to "ecg/${r.detectTime}.txt")
    }

    private fun ecgSamples(r: BiobridgeServer.Record): List<Int> {
        val wave = r.fields["waveformList"].orEmpty().mapNotNull { it.toDoubleOrNull()?.roundToInt() }
        if (wave.isEmpty()) return emptyList()
        return List(((ECG_SAMPLES + wave.size - 1) / wave.size) * wave.size) { wave[it % wave.size] }
    }

    companion object {
        /** The fewest samples of an ECG file: more than the replay view is wide. */
        const val ECG_SAMPLES = 4000

        /** The names of [HealthRecords.tiles], in order. */
        val TILE_NAMES = listOf("内分泌", "自律神经", "粒线体", "ATP", "血质数", "气质数", "细胞能量")

        val systems = listOf(
            OrganSystem("循环系统", "Circulatory System", 5, listOf(
                Triple("心脏", "Heart", listOf("左心房", "右心房", "左心室", "右心室")),
                Triple("血管", "Blood Vessels", listOf("主动脉", "冠状动脉")))),
            OrganSystem("神经系统", "Nervous System", 0, listOf(
                Triple("大脑", "Brain", listOf("额叶", "顶叶", "枕叶", "颞叶")),
                Triple("小脑", "Cerebellum", listOf("小脑半球")))),
            OrganSystem("呼吸系统", "Respiratory System", 2, listOf(
                Triple("肺", "Lung", listOf("左肺", "右肺")),
                Triple("气管", "Trachea", listOf("支气管")))),
            OrganSystem("消化系统", "Digestive System", 3, listOf(
                Triple("肝", "Liver", listOf("肝左叶", "肝右叶")),
                Triple("胃", "Stomach", listOf("胃底", "胃体")))),
            OrganSystem("泌尿系统", "Urinary System", 4, listOf(
                Triple("肾", "Kidney", listOf("左肾", "右肾")),
                Triple("膀胱", "Bladder", listOf("膀胱体")))))

        /** A 16 x 16 picture of one colour, taken from [seed]. */
        fun picture(seed: Int) = BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().apply { color = Color(seed and 0xffffff); fillRect(0, 0, 16, 16); dispose() }
        }

        private fun int(v: Int) = byteArrayOf((v shr 24).toByte(), (v shr 16).toByte(), (v shr 8).toByte(), v.toByte())

        /** An MP4 file holding only its type box and the anatomy's name as its media data. */
        fun mp4(name: String): ByteArray {
            val ftyp = "ftypisom".toByteArray() + int(512) + "isommp41".toByteArray()
            val mdat = "mdat".toByteArray() + name.toByteArray()
            return int(ftyp.size + 4) + ftyp + int(mdat.size + 4) + mdat
        }

        /** A PDF of [lines] (Adobe's STSong-Light, UCS-2 text), 40 lines a page. */
        fun pdf(lines: List<String>): ByteArray {
            val pages = lines.chunked(40)
            val objects = mutableListOf(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [${pages.indices.joinToString(" ") { "${6 + 2 * it} 0 R" }}] /Count ${pages.size} >>",
                "<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H /DescendantFonts [4 0 R] >>",
                "<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >> /FontDescriptor 5 0 R >>",
                "<< /Type /FontDescriptor /FontName /STSong-Light /Flags 6 /FontBBox [0 -200 1000 900] /ItalicAngle 0 /Ascent 880 /Descent -120 /CapHeight 880 /StemV 93 >>")
            pages.forEachIndexed { p, page ->
                val text = page.mapIndexed { i, line ->
                    val hex = line.toByteArray(Charsets.UTF_16BE).joinToString("") { "%02X".format(it) }
                    "BT /F1 11 Tf 40 ${800 - 19 * i} Td <$hex> Tj ET"
                }.joinToString("\n")
                objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents ${7 + 2 * p} 0 R >>"
                objects += "<< /Length ${text.toByteArray(Charsets.ISO_8859_1).size} >>\nstream\n$text\nendstream"
            }
            val out = StringBuilder("%PDF-1.4\n")
            val offsets = objects.mapIndexed { i, o -> out.length.also { out.append("${i + 1} 0 obj\n$o\nendobj\n") } }
            val xref = out.length
            out.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
            offsets.forEach { out.append("%010d 00000 n \n".format(it)) }
            out.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
            return out.toString().toByteArray(Charsets.ISO_8859_1)
        }
    }
}
