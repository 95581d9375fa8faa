/*
 * A moment with its author, text, images, counts, address and praised flag, made Parcelable so it
 * can go into a Bundle or Intent: writeToParcel writes the fields in one fixed order and the
 * Parcel constructor reads them back in that same order, with each image handled by the nested
 * ImageBean.
 */
package com.evvoria.ilocallife.bean.moment;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 朋友圈动态 bean
 */
public class Moment implements Parcelable {

    private long dynId;
    private long userId;
    private String userName;
    private String userAvatar;
    private long gmtModified;
    private String content;
    private List<ImageBean> images;
    private int replyNum;
    private int praiseNum;
    private String address;
    private boolean praised;

    /**
     * Read in the order writeToParcel writes.
     */
    protected Moment(Parcel in) {
        dynId = in.readLong();
        userId = in.readLong();
        userName = in.readString();
        userAvatar = in.readString();
        gmtModified = in.readLong();
        content = in.readString();
        // Rebuilds each image through ImageBean.CREATOR; a list written as null comes back null.
        images = in.createTypedArrayList(ImageBean.CREATOR);
        replyNum = in.readInt();
        praiseNum = in.readInt();
        address = in.readString();
        // The flag travels as a byte, 1 for true and 0 for false.
        praised = in.readByte() != 0;
    }

    /**
     * Required by Parcelable: the framework uses this field to rebuild a Moment and to make typed
     * arrays of it.
     */
    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added, removed or reordered here must change the constructor the same way, or
        // every later field reads the wrong bytes.
        dest.writeLong(dynId);
        dest.writeLong(userId);
        dest.writeString(userName);
        dest.writeString(userAvatar);
        dest.writeLong(gmtModified);
        dest.writeString(content);
        dest.writeTypedList(images);
        dest.writeInt(replyNum);
        dest.writeInt(praiseNum);
        dest.writeString(address);
        dest.writeByte((byte) (praised ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    public long getDynId() {
        return dynId;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public long getGmtModified() {
        return gmtModified;
    }

    public String getContent() {
        return content;
    }

    public List<ImageBean> getImages() {
        return images;
    }

    public int getReplyNum() {
        return replyNum;
    }

    /**
     * Reply count, praise count and the praised flag are the only fields with setters.
     */
    public void setReplyNum(int replyNum) {
        this.replyNum = replyNum;
    }

    public int getPraiseNum() {
        return praiseNum;
    }

    public void setPraiseNum(int praiseNum) {
        this.praiseNum = praiseNum;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Whether the signed-in user praised this moment.
     */
    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }

    /**
     * One image of a moment; only its URL crosses the parcel.
     */
    public static class ImageBean implements Parcelable {

        private String imageUrl;

        /**
         * Reads the single string writeToParcel writes.
         */
        protected ImageBean(Parcel in) {
            imageUrl = in.readString();
        }

        public static final Creator<ImageBean> CREATOR = new Creator<ImageBean>() {
            @Override
            public ImageBean createFromParcel(Parcel in) {
                return new ImageBean(in);
            }

            @Override
            public ImageBean[] newArray(int size) {
                return new ImageBean[size];
            }
        };

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(imageUrl);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }
}
