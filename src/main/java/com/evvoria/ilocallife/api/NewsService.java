/*
 * Declares one GET call whose page index and size go into path segments, so fetchNews(2, 20)
 * requests /test/news/2/20.
 */
package com.evvoria.ilocallife.api;

import com.evvoria.ilocallife.bean.news.News;

import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * 新闻相关接口
 */
public interface NewsService {
    @GET("/test/news/{pageIndex}/{pageSize}")
    Observable<ApiResponse<List<News>>> fetchNews(@Path("pageIndex") int pageIndex, @Path("pageSize") int pageSize);
}
