/*
 * Declares a Retrofit call that fetches one page of a user's app news.
 */
package com.evvoria.ilocallife.api

import com.evvoria.ilocallife.bean.MyAppNews
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface AppNewsService {

    /**
     * The leading slash makes Retrofit resolve this path from the host root instead of the base
     * URL path.
     */
    @Headers("internalAuthType: 2")
    @POST("/ilocallife/news/app")
    @FormUrlEncoded
    fun fetchAppNews(@Field("userId") userId: Long, @Field("pageIndex") pageIndex: Int, @Field("pageSize") pageSize: Int): Observable<ApiResponse<MyAppNews>>

}
