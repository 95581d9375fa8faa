/*
 * Declares the Retrofit calls for the moment feed: listing moments and comments, fetching one
 * moment, posting, deleting, praising, commenting and reporting. Every call is a form-encoded POST
 * sending the header internalAuthType: 2 and returns an RxJava Observable of ApiResponse, so
 * nothing is sent until a caller subscribes. The caller's id always goes in the form field userId;
 * the moment id goes in dynId except for delete, which uses momId.
 */
package com.evvoria.ilocallife.api;

import com.evvoria.ilocallife.bean.moment.Moment;
import com.evvoria.ilocallife.bean.moment.MomentComment;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * 朋友圈动态相关接口（点赞、评论、举报）
 */
public interface MomentService {
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/list")
    Observable<ApiResponse<List<Moment>>> fetchMoments(@Field("userId") Long userId,
                                                       @Field("pageIndex") int pageIndex,
                                                       @Field("pageSize") int pageSize);

    /**
     * Same form fields as fetchMoments but a different path; the id passed here is still sent as
     * userId.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/list/user")
    Observable<ApiResponse<List<Moment>>> fetchUserMoments(@Field("userId") Long fromUserId,
                                                           @Field("pageIndex") int pageIndex,
                                                           @Field("pageSize") int pageSize);

    /**
     * The moment id is sent under the field name dynId.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/detail")
    Observable<ApiResponse<Moment>> fetchMomentDetail(@Field("userId") Long fromUserId,
                                                      @Field("dynId") String momId);

    /**
     * pageIndex is a Long here, unlike the int page number used by the moment lists.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/comment/list")
    Observable<ApiResponse<List<MomentComment>>> fetchMomentComments(@Field("userId") Long fromUserId,
                                                                     @Field("dynId") String momId,
                                                                     @Field("pageIndex") Long pageIndex,
                                                                     @Field("pageSize") int pageSize);

    /**
     * The user's own comments, newest first. pageIndex is the commentId of the last comment
     * received, 0 for the first page.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/comment/list/user")
    Observable<ApiResponse<List<MomentComment>>> fetchUserComments(@Field("userId") Long userId,
                                                                   @Field("pageIndex") Long pageIndex,
                                                                   @Field("pageSize") int pageSize);

    /**
     * Fields in the map are sent in the same form body as userId; the response carries a String
     * payload.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/post")
    Observable<ApiResponse<String>> post(@Field("userId") Long fromUserId,
                                         @FieldMap Map<String, String> fields);

    /**
     * Unlike the other calls, the moment id goes in the field momId.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/delete")
    Observable<ApiResponse<String>> delete(@Field("userId") Long userId,
                                           @Field("momId") String momId);

    /**
     * dynUserId carries the moment owner's id; type is sent as a raw int chosen by the caller.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/praise")
    Observable<ApiResponse<String>> praise(@Field("userId") Long fromUserId,
                                           @Field("dynId") String momId,
                                           @Field("dynUserId") String toUserId,
                                           @Field("type") int type);

    /**
     * Reply form: replyUserId and replyCommentId name the comment being answered; it shares its
     * path with the overload below, which sends a top-level comment.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/comment")
    Observable<ApiResponse<MomentComment>> comment(@Field("userId") Long fromUserId,
                                                   @Field("dynId") String momId,
                                                   @Field("dynUserId") String toUserId,
                                                   @Field("replyUserId") String replyUserId,
                                                   @Field("replyCommentId") String replyCommentId,
                                                   @Field("content") String content);

    /**
     * Top-level comment overload: it omits both reply fields, and the server returns the created
     * comment.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/comment")
    Observable<ApiResponse<MomentComment>> comment(@Field("userId") Long fromUserId,
                                                   @Field("dynId") String momId,
                                                   @Field("dynUserId") String toUserId,
                                                   @Field("content") String content);


    /**
     * type is a caller-chosen int and content holds the free-text reason.
     */
    @Headers("internalAuthType: 2")
    @FormUrlEncoded
    @POST("/ilocallife/moment/report")
    Observable<ApiResponse<String>> report(@Field("userId") Long fromUserId,
                                           @Field("dynId") String momId,
                                           @Field("type") int type,
                                           @Field("content") String content);


}
