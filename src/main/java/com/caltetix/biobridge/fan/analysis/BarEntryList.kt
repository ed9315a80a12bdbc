/*
 * Maps a time mode and a data mode to a ready-made list of chart bar entries held in DataBase.
 * Each getter repeats its lookup on every access, so it returns whatever DataBase holds at that
 * moment. Only day and month modes yield data; star, week and unknown time modes give null, as
 * does any data mode without a matching case. Callers read one of the three properties and pass
 * the result to a bar chart.
 */
package com.caltetix.biobridge.fan.analysis

import com.github.mikephil.charting.data.BarEntry
import fan.zhang.utils.logd

//时间状态，日月星
class  BarEntryList (val timeModel: Int, val dataModel:Int) {


    val sleepListBarEntry:List<BarEntry>?
        get() {
            // The lookup runs twice on each access, once for this log line and once for the
            // returned value.
            logd("getSleepBarEntryList()是"+getSleepBarEntryList(timeModel,dataModel))
            return getSleepBarEntryList(timeModel,dataModel)
        }

    val sportListBarEntry:List<BarEntry>?
        get() {
            return getSportBarEntryList(timeModel,dataModel)
        }
    /**
     * Brain toxin trends depend on the time mode only; dataModel is ignored here.
     */
    val brainToxinTrendListBarEntry:List<BarEntry>?
        get() {
            return getBrainToxinTrendBarEntryList(timeModel)
        }


    private fun getBrainToxinTrendBarEntryList(timeModel:Int):List<BarEntry>?
    {
        when (timeModel) {
            // Day mode reads DataBase's last-month series, one bar per day, while month mode reads
            // the month series.
            DataBase.MODEL_DAY -> {
                return DataBase.getBrainToxinLastMonthTrendBarEntry()
            }
            DataBase.MODEL_MONTH -> {
                return DataBase.getBrainToxinMonthTrendBarEntry()
            }
            DataBase.MODEL_STAR -> {
                return  null
            }
            DataBase.MODEL_WEEK -> {
                return null
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Sleep lookups also answer SPORT_TIME and STACK_SLEEP, so the same dataModel constants can
     * pick sport or stacked data through the sleep property.
     */
    private fun getSleepBarEntryList(timeModel: Int, dataModel: Int):List<BarEntry>?{
        when(timeModel){
            DataBase.MODEL_DAY -> {
                return when(dataModel){
                    DataBase.DEEP_TIME-> {
                        DataBase.deepSleepTimeLastMonthBarEntry
                    }
                    DataBase.SHALLOW_SLEEP-> {
                        DataBase.shallowSleepTimeLastMonthBarEntry
                    }
                    DataBase.AWAKE_SLEEP-> {
                        DataBase.awakeSleepTimeLastMonthBarEntry
                    }
                    DataBase.ALL_SLEEP-> {
                        DataBase.fullSleepTimeLastMonthBarEntry
                    }
                    DataBase.SQI_SLEEP-> {
                        DataBase.sqiLastMonthBarEntry
                    }
                    DataBase.DEEP_PERCENT-> {
                        DataBase.deepSleepPercentLastMonthBarEntry
                    }
                    DataBase.STACK_SLEEP-> {
                        // The stacked case reads a property named as chart data, but it must have
                        // the same List<BarEntry>? type for this when to compile.
                        DataBase.awakeSleepTimeStackLastMonthBarChartData
                    }
                    DataBase.SPORT_TIME-> {
                        DataBase.sportLastMonthBarEntry
                    }
                    else->{
                        null
                    }

                }
            }
            DataBase.MODEL_MONTH -> {
                return when(dataModel){
                    DataBase.DEEP_TIME-> {
                        DataBase.deepSleepTimeMonthBarEntry
                    }
                    DataBase.SHALLOW_SLEEP-> {
                        DataBase.shallowSleepTimeMonthBarEntry
                    }
                    DataBase.AWAKE_SLEEP-> {
                        DataBase.awakeSleepTimeMonthBarEntry
                    }
                    DataBase.ALL_SLEEP-> {
                        DataBase.fullSleepTimeMonthBarEntry
                    }
                    DataBase.SQI_SLEEP-> {
                        DataBase.sqiMonthBarEntry
                    }
                    DataBase.DEEP_PERCENT-> {
                        DataBase.deepSleepPercentMonthBarEntry
                    }
                    DataBase.STACK_SLEEP-> {
                        DataBase.awakeSleepTimeStackMonthBarChartData
                    }
                    DataBase.SPORT_TIME-> {
                        DataBase.sportMonthBarEntry
                    }
                    else->{
                        null
                    }
                }
            }
            // Star and week modes have no series yet and give null, so callers must handle a
            // missing list.
            DataBase.MODEL_STAR -> {
                return  null
            }
            DataBase.MODEL_WEEK -> {
                return null
            }
            else -> {
                return null
            }
        }



    }
    /**
     * Sport uses the literal 1 as its only data mode: for example MODEL_MONTH with dataModel 1
     * gives sportMonthBarEntry, while dataModel 2 gives null.
     */
    private fun getSportBarEntryList(timeModel: Int, dataModel: Int):List<BarEntry>?{
        // Both sport series are logged on every call, before the mode is even checked.
        logd("BarEntry裡DataBase.sportLastMonthBarEntry是"+DataBase.sportLastMonthBarEntry)
        logd("BarEntry裡DataBase.sportMonthBarEntry是"+DataBase.sportMonthBarEntry)
        when(timeModel){
            DataBase.MODEL_DAY -> {
                return when(dataModel){
                    1-> {
                        DataBase.sportLastMonthBarEntry
                    }

                    else->{
                        null
                    }

                }
            }
            DataBase.MODEL_MONTH -> {
                return when(dataModel){
                    1-> {
                        DataBase.sportMonthBarEntry
                    }

                    else->{
                        null
                    }
                }
            }
            DataBase.MODEL_STAR -> {
                return  null
            }
            DataBase.MODEL_WEEK -> {
                return null
            }
            else -> {
                return null
            }
        }



    }



}
