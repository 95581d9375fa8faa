package com.evvoria.ilocallife.api

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface PayService {

    /**
     * The payment sign-in request (auth info) of the user, handed as is to the payment library.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/pay/alipay/authInfo")
    fun fetchAuthInfo(@Field("userId") userId: Long): Observable<ApiResponse<String>>

    /**
     * Binds the account of the sign-in's auth code to the user; the body is the text to show.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/pay/alipay/bind")
    fun bindAlipay(@Field("userId") userId: Long, @Field("authCode") authCode: String): Observable<ApiResponse<String>>

}
