/*
 * Kotlin extension helpers for the Retrofit layer. They wrap maps, JSONObjects or any object as
 * JSON request bodies and subscribe an Observable with io and main-thread scheduling. Each
 * observer is registered under a tag with RxApiManager, and a list of upload results is serialized
 * to JSON.
 */
package com.evvoria.ilocallife.http.retrofit

import com.evvoria.ilocallife.http.fileservice.UploadFileResult
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers

import okhttp3.MediaType
import okhttp3.RequestBody

import org.json.JSONObject

fun Map<String, String>.toJsonBody(): RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), JSONObject(this).toString())
}

fun JSONObject.toJsonBody(): RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), this.toString())
}
/**
 * Uses Gson reflection rather than org.json, so field names follow the object's declared fields.
 */
fun Any.toJsonRequestBody() : RequestBody {
    return RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
            Gson().toJson(this))
}

/**
 * The observer is subscribed first and then registered under tag, so RxApiManager holds it while
 * the request is running.
 */
fun <T>Observable<T>.submitRequest(tag: Any, observer: DisposableObserver<T>) {
    this.subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    RxApiManager.get().add(tag, observer)
}

/**
 * The extension above compiles to a static method with this same JVM signature, so the JvmName
 * keeps the two from clashing.
 */
@JvmName("submitRequestOf")
fun <T> submitRequest(observable: Observable<T>, tag: Any, observer: DisposableObserver<T>) = observable.submitRequest(tag, observer)

/**
 * The custom serializer writes exactly these ten fields of each result, in this order, and the
 * list becomes a JSON array of such objects.
 */
fun List<UploadFileResult>.toCustomJson(): String {
    val gsonBuilder = GsonBuilder()
    gsonBuilder.registerTypeAdapter(object : TypeToken<UploadFileResult>() {}.type, JsonSerializer<UploadFileResult> { src, typeOfSrc, context ->
        val result: UploadFileResult = src
        val jo = JsonObject()
        jo.addProperty("code", result.code)
        jo.addProperty("imageType", result.imageType)
        jo.addProperty("imageFrames", result.imageFrames)
        jo.addProperty("imageHeight", result.imageHeight)
        jo.addProperty("imageWidth", result.imageWidth)
        jo.addProperty("fileSize", result.fileSize)
        jo.addProperty("imageUrl", result.imageUrl)
        jo.addProperty("time", result.time)
        jo.addProperty("message", result.message)
        jo.addProperty("mimeType", result.mimeType)
        jo
    })
    val gson = gsonBuilder.create()
    return gson.toJson(this)
}
