package com.caltetix.biobridge

import com.caltetix.biobridge.fan.getReportDate
import com.caltetix.biobridge.fan.isFollow
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoEntity

import com.google.gson.JsonElement

import io.reactivex.Observable

/**
 * Only the "productSMMM" build flavor uses platform ID 101; every other flavor uses 1.
 */
fun getPlatformID(): Int = if (BuildConfig.FLAVOR=="productSMMM") 101 else 1

/**
 * Each request below picks the follow endpoint when isFollow() is true and the user's own endpoint
 * otherwise. Report-dated calls pass getReportDate() in both branches.
 */
fun requestUserInfo(): Observable<ResponseData<UserInfoEntity>> = if(isFollow()){
    newApiService().getFollowUserInfo()
} else newApiService().getUserInfo()

fun requestBodyDatas(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowBodyDatas(reportDate = getReportDate())
} else newApiService().getBleBodyData(reportDate = getReportDate())

fun requestEcgData(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowEcgData(reportDate = getReportDate())
} else newApiService().getEcgData(getReportDate())

fun requestRecentHealthData(): Observable<ResponseData<ArrayList<HealthData>>> = if(isFollow()){
    newApiService().getFollowRecentHealthData()
} else newApiService().getRecentHealthData()

fun requestRecentAcuResult(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowRecentAcuResult(reportDate = getReportDate())
} else newApiService().getRecentAcuResult(reportDate = getReportDate())
