/*
 * Declares a Retrofit call that posts user feedback as a form and returns a string body.
 */
package com.evvoria.ilocallife.api

import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

interface FeedBackService {

    /**
     * Retrofit leaves a null userId or content out of the form.
     */
    @Headers("internalAuthType: 1")
    @POST("feedback/post")
    @FormUrlEncoded
    fun feedBack(@Field("userId") userId: Long?,
                 @Field("type") type: Byte,
                 @Field("content") content: String?,
                 @Field("imageList") images: String): Observable<ApiResponse<String>>
}
