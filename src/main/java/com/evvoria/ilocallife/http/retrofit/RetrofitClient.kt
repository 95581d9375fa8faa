/*
 * Sends GET, POST and PUT requests through one shared Retrofit instance and hands each raw String
 * response to an RxJava Observer, doing the work on the io scheduler and delivering results on the
 * Android main thread. The companion `init` must run before `instance`, `service` or any request
 * method is used, because `instance` is lateinit. Request headers come from `getHeaders`: device
 * id, installation id and app version, plus a bearer token for TOKEN calls when a user is logged
 * in. Interfaces created through `service` can instead send the `internalAuthType` header, which
 * the interceptor replaces with the `getHeaders` result for that type.
 */
package com.evvoria.ilocallife.http.retrofit

import android.content.Context
import android.support.v4.util.ArrayMap

import com.evvoria.ilocallife.app.AppDevice
import com.evvoria.ilocallife.app.UserInfoManager
import com.evvoria.ilocallife.http.HttpUrls
import com.evvoria.ilocallife.util.LogUtils

import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import okhttp3.ConnectionPool
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import org.json.JSONObject

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class RetrofitClient(context: Context) {
    private val retrofit: Retrofit

    init {
        val httpClient = OkHttpClient.Builder()
        httpClient.connectTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .readTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .writeTimeout(DEFAULT_TIMEOUT.toLong(), TimeUnit.SECONDS)
                .connectionPool(ConnectionPool(8, 15, TimeUnit.SECONDS))
                .addInterceptor { chain ->
                    // Replaces the internal auth type marker header with the real request headers
                    val oldRequest = chain.request()
                    // If the marker value doesn't parse as an int, the swallowed exception leaves
                    // nAuthType at 0 (NONE), so the base headers are still added but no token is.
                    val authType = oldRequest.header(HEADER_AUTH_TYPE)
                    val builder = oldRequest.newBuilder()
                    if (!authType.isNullOrEmpty()) {
                        var nAuthType = 0
                        try {
                            nAuthType = authType.toInt()
                        } catch (e: Exception) {
                        }

                        // The marker is removed so it never reaches the server; addHeader appends,
                        // so a header the request already had stays next to the added one.
                        builder.removeHeader(HEADER_AUTH_TYPE)
                        for ((key, value) in getHeaders(nAuthType)) {
                            builder.addHeader(key, value)
                        }

                        LogUtils.d("RetrofitClient", "authType is $nAuthType")
                    }
                    // Requests without the marker go on unchanged.
                    chain.proceed(builder.build())
                }
        retrofit = Retrofit.Builder()
                .client(httpClient.build())
                .baseUrl(HttpUrls.baseUrl())
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }


    /**
     * Sends the map as the body with an empty query map.
     */
    fun post(type: Int, url: String, map: Map<String, String>, subscribe: Observer<String>) {
        post(type, url, ArrayMap(), map, subscribe)
    }

    /**
     * The caller's headers are used as given; getHeaders is not applied on this path.
     */
    fun post(type: Int, url: String, headers: Map<String, String>, body: ByteArray, subscribe: Observer<String>) {
        post(type, url, headers, ArrayMap(), body, subscribe)
    }

    fun post(type: Int, url: String, queryMap: Map<String, String>, bodyMap: Map<String, String>,
             subscribe: Observer<String>) {
        // retrofit.create is called on every request, so each call gets a fresh service proxy.
        val service = retrofit.create(
                BaseRetrofitService::class.java)
        val headers = getHeaders(type)
        val result = service.execPost(headers, url, queryMap, bodyMap)
        result.compose(schedulersTransformer()).subscribe(subscribe)
    }

    fun post(type: Int, url: String, headers: Map<String, String>, queryMap: Map<String, String>,
             body: ByteArray, subscribe: Observer<String>) {
        val service = retrofit.create(BaseRetrofitService::class.java)
        // The bytes are sent as a raw body with an octet-stream media type, and queryMap is still
        // added to the URL.
        val result = service.execPost(headers, url, queryMap,
                RequestBody.create(MediaType.parse("application/octet-stream;tt-data=a"), body))
        result.compose(schedulersTransformer()).subscribe(subscribe)
    }

    fun put(type: Int, url: String, map: Map<String, Any>, subscribe: Observer<String>) {
        val service = retrofit.create(
                BaseRetrofitService::class.java)
        val headers = getHeaders(type)
        // The map becomes a JSON body through JSONObject, so nested values must be types that
        // JSONObject can wrap.
        service.execPut(headers, url,
                RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        JSONObject(map).toString()))
                .compose(schedulersTransformer()).subscribe(subscribe)
    }

    /**
     * Declared as an operator, so it can also be called in index form: `client[type, url, map,
     * observer]`.
     */
    operator fun get(type: Int, url: String, map: Map<String, String>, subscribe: Observer<String>) {
        val service = retrofit.create(
                BaseRetrofitService::class.java)
        val headers = getHeaders(type)
        service.execGet(headers, url, map).compose(schedulersTransformer())
                .subscribe(subscribe)
    }

    fun get(type: Int, url: String, subscribe: Observer<String>) {
        get(type, url, ArrayMap(), subscribe)
    }

    /**
     * Subscribes and disposes on io and delivers onNext, onError and onComplete on the main
     * thread, so observers may touch UI.
     */
    private fun schedulersTransformer(): ObservableTransformer<String, String> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
        }
    }

    companion object {
        /**
         * Each call replaces the shared instance, and it passes the application context so no
         * Activity is held.
         */
        @Synchronized
        fun init(context: Context) {
            instance = RetrofitClient(context.applicationContext)
        }

        /**
         * Reading this before init throws UninitializedPropertyAccessException.
         */
        @set:Synchronized
        @get:Synchronized
        lateinit var instance: RetrofitClient

        const val NONE = 0
        const val SIGN = 1
        const val TOKEN = 2
        const val HEADER_AUTH_TYPE = "internalAuthType"

        /**
         * Creates the interface on the shared Retrofit, so its calls go through the same client
         * and interceptor.
         */
        fun <T> service(service: Class<T>): T {
            return instance.retrofit.create(service)
        }

        /**
         * For example, type SIGN (1) or NONE (0) gives just the three base headers, and type TOKEN
         * (2) adds Authorization only when isLogin() is true.
         */
        fun getHeaders(type: Int): Map<String, String> {
            val headers = ArrayMap<String, String>()
            headers["appDeviceId"] = AppDevice.getDeviceUuid()
            headers["appInstallation"] = AppDevice.installationId
            headers["appVersion"] = "1.0.1"
            if (type == TOKEN && UserInfoManager.isLogin()) {
                headers["Authorization"] = "Bearer ${UserInfoManager.getInstance().token}"
            }
            return headers
        }

        /**
         * Seconds, applied to the connect, read and write timeouts.
         */
        private const val DEFAULT_TIMEOUT = 20
    }
}
