package com.evvoria.ilocallife.api

import com.evvoria.ilocallife.bean.HelpInfo
import com.evvoria.ilocallife.bean.HelpOrder
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface HelpService {

    /**
     * Retrofit omits the userId field when it is null.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/helpInfo")
    fun fetchHelpInfo(@Field("userId") userId: Long?, @Field("helpId") helpId: Long): Observable<ApiResponse<HelpInfo>>

    /**
     * The user's help orders of one kind: orderType 0 the orders the user helps with, 1 the orders
     * on help the user posted.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/order/list")
    fun fetchHelpOrders(@Field("userId") userId: Long?, @Field("orderType") orderType: Int): Observable<ApiResponse<List<HelpOrder>>>

    /**
     * Takes on a help request for the user: fields userId and helpId. The body is the new order.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/order/submit")
    fun submitHelpOrder(@FieldMap params: Map<String, String>): Observable<ApiResponse<HelpOrder>>

    /**
     * One order, by its id in field orderId.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/order/detail")
    fun fetchHelpOrder(@FieldMap params: Map<String, String>): Observable<ApiResponse<HelpOrder>>

    /**
     * Reward in fen, limitTime in milliseconds, images the uploaded paths joined by "|". The body
     * is the new help id.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/publish")
    fun publishHelpInfo(@Field("userId") userId: Long?, @Field("title") title: String,
                        @Field("content") content: String, @Field("helpTag") helpTag: String,
                        @Field("lat") lat: Double, @Field("lng") lng: Double,
                        @Field("location") location: String, @Field("reward") reward: Long,
                        @Field("images") images: String, @Field("limitTime") limitTime: Long): Observable<ApiResponse<String>>

    /**
     * The open help requests near a point, each with its creator's avatar for the map marker.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/help/nearby")
    fun nearbyHelps(@Field("lat") lat: Double, @Field("lng") lng: Double): Observable<ApiResponse<List<HelpInfo>>>

}
