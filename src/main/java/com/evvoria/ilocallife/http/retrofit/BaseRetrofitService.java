/*
 * Declares generic Retrofit calls whose address, headers and query parameters all come from the
 * caller, so one service can reach any endpoint. GET and POST each come as an RxJava Observable
 * and as a Call for synchronous use. POST bodies are either a raw RequestBody or url-encoded form
 * fields, and each response is typed as a String.
 */
package com.evvoria.ilocallife.http.retrofit;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Retrofit网络请求基类
 */


public interface BaseRetrofitService {

    @GET
    Observable<String> execGet(@HeaderMap Map<String, String> headers, @Url String urlData, @QueryMap Map<String, String> params);
    /**
     * The returned Call does nothing until the caller runs it, and its execute() blocks the
     * calling thread.
     */
    @GET
    Call<String> execGetSync(@HeaderMap Map<String, String> headers, @Url String urlData,@QueryMap Map<String, String> params);
    @POST
    Observable<String> execPost(@HeaderMap Map<String, String> headers, @Url String urlData, @QueryMap Map<String, String> params, @Body RequestBody requestBody);
    /**
     * Each entry in fields becomes a url-encoded form field; this overload differs from the one
     * above only in its last parameter type.
     */
    @FormUrlEncoded
    @POST
    Observable<String> execPost(@HeaderMap Map<String, String> headers, @Url String urlData, @QueryMap Map<String, String> params, @FieldMap Map<String, String> fields);
    @POST
    Call<String> execPostSync(@HeaderMap Map<String, String> headers, @Url String urlData, @QueryMap Map<String, String> params, @Body RequestBody requestBody);
    @FormUrlEncoded
    @POST
    Call<String> execPostSync(@HeaderMap Map<String, String> headers, @Url String urlData, @QueryMap Map<String, String> params, @FieldMap Map<String, String> fields);
    /**
     * Here the address fills the {url} template and resolves against the base URL; encoded = true
     * keeps slashes in urlData unescaped.
     */
    @PUT("{url}")
    Observable<String> execPut(@HeaderMap Map<String, String> headers,@Path(value = "url", encoded = true) String urlData, @Body RequestBody requestBody);
}
