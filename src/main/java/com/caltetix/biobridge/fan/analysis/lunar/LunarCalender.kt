/*
 * Turns a Gregorian date into almanac strings by converting it through the lunar library's Lunar
 * at noon of that day. Only the year's animal is computed from the year number alone, without the
 * library.
 */
package com.caltetix.biobridge.fan.analysis.lunar

import com.nlf.calendar.Lunar
import java.util.Calendar

/**
 * Almanac values of a Gregorian date for the lunar calendar page (LunarCalendarAdapter): the
 * year's animal and stem-branch, and the day's 宜/忌 by its 建除 officer, which is the day's
 * branch counted from the branch of the solar-term month (建 when the two are equal).
 */
class LunarCalender {

    /** The animal of a year: 2020 鼠, 2021 牛, ... */
    fun animalsYear(year: Int): String = animals[Math.floorMod(year - 4, 12)]

    /** The stem-branch of the lunar year the date (month 1-12) falls in, e.g. "辛丑". */
    fun cyclical(year: Int, month: Int, day: Int): String = lunarOf(year, month, day).yearInGanZhi

    /**
     * "今日宜" + what suits the day + "-今日忌" + what to avoid (month 1-12); the caller cuts the
     * two lists at the "-" and drops the 3-character prefixes.
     */
    fun getyiji(year: Int, month: Int, day: Int): String? {
        val lunar = lunarOf(year, month, day)
        // Counting the day branch from the month branch gives the officer index into yi and ji.
        // For example, day branch 2 and month branch 11 give floorMod(-9, 12) = 3, which is 平.
        val officer = Math.floorMod(lunar.dayZhiIndex - lunar.monthZhiIndex, 12)
        return "今日宜" + yi[officer] + "-今日忌" + ji[officer]
    }

    private fun lunarOf(year: Int, month: Int, day: Int): Lunar {
        val calendar = Calendar.getInstance()
        // clear() drops the current time so only the given fields are set, and month - 1 turns the
        // 1-based month into Calendar's 0-based one.
        calendar.clear()
        calendar.set(year, month - 1, day, 12, 0)
        return Lunar.fromDate(calendar.time)
    }

    /**
     * The array is indexed by floorMod(year - 4, 12). Year 1999 gives 1995 mod 12 = 3, which is 兔,
     * and floorMod keeps years below 4 in range.
     */
    private val animals = arrayOf("鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪")

    // 建 除 满 平 定 执 破 危 成 收 开 闭
    private val yi = arrayOf(
        "出行 上任 会友 祈福 上书",
        "扫舍 沐浴 求医 治病 除服",
        "祭祀 祈福 开市 交易 立券",
        "修饰垣墙 平治道涂 祭祀",
        "祭祀 嫁娶 冠带 纳畜 会友",
        "捕捉 祭祀 纳财 修造",
        "求医 治病 破屋坏垣",
        "祭祀 祈福 安床 纳财",
        "嫁娶 开市 入学 出行 立券",
        "纳财 捕捉 收割 纳畜",
        "开市 嫁娶 入学 出行 求医",
        "筑堤 补垣 塞穴 安葬"
    )
    private val ji = arrayOf(
        "动土 开仓 嫁娶 安葬",
        "嫁娶 出行 远行",
        "栽种 安葬 上任 求医",
        "开渠 栽种 嫁娶",
        "诉讼 出行 移徙",
        "移徙 出行 开市 开仓",
        "嫁娶 开市 出行 动土",
        "登高 行船 出行 远行",
        "诉讼 争执",
        "出行 安葬 开市",
        "安葬 动土 伐木",
        "开市 出行 求医 嫁娶"
    )
}
