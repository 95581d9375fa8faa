/*
 * Parcelable record of one comment on a dyn item: its ids, text, timestamps, flags, the reply
 * target and the author's profile. The Parcel constructor and writeToParcel form a pair, and
 * CREATOR lets the framework rebuild instances from a Parcel when they travel in an Intent or a
 * Bundle. The fifteen fields are read back in exactly the order they were written.
 */
package com.evvoria.ilocallife.bean.moment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 *  评论 bean
 */
public class MomentComment implements Parcelable {

    public MomentComment() {
    }

    /**
     * Reads the fields in the same sequence and with the same types that writeToParcel writes
     * them. Parcel holds no field names, so reordering or adding a field on only one side shifts
     * every later value, for example making the long written for dynId come back as part of the
     * content string.
     */
    protected MomentComment(Parcel in) {
        commentId = in.readLong();
        dynUserId = in.readString();
        content = in.readString();
        dynId = in.readLong();
        gmtCreate = in.readLong();
        gmtModified = in.readLong();
        isDelete = in.readInt();
        praiseNum = in.readInt();
        replyCommentId = in.readLong();
        replyUserId = in.readString();
        replyUserName = in.readString();
        userAvatar = in.readString();
        userId = in.readString();
        userName = in.readString();
        userSex = in.readInt();
    }

    /**
     * Used by the Parcelable machinery to rebuild a MomentComment from a Parcel and to allocate
     * typed arrays for lists of comments.
     */
    public static final Creator<MomentComment> CREATOR = new Creator<MomentComment>() {
        @Override
        public MomentComment createFromParcel(Parcel in) {
            // Delegates to the protected Parcel constructor, so that constructor's read order has
            // to stay in step with writeToParcel.
            return new MomentComment(in);
        }

        @Override
        public MomentComment[] newArray(int size) {
            // Returns an array of nulls; the framework fills it in itself.
            return new MomentComment[size];
        }
    };

    public long getCommentId() {
        return commentId;
    }

    public void setCommentId(long commentId) {
        this.commentId = commentId;
    }

    public String getDynUserId() {
        return dynUserId;
    }

    public void setDynUserId(String dynUserId) {
        this.dynUserId = dynUserId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getDynId() {
        return dynId;
    }

    public void setDynId(long dynId) {
        this.dynId = dynId;
    }

    public long getGmtCreate() {
        return gmtCreate;
    }

    public void setGmtCreate(long gmtCreate) {
        this.gmtCreate = gmtCreate;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public void setGmtModified(long gmtModified) {
        this.gmtModified = gmtModified;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public long getReplyCommentId() {
        return replyCommentId;
    }

    public void setReplyCommentId(long replyCommentId) {
        this.replyCommentId = replyCommentId;
    }

    public String getReplyUserId() {
        return replyUserId;
    }

    public void setReplyUserId(String replyUserId) {
        this.replyUserId = replyUserId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserSex() {
        return userSex;
    }

    public void setUserSex(int userSex) {
        this.userSex = userSex;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(commentId);
        dest.writeString(dynUserId);
        dest.writeString(content);
        dest.writeLong(dynId);
        dest.writeLong(gmtCreate);
        dest.writeLong(gmtModified);
        dest.writeInt(isDelete);
        dest.writeInt(praiseNum);
        dest.writeLong(replyCommentId);
        dest.writeString(replyUserId);
        dest.writeString(replyUserName);
        dest.writeString(userAvatar);
        dest.writeString(userId);
        dest.writeString(userName);
        dest.writeInt(userSex);
    }

    private long commentId;
    private String dynUserId;
    private String content;
    private long dynId;
    private long gmtCreate;
    private long gmtModified;
    private int isDelete;
    private int praiseNum;
    /**
     * Together with replyUserId and replyUserName, this names the comment and the user being
     * answered. All three are filled only through the setters or a Parcel.
     */
    private long replyCommentId;
    private String replyUserId;
    private String replyUserName;    // 回复用户名
    private String userAvatar;
    private String userId;
    private String userName;
    private int userSex;
}
