package com.evvoria.ilocallife.api

import com.evvoria.ilocallife.bean.HelpInfo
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

}
