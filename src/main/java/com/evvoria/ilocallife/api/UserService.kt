/*
 * Declares the Retrofit calls for SMS login, user profiles, nearby users and profile updates, each
 * posted as a form and returned as an Observable of ApiResponse. Paths with a leading slash
 * resolve from the host root, and the rest resolve against the base URL's path.
 */
package com.evvoria.ilocallife.api

import com.evvoria.ilocallife.bean.UserInfo
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface UserService {

    @Headers("internalAuthType: 2")
    @POST("getSmsCode")
    @FormUrlEncoded
    fun registerSmsCode(@Field("phone") phone: String): Observable<ApiResponse<String>>

    /**
     * pushId is left out of the form when it is null.
     */
    @Headers("internalAuthType: 2")
    @POST("/ilocallife/loginWithSmsCode")
    @FormUrlEncoded
    fun loginSmsCode(
            @Field("phone") phone: String,
            @Field("smsCode") smsCode: String,
            @Field("pushId") pushId: String?
    ): Observable<ApiResponse<UserInfo>>

    /**
     * Both overloads post the same userId field, and Retrofit sends the Long or String as its text
     * form.
     */
    @Headers("internalAuthType: 2")
    @POST("userInfo")
    @FormUrlEncoded
    fun userInfo(@Field("userId") userId: Long): Observable<ApiResponse<UserInfo>>

    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("userInfo")
    fun userInfo(@Field("userId") userId: String): Observable<ApiResponse<UserInfo>>

    /**
     * The two overloads share findPeople: this one also sends userId, while the other sends only
     * lat and lng.
     */
    @Headers("internalAuthType: 2")
    @POST("findPeople")
    @FormUrlEncoded
    fun nearbyUsers(@Field("userId") userId: Long, @Field("lat") lat: Double, @Field("lng") lng: Double): Observable<ApiResponse<List<UserInfo>>>

    @Headers("internalAuthType: 2")
    @POST("findPeople")
    @FormUrlEncoded
    fun nearbyUsers(@Field("lat") lat: Double, @Field("lng") lng: Double): Observable<ApiResponse<List<UserInfo>>>

    @Headers("internalAuthType: 2")
    @POST("updateUserInfo")
    @FormUrlEncoded
    fun setUserLocation(
            @Field("userId") userId: Long,
            @Field("lat") lat: Double,
            @Field("lng") lng: Double,
            @Field("districtCode") districtCode: String,
            @Field("location") location: String
    ): Observable<ApiResponse<String>>

    /**
     * Shares updateUserInfo with setUserLocation. Each map entry becomes its own field beside
     * userId, so an entry keyed userId sends that field twice.
     */
    @Headers("internalAuthType: 2")
    @POST("updateUserInfo")
    @FormUrlEncoded
    fun setUserInfo(
            @Field("userId") userId: Long,
            @FieldMap info: Map<String, String>
    ): Observable<ApiResponse<String>>

}
