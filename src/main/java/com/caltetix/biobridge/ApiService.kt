/*
 * Builds Retrofit clients for the backend and the weather service, and declares the backend's HTTP
 * endpoints as RxJava observables. The top-level request helpers choose between the follow and the
 * own-user variant of each data endpoint, depending on isFollow(). The Factory companion's create,
 * downloadFile and createWeather methods each build a new OkHttpClient with the given timeout and
 * return a new ApiService proxy; create and createWeather also attach a Gson converter and an
 * RxJava2 adapter. LoggingInterceptor, added by create and createWeather, logs each request's form
 * fields with the password masked, then times the call and logs the buffered response body.
 */
package com.caltetix.biobridge

import com.caltetix.biobridge.base.BiobridgeSystem
import com.caltetix.biobridge.data.FaceData
import com.caltetix.biobridge.fan.FollowField
import com.caltetix.biobridge.fan.PartnerField
import com.caltetix.biobridge.fan.getReportDate
import com.caltetix.biobridge.fan.isFollow
import com.caltetix.biobridge.fan.datas.AppVersionData
import com.caltetix.biobridge.fan.datas.BleInfoData
import com.caltetix.biobridge.fan.datas.CountryData
import com.caltetix.biobridge.fan.datas.FollowEntity
import com.caltetix.biobridge.fan.datas.HealthData
import com.caltetix.biobridge.fan.datas.PartnerEntity
import com.caltetix.biobridge.fan.datas.RegisterData
import com.caltetix.biobridge.fan.datas.ResponseData
import com.caltetix.biobridge.fan.datas.UserInfoEntity

import com.google.gson.JsonElement

import fan.zhang.utils.logI
import fan.zhang.utils.logd

import io.reactivex.Observable

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Only the productSMMM build flavor sends 101. Endpoints whose platform default is the literal 1
 * send 1 even in that flavor.
 */
fun getPlatformID(): Int = if (BuildConfig.FLAVOR=="productSMMM") 101 else 1

/**
 * Each helper gets a service from newApiService(). When isFollow() is true it calls the follow
 * endpoint keyed by FollowField.followId; otherwise it calls the user's own endpoint.
 */
fun requestUserInfo(): Observable<ResponseData<UserInfoEntity>> = if(isFollow()){
    newApiService().getFollowUserInfo()
} else newApiService().getUserInfo()

/**
 * The date comes from getReportDate(), and any followId or partnerId defaults are read at the
 * moment of the call, so they reflect the current field values.
 */
fun requestBodyDatas(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowBodyDatas(date = getReportDate())
} else newApiService().getBleBodyData(date = getReportDate())

/**
 * The non-follow branch passes the date positionally. Because the argument is a String, Kotlin
 * picks the api/getEcgData overload, not the Int overload that hits api/getEcgData3.
 */
fun requestEcgData(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowEcgData(date = getReportDate())
} else newApiService().getEcgData(getReportDate())

fun requestRecentHealthData(): Observable<ResponseData<ArrayList<HealthData>>> = if(isFollow()){
    newApiService().getFollowRecentHealthData()
} else newApiService().getRecentHealthData()

fun requestRecentAcuResult(): Observable<ResponseData<JsonElement>> = if(isFollow()){
    newApiService().getFollowRecentAcuResult(date = getReportDate())
} else newApiService().getRecentAcuResult(date = getReportDate())

/**
 *  Description: 数据接口
 */
@Suppress("unused", "UNUSED_PARAMETER")
interface ApiService {
  companion object Factory {

    /**
     * The default base URL is read from BiobridgeSystem.getNowUrl() on each call. The timeout is
     * in seconds and applies to connect, read and write alike. Retrofit rejects a base URL that
     * does not end in a slash.
     */
    fun create(url: String = BiobridgeSystem.getNowUrl(), addToken: Boolean = true, timeout: Long = 50): ApiService {

      val builder = OkHttpClient.Builder()
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .addInterceptor(LoggingInterceptor())
      if (addToken) {
        val token = com.caltetix.biobridge.fan.shared.getToken()
        if (token == null || token.isNotEmpty()) {
          builder
            .addInterceptor { chain -> chain.proceed(chain.request()) }
            .addInterceptor { chain -> chain.proceed(chain.request()) }
        }
      }
      // The Gson converter maps JSON bodies into the declared ResponseData types. The RxJava2
      // adapter returns observables that perform the request only when subscribed.
      val retrofit = Retrofit.Builder().client(builder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(url)
        .build()

      return retrofit.create(ApiService::class.java)
    }

    /**
     * Unlike create, this adds no LoggingInterceptor, which reads the whole body into a string.
     * Each call builds its own pool, which keeps up to 32 idle connections for five minutes, so
     * connections are not shared between the returned services.
     */
    fun downloadFile(url: String, addToken: Boolean, timeout: Long): ApiService {
      val connectionPool = ConnectionPool(32, 5L, TimeUnit.MINUTES)
      val builder = OkHttpClient.Builder()
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .connectionPool(connectionPool)
      if (addToken) {
        val token = com.caltetix.biobridge.fan.shared.getToken()
        if (token == null || token.isNotEmpty()) {
          builder
            .addInterceptor { chain -> chain.proceed(chain.request()) }
            .addInterceptor { chain -> chain.proceed(chain.request()) }
        }
      }
      val retrofit = Retrofit
        .Builder().client(builder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(url)
        .build()
      return retrofit.create(ApiService::class.java)
    }

    /**
     * A process-wide count of weather clients built, incremented once per createWeather call
     * rather than once per request.
     */
    var requestWeatherApiNumber = 0//请求天气API总次数

    /**
     * 创建天气API请求对象
     */
    fun createWeather(timeout: Long = 120): ApiService {
      // Uses a longer 120-second default and no token step. The base URL comes from
      // BiobridgeSystem.getweatherUrl().
      val builder = OkHttpClient.Builder()
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .addInterceptor(LoggingInterceptor())//拦截并打印输出
      @Suppress("DEPRECATION")
      val retrofit = Retrofit.Builder().client(builder.build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(BiobridgeSystem.getweatherUrl())
        .build()
      requestWeatherApiNumber++
      logd("打了${requestWeatherApiNumber}次WeatherAPI")
      return retrofit.create(ApiService::class.java)
    }
  }

  /**
   * 获取App版本信息
   */
  @GET("api/getAppVersion")
  fun getAppVersion(
    @Query("platform") platform: Int = getPlatformID()//平台号
  ): Observable<ResponseData<AppVersionData>>

  // @FormUrlEncoded is needed for @Field parameters. Fields go out as a FormBody, which is how
  // LoggingInterceptor finds the "password" field to mask.
  @FormUrlEncoded
  @POST("api/login")
  fun newLogin(
    @Field("mobile") mobile: String,//手机号
    @Field("password") password: String//密码
  ): Observable<ResponseData<RegisterData>>

  @FormUrlEncoded
  @POST("api/register")
  fun register(
    @Field("countryId") countryId: Int,//区域ID
    @Field("mobile") mobile: String,//电话号码
    @Field("password") password: String,//设置密码
    @Field("platform") platform: Int = 1,//平台号
    @Field("smsCode") smsCode: String//短信认证码
  ): Observable<ResponseData<RegisterData>>

  //重置密码
  @FormUrlEncoded
  @POST("api/resetPwd")
  fun resetPwd(
    @Field("countryId") countryId: Int,//区域ID
    @Field("mobile") mobile: String,//电话号码
    @Field("password") password: String,//设置后的新密码
    @Field("platform") platform: Int = 1,//平台号
    @Field("smsCode") smsCode: String//短信认证码
  ): Observable<ResponseData<RegisterData>>

  // Retrofit skips @Field values that are null, so leaving the introducer fields null omits them
  // from the form.
  @FormUrlEncoded
  @POST("api/updateProfile") //更新用户信息
  fun updateProfile(
    @Field("birthday") birthday: String,//出生日期
    @Field("countryId") countryId: Int,//国别ID
    @Field("height") height: Int,//身高
    @Field("sex") sex: Int,//性别
    @Field("weight") weight: Float,//体重
    @Field("introducerCountry") introducerCountry: Int?,//邀请人国别ID
    @Field("introducerMobile") introducerMobile: String?//邀请人手机号
  ): Observable<ResponseData<Any>>

  // Posts to the same path as updateProfile but sends only the introducer fields, and each is
  // dropped when null.
  @FormUrlEncoded
  @POST("api/updateProfile")//更新邀请人信息
  fun updateIntroducePeople(
    @Field("introducerCountry") introducerCountry: Int?,//邀请人国别ID
    @Field("introducerMobile") introducerMobile: String?//邀请人手机号
  ): Observable<ResponseData<Any>>

  // Unlike register and resetPwd, platform here defaults to getPlatformID(), so the productSMMM
  // flavor sends 101.
  @FormUrlEncoded
  @POST("api/sendSms") //发送短信验证码
  fun sendSms(
    @Field("category") category: Int,//分类ID
    @Field("challenge") challenge: String,
    @Field("countryId") countryId: Int,//区域ID
    @Field("mobile") mobile: String,//电话号码
    @Field("seccode") seccode: String,
    @Field("uuid") uuid: String,
    @Field("validate") validate: String,
    @Field("platform") platform: Int = getPlatformID()//平台号
  ): Observable<ResponseData<Any>>

  @GET("api/counties") //获取国家/地区列表
  fun counties(): Observable<ResponseData<List<CountryData>>>

  @GET("api/getUserInfo")
  fun getUserInfo(): Observable<ResponseData<UserInfoEntity>> //获取用户信息

  @FormUrlEncoded
  @POST("api/bindWatch")
  fun bindWatch(
    @Field("macAddress") macAddress: String,//mac地址
    @Field("name") name: String,//名字
    @Field("own") own: Int = 1,
    @Field("platform") platform: Int = 1//平台ID
  ): Observable<ResponseData<Any>>

  @POST("api/follow/list")
  fun getFollowList(): Observable<ResponseData<List<FollowEntity>>> //获取关注列表

  @GET("api/follow/getUserInfo")
  fun getFollowUserInfo(@Query("followId") followId: Int = FollowField.followId)
  : Observable<ResponseData<UserInfoEntity>> //获取关注用户信息

  // A null date is left out of the query string, because Retrofit skips null @Query values.
  @GET("api/follow/getBodyDatas")
  fun getFollowBodyDatas(
    @Query("followId") followId: Int = FollowField.followId,
    @Query("date") date: String? = null
  ): Observable<ResponseData<JsonElement>> //获取关注用户身体数据

  @GET("api/follow/getEcgData")
  fun getFollowEcgData(
    @Query("followId") followId: Int = FollowField.followId,
    @Query("date") date: String? = null
  ): Observable<ResponseData<JsonElement>> //获取关注用户心电图数据

  @GET("api/follow/getRecentHealthData")
  fun getFollowRecentHealthData(@Query("followId") followId: Int = FollowField.followId)
  : Observable<ResponseData<ArrayList<HealthData>>> //最近关注体检数据


  // The partner-keyed endpoints default partnerId to PartnerField.partnerId, read when the method
  // is called.
  @GET("api/getRecentHealthData2")
  fun getRecentHealthData(@Query("partnerId") partnerId: Int = PartnerField.partnerId): Observable<ResponseData<ArrayList<HealthData>>> //最近体检数据

  @GET("api/getLastWeekHealthRecords")
  fun getLastWeekHealthRecords(@Query("partnerId") partnerId: Int = PartnerField.partnerId): Observable<ResponseData<Any>> //上周的体检记录

  @GET("api/getLastWeekEcgDatas")
  fun getLastWeekEcgDatas(@Query("partnerId") partnerId: Int = PartnerField.partnerId): Observable<ResponseData<Any>> //上周ecg数据

  @GET("api/getAcupointDatas")
  fun getAcuPointDatas(@Query("partnerId") partnerId: Int = PartnerField.partnerId): Observable<ResponseData<Any>> //获取穴位点数据

  @GET("api/getLastButOneAcuResult")
  fun getLastButOneAcuResult(@Query("partnerId") partnerId: Int = PartnerField.partnerId): Observable<ResponseData<JsonElement>> //获取上一个穴点位结果数据

  @GET("api/getRecentAcuResult2")
  fun getRecentAcuResult(
    @Query("partnerId") partnerId: Int = PartnerField.partnerId,
    @Query("date") date: String? = null
  ): Observable<ResponseData<JsonElement>> //获取最近新的穴位点数据

  @GET("api/follow/getRecentAcuResult")
  fun getFollowRecentAcuResult(
    @Query("followId") followId: Int = FollowField.followId,
    @Query("date") date: String? = null
  ): Observable<ResponseData<JsonElement>> //最近关注穴位点数据

  @GET("api/getEcgData")
  fun getEcgData(@Query("date") date: String? = null): Observable<ResponseData<JsonElement>> //获取心电图数据

  // This overload takes an Int, which selects api/getEcgData3; a String? date selects the overload
  // above.
  @GET("api/getEcgData3")
  fun getEcgData(@Query("hr") hr: Int): Observable<ResponseData<JsonElement>> //获取心电图数据

  @GET("api/getBleInfo2")
  fun getBleInfo(@Query("platform") platform: Int = 1)
  : Observable<ResponseData<BleInfoData>>//获取ble配置信息

  @GET("api/getBodyDatas2")
  fun getBleBodyData(
    @Query("partnerId") partnerId: Int = PartnerField.partnerId,
    @Query("date") date: String? = null
  ): Observable<ResponseData<JsonElement>> //获取身体数据

  // The relative path "weather" resolves against the base URL of whichever client calls it;
  // createWeather supplies getweatherUrl().
  @GET("weather")
  fun getWeather( //获取天气
    @Query("lat") lat: Float,//纬度
    @Query("lon") lon: Float//经度
  )
  : Observable<ResponseData<JsonElement>>

  @GET("api/getbodydatasDetail")
  fun getBodyDatasDetail(
    @Query("anatomyName") anatomyName: String? = null,
    @Query("partnerId") partnerId: Int = PartnerField.partnerId
  ): Observable<ResponseData<JsonElement>>

  // count has no default and must always be given. A null bodyOrganName is left out of the query.
  @GET("api/getBodyDatasScore2")
  fun getBodyDatasScore(
    @Query("bodyOrganName") bodyOrganName: String? = null,
    @Query("count") count: Int
  )
  : Observable<ResponseData<JsonElement>>

  @GET("api/notification2")
  fun getNotification2(): Observable<ResponseData<JsonElement>> //通知

  @GET("api/notification")
  fun getNotification(): Observable<ResponseData<JsonElement>> //通知

  @GET("echo")
  fun ping(): Observable<ResponseData<PingData>> //ping

  @FormUrlEncoded
  @POST("api/updateBmi")
  fun updateBmi(
    @Field("height") height: Int,//身高
    @Field("weight") weight: Float//体重
  ): Observable<ResponseData<Any>>

  // The deviceInfo default is computed by getDeviceInfo() each time the method is called.
  @FormUrlEncoded
  @POST("api/uploadErrorLog")
  fun uploadErrorLog(
    @Field("deviceInfo") deviceInfo: String = com.caltetix.biobridge.getDeviceInfo(),//设备信息
    @Field("errorInfo") errorInfo: String,//错误信息
    @Field("param") param: String,
    @Field("platform") platform: Int = 1//平台号
  ): Observable<ResponseData<Any>>

  // Field names are sent exactly as written, including their mixed case. Retrofit sends the
  // waveformList as one repeated "waveformList" pair for each non-null item.
  @FormUrlEncoded
  @POST("api/fetchHealthData3") //手环健康数据上传
  fun fetchWatchHealthData(
    @Field("heart") heart: Int,
    @Field("SBP") SBP: Int,
    @Field("DBP") DBP: Int,
    @Field("BPM") BPM: Int,
    @Field("IBI") IBI: Float,
    @Field("SDNN") SDNN: Float,
    @Field("rMMSD") rMMSD: Float,
    @Field("pNN20") pNN20: Int,
    @Field("Pnn50") Pnn50: Int,
    @Field("LFnorm") LFnorm: Int,
    @Field("HFnrom") HFnrom: Int,
    @Field("LF") LF: Float,
    @Field("breath") breath: Float,
    @Field("SDSD") SDSD: Int,
    @Field("signal") signal: Int,
    @Field("power") power: Int,
    @Field("VLF") VLF: Int,
    @Field("waveformList") waveformList: ArrayList<Int>,
    @Field("platform") platform: Int = 1,//平台号
    @Field("partnerId") partnerId: Int = PartnerField.partnerId
  ): Observable<ResponseData<Any>>

  @POST("api/uploadFingerHeartrate") //上传手指测量的心率
  @FormUrlEncoded
  fun uploadFingerHeartrate(
    @Field("heartrate") heartrate: Int,//心率
    @Field("status") status: Int
  ): Observable<ResponseData<JsonElement>>

  // The ecg string can be long; LoggingInterceptor logs only its first 20 characters when it
  // exceeds 500.
  @POST("api/uploadEcgData") //心电图上传接口
  @FormUrlEncoded
  fun uploadEcgData(
    @Field("ecg") ecg: String,
    @Field("hr") hr: Int,
    @Field("robust_hr") robust_hr: Int,
    @Field("mood") mood: Int,
    @Field("r2r") r2r: Int,
    @Field("r2r_2000") r2r_2000: Int,
    @Field("r2r_1200") r2r_1200: Int,
    @Field("r2r_max") r2r_max: Int,
    @Field("r2r_600") r2r_600: Int,
    @Field("r2r_300") r2r_300: Int,
    @Field("r2r_min") r2r_min: Int,
    @Field("hrv") hrv: Int,
    @Field("heartage") heartage: Int,
    @Field("rdetected") rdetected: Int,
    @Field("stress") stress: Int,
    @Field("heartbeat") heartbeat: Int,
    @Field("respiratory_rate") respiratory_rate: Int,
    @Field("systolic") systolic: Int,
    @Field("diastolic") diastolic: Int,
    @Field("mean_ap") mean_ap: Int,
    @Field("pulse") pulse: Int,
    @Field("hf") hf: Float,
    @Field("lf") lf: Float,
    @Field("nn50") nn50: Float,
    @Field("pnn50") pnn50: Float,
    @Field("sdnn") sdnn: Float,
    @Field("rmssd") rmssd: Float,
    @Field("rrtranratio") rrtranratio: Float,
    @Field("platform") platform: Int = 1//平台号
  ): Observable<ResponseData<Any>>

  @POST("api/face/detect")
  @FormUrlEncoded
  fun detectFace(
    @Field("imageData") imageData: String
  ): Observable<ResponseData<Any>>

  // match and match2 take the same fields and differ only in path.
  @POST("api/face/match")
  @FormUrlEncoded
  fun matchFace(
    @Field("imageData") imageData: String,
    @Field("partnerId") partnerId: Int = PartnerField.partnerId,
    @Field("platform") platform: Int = 1//平台号
  ): Observable<ResponseData<List<FaceData>>>

  @POST("api/face/match2")
  @FormUrlEncoded
  fun matchFace2(
    @Field("imageData") imageData: String,
    @Field("partnerId") partnerId: Int = PartnerField.partnerId,
    @Field("platform") platform: Int = 1//平台号
  ): Observable<ResponseData<List<FaceData>>>

  @POST("api/partner/add")
  @FormUrlEncoded
  fun addPartner(
    @Field("birthday") birthday: String,
    @Field("height") height: Int,
    @Field("nickname") nickname: String,
    @Field("sex") sex: Int,
    @Field("weight") weight: Float,
    @Field("mobile") mobile: String
  ): Observable<ResponseData<Any>>

  @POST("updatePartnerInfo")
  @FormUrlEncoded
  fun modifyPartner(
    @Field("birthday") birthday: String,
    @Field("height") height: Int,
    @Field("nickname") nickname: String,
    @Field("sex") sex: Int,
    @Field("weight") weight: Float,
    @Field("mobile") mobile: String,
    @Field("id") id: Int
  ): Observable<ResponseData<Any>>

  @GET("api/partner/delete")
  fun deletePartner(@Query("partnerId") partnerId: Int): Observable<ResponseData<Any>>

  @POST("api/partner/list")
  @FormUrlEncoded
  fun partnerList(
    @Field("nickname") nickname: String,
    @Field("page") page: Int,
    @Field("pageSize") pageSize: Int
  ): Observable<ResponseData<MutableList<PartnerEntity>>>

  @POST("api/follow/add")
  @FormUrlEncoded
  fun addFollow(
    @Field("mobile") mobile: String,
    @Field("nickname") nickname: String,
    @Field("smsCode") smsCode: String
  ): Observable<ResponseData<Any>>

  @GET("api/follow/delete")
  fun deleteFollow(@Query("followId") followId: Int): Observable<ResponseData<Any>>

  @POST("api/face/register")
  @FormUrlEncoded
  fun registerFace(
    @Field("imageData") imageData: String,
    @Field("partnerId") partnerId: Int = PartnerField.partnerId,
    @Field("platform") platform: Int = 1//平台号
  ): Observable<ResponseData<Any>>

  @POST("api/face/reset")
  fun faceReset(
  ): Observable<ResponseData<Any>>

  // @Streaming leaves the body unbuffered so the caller can read it as a stream. @Url replaces the
  // base URL for this call. The method returns a Call that the caller must execute or enqueue; it
  // is not an Observable.
  @Streaming
  @GET
  fun downloadFile(@Url url: String): Call<ResponseBody>

  // 打印请求与响应日志的拦截器

  class LoggingInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
      // The URL is copied for logging only; the request itself is passed on unchanged.
      var url = chain.request().url().toString()
      val request = chain.request()
      val requestBody = request.body()

      val stringBuffer = StringBuffer()

      // Fields named exactly "password" appear as asterisks. Any other field, such as smsCode, is
      // logged in clear text.
      if (requestBody is FormBody) {
        val size = requestBody.size()
        for (i in 0 until size) {
          val paramName = requestBody.name(i)
          val paramValue = if ("password" == paramName) "******" else requestBody.value(i)
          stringBuffer
            .append("$paramName=$paramValue" + ",")
        }
      }

      //截断过长的url
      if (url.length > 100) url = url.substring(0, 100)

      // Each field is appended as 【name=value】. A value longer than 500 characters is cut to its
      // first 20 characters plus "...", so a 2000-character imageData takes up only a short
      // fragment of the log line.
      if (requestBody is FormBody) {
        var logStr = "发起请求：" + url
        val size = requestBody.size()
        for (index in 0 until size) {
          val pName = requestBody.name(index)
          val pValue = if ("password" == pName) "******" else requestBody.value(index)

          val pN = "【" + pName + "=" + pValue + "】"
          val dst =//超过500字符的参数，打印时只取其开头一部分
            if (pValue != null && pValue.length > 500) "【" + pName + "=" + pValue.substring(
              0,
              20
            ) + "..." + "】"
            else pN
          logStr = logStr + dst
        }
        logI(logStr)
      } else {
        // This branch covers requests without a form body, such as GETs, and logs only the URL and
        // the HTTP method.
        if (stringBuffer.length < 800) logI(
          "发起请求:" + url + ",【" + request.method() +
              "】,body=" + stringBuffer
        ) else logI("发起请求:" + url + ",【" + request.method() + "】,body过长，长度为" + stringBuffer.length)
      }

      // The duration is measured around proceed, which returns once the response headers arrive.
      // Reading the body happens after endTime, so it is not counted.
      val startTime = System.currentTimeMillis()
      val response = chain.proceed(request)
      val endTime = System.currentTimeMillis()
      val duration = endTime - startTime
      val mediaType = response.body()?.contentType()
      // string() reads the whole body into memory and closes it. A null body stays null.
      val responseBody = response.body()?.string()

      // The consumed body is replaced by a new one built from the same text and media type.
      // Without this, the Gson converter downstream would find the body already read.
      val newResponse = response.newBuilder()
        .body(if (responseBody != null) ResponseBody.create(mediaType, responseBody) else null).build()
      logI("请求结果:{\nurl:$url\n 耗时:${duration}ms\ndata:$responseBody,mediaType=$mediaType")

      return newResponse
    }
  }


}
