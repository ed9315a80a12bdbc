/*
 * Selects one prebuilt list of chart Entry points held on DataBase, chosen by two integer codes
 * fixed at construction. Each of the three public getters (environment, sleep, sport) passes
 * timeModel and dataModel to its own private selector. That selector reads the matching DataBase
 * list each time the getter runs, so a caller sees whatever DataBase holds at that moment. Any
 * pair of codes a selector does not map yields null, so callers must handle a missing series.
 */
package com.caltetix.biobridge.fan.analysis

import com.github.mikephil.charting.data.Entry
import fan.zhang.utils.logd

/**
 * Holds no chart data itself, and the same instance can be asked for any of the three series
 * kinds. The codes decide which list, if any, comes back. For example, LineEntryList(4, 2) gives
 * DataBase.pm25MaxListEntry from environmentLineEntry but null from sleepListLineEntry, because
 * the sleep selector only maps timeModel 1 and 2.
 */
class LineEntryList(timeModel: Int, dataModel: Int) {

    //时间模式
    val timeModel: Int = timeModel
    //数据模式
    val dataModel: Int = dataModel

    var hour: Int = 0
    var minute: Int = 0
    var second: Int = 0


    /**
     * 获取环境检测 细分数据 折线数据
     */
    private fun getEnvironmentLineEntry(timeModel: Int, dataModel: Int):
            List<Entry>? {
        // Logs every environment series before choosing, so the log shows all nine lists even
        // though at most one is returned.
        logd("LineEntry里的DataBase.o3AvgListEntry是" + DataBase.o3AvgListEntry)
        logd("LineEntry里的DataBase.o3MaxListEntry是" + DataBase.o3MaxListEntry)
        logd("LineEntry里的DataBase.o3MinListEntry是" + DataBase.o3MinListEntry)
        logd("LineEntry里的DataBase.pm25AvgListEntry是" + DataBase.pm25AvgListEntry)
        logd("LineEntry里的DataBase.pm25MaxListEntry是" + DataBase.pm25MaxListEntry)
        logd("LineEntry里的DataBase.pm25MinListEntry是" + DataBase.pm25MinListEntry)
        logd("LineEntry里的DataBase.uviAvgListEntry是" + DataBase.uviAvgListEntry)
        logd("LineEntry里的DataBase.uviMaxListEntry是" + DataBase.uviMaxListEntry)
        logd("LineEntry里的DataBase.uviMinListEntry是" + DataBase.uviMinListEntry)
        // timeModel picks the series family: 3 reads the o3 lists, 4 the pm25 lists and 5 the uvi
        // lists. Values 1, 2 and any other value return null without looking at dataModel.
        return when (timeModel) {
            1 -> {
                null
            }
            2 -> {
                null
            }
            3 -> {
                // Within each family, dataModel 1, 2 and 3 choose the Avg, Max and Min list, and
                // any other dataModel gives null. Example: (5, 3) returns
                // DataBase.uviMinListEntry.
                when (dataModel) {
                    1 -> {
                        DataBase.o3AvgListEntry
                    }
                    2 -> {
                        DataBase.o3MaxListEntry
                    }
                    3 -> {
                        DataBase.o3MinListEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            4 -> {
                when (dataModel) {
                    1 -> {
                        DataBase.pm25AvgListEntry
                    }
                    2 -> {
                        DataBase.pm25MaxListEntry
                    }
                    3 -> {
                        DataBase.pm25MinListEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            5 -> {
                when (dataModel) {
                    1 -> {
                        DataBase.uviAvgListEntry
                    }
                    2 -> {
                        DataBase.uviMaxListEntry
                    }
                    3 -> {
                        DataBase.uviMinListEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }


    /**
     * 获取睡眠检测 细分数据 折线数据
     */
    private fun getSleepLineEntryList(timeModel: Int, dataModel: Int):
            List<Entry>? {
        logd("SleepData.deepSleepTimeMonthLineEntry是" + DataBase.deepSleepTimeMonthLineEntry)
        logd("SleepTrendData.shallowSleepTimeMonthLineEntry是" + DataBase.shallowSleepTimeMonthLineEntry)
        logd("SleepTrendData.awakeSleepTimeMonthLineEntry是" + DataBase.awakeSleepTimeMonthLineEntry)
        logd("SleepTrendData.fullSleepTimeMonthLineEntry是" + DataBase.fullSleepTimeMonthLineEntry)
        logd("SleepTrendData.sqiMonthLineEntry是" + DataBase.sqiMonthLineEntry)
        logd("SleepTrendData.deepSleepPercentMonthLineEntry是" + DataBase.deepSleepPercentMonthLineEntry)
        logd("SleepData.deepSleepTimeLastMonthLineEntry是" + DataBase.deepSleepTimeLastMonthLineEntry)
        logd("SleepTrendData.shallowSleepTimeLastMonthLineEntry是" + DataBase.shallowSleepTimeLastMonthLineEntry)
        logd("SleepTrendData.awakeSleepTimeLastMonthLineEntry是" + DataBase.awakeSleepTimeLastMonthLineEntry)
        logd("SleepTrendData.fullSleepTimeLastMonthLineEntry是" + DataBase.fullSleepTimeLastMonthLineEntry)
        logd("SleepTrendData.sqiLastMonthLineEntry是" + DataBase.sqiLastMonthLineEntry)
        logd("SleepTrendData.deepSleepPercentLastMonthLineEntry是" + DataBase.deepSleepPercentLastMonthLineEntry)
        // timeModel 1 reads the LastMonth lists and 2 the Month lists, and every other timeModel
        // returns null. Both branches use the same dataModel numbering, so changing timeModel
        // between 1 and 2 with dataModel unchanged swaps between the two months' versions of one
        // series.
        return when (timeModel) {
            1 -> {
                //上月模式
                when (dataModel) {
                    // dataModel 1 to 6 select deep, shallow, awake and full sleep time, sqi and
                    // deep sleep percent, in that order. Values above 7 or below 1 give null.
                    1 -> {
                        DataBase.deepSleepTimeLastMonthLineEntry
                    }
                    2 -> {
                        DataBase.shallowSleepTimeLastMonthLineEntry
                    }
                    3 -> {
                        DataBase.awakeSleepTimeLastMonthLineEntry
                    }
                    4 -> {
                        DataBase.fullSleepTimeLastMonthLineEntry
                    }
                    5 -> {
                        DataBase.sqiLastMonthLineEntry
                    }
                    6 -> {
                        DataBase.deepSleepPercentLastMonthLineEntry
                    }
                    // dataModel 7 returns a sport list from the sleep getter: the same list
                    // getSportLineEntryList returns for (1, 1).
                    7 -> {
                        DataBase.sportLastMonthLineEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            2 -> {
                when (dataModel) {
                    1 -> {
                        DataBase.deepSleepTimeMonthLineEntry
                    }
                    2 -> {
                        DataBase.shallowSleepTimeMonthLineEntry
                    }
                    3 -> {
                        DataBase.awakeSleepTimeMonthLineEntry
                    }
                    4 -> {
                        DataBase.fullSleepTimeMonthLineEntry
                    }
                    5 -> {
                        DataBase.sqiMonthLineEntry
                    }
                    6 -> {
                        DataBase.deepSleepPercentMonthLineEntry
                    }
                    7 -> {
                        // Same list as the sport selector returns for (2, 1).
                        DataBase.sportMonthLineEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }
    }

    /**
     *  获取运动检测 细分数据 折线数据
     */
    private fun getSportLineEntryList(timeModel: Int, dataModel: Int):
            List<Entry>? {
        logd("LineEntry里的DataBase.sportLastMonthLineEntry是" + DataBase.sportLastMonthLineEntry)
        logd("LineEntry里的DataBase.sportMonthLineEntry是" + DataBase.sportMonthLineEntry)
        logd("LineEntry里的DataBase.realStepDailyLineEntry是" + DataBase.realStepDailyLineEntry)
        // Sport maps only three pairs: (1, 1) last month, (2, 1) this month and (2, 2) the daily
        // step list. All other pairs give null.
        return when (timeModel) {
            1 -> {
                //上月模式
                when (dataModel) {
                    1 -> {
                        DataBase.sportLastMonthLineEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            2 -> {
                when (dataModel) {
                    1 -> {
                        //本月模式
                        DataBase.sportMonthLineEntry
                    }
                    2 -> {
                        //一天模式
                        DataBase.realStepDailyLineEntry
                    }
                    else -> {
                        null
                    }
                }
            }
            else -> {
                null
            }
        }

    }

    /**
     * Calls the selector twice, once for the logged size and once for the result, so the log and
     * the returned value come from separate reads of DataBase. The log shows null instead of a
     * size when no list matches.
     */
    val environmentLineEntry: List<Entry>? get() {
        logd("getEnvironmentLineEntry.size是" + getEnvironmentLineEntry(timeModel, dataModel)?.size)
        return getEnvironmentLineEntry(timeModel, dataModel)
    }

    /**
     * Unlike the other two getters, logs the whole list rather than its size.
     */
    val sleepListLineEntry: List<Entry>? get() {
        logd("getSleepLineEntryList()是" + getSleepLineEntryList(timeModel, dataModel))
        return getSleepLineEntryList(timeModel, dataModel)
    }

    val sportListLineEntry: List<Entry>? get() {
        logd("getSportLineEntryList().size是" + getSportLineEntryList(timeModel, dataModel)?.size)
        return getSportLineEntryList(timeModel, dataModel)
    }
}
