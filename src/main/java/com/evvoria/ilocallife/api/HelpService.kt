package com.evvoria.ilocallife.api

import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.HelpOrder
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface HelpService {

    /**
     * Parameter dynId goes out as form field helpId; Retrofit omits the userId field when it is
     * null.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/helpInfo")
    fun fetchHelpInfo(@Field("userId") userId: Long?, @Field("helpId") dynId: Long): Observable<ApiResponse<HelpInfo>>

    /**
     * The user's help orders of one kind: orderType 0 the orders the user helps with, 1 the orders
     * on help the user posted.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/order/list")
    fun fetchHelpOrders(@Field("userId") userId: Long?, @Field("orderType") orderType: Int): Observable<ApiResponse<List<HelpOrder>>>

}
