/*
 * Holds one help order as a mutable bean and lets it cross Android component boundaries as a
 * Parcelable. writeToParcel flattens the number and string fields in a fixed order, and the
 * protected Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * status is stored as an int and compared against the byte constants declared at the top.
 */
package com.evvoria.ilocallife.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @name HelpOrder
 * @describe 帮帮订单
 */

public class HelpOrder implements Parcelable {

    /**
     * Base status codes take the values 1 through 7, all within the low three bits, with 0x00 as
     * the default.
     */
    public static final byte ORDER_STATUS_REFUSED = 0x01;                                       //  已拒绝
    public static final byte ORDER_STATUS_REFUSED_TIME_OUT = 0x02;                              //  已拒绝（超时未接单）
    public static final byte ORDER_STATUS_ACCEPTED = 0x03;                                      //  已接单，执行中
    public static final byte ORDER_STATUS_HELPER_CANCELED = 0x04;                               //  已中止（助帮方）
    public static final byte ORDER_STATUS_SEEKER_CANCELED = 0x05;                               //  已中止（求助方）
    public static final byte ORDER_STATUS_HELPER_COMPLETED = 0x06;                              //  已完工（助帮方）
    public static final byte ORDER_STATUS_SEEKER_COMPLETED = 0x07;                              //  已验收（求助方）
    /**
     * The two flag values use bits 5 and 6, which no base code touches, so a flag can be ORed onto
     * a base code without overlap: accepted 0x03 with the seeker-comment flag gives 0x23, and
     * masking 0x23 with 0x07 yields 0x03 again.
     */
    public static final byte ORDER_STATUS_FLAG_SEEKER_COMMENT = 0x20;                           //  Flags: 求助方已评价
    public static final byte ORDER_STATUS_FLAG_HELPER_COMMENT = 0x40;                           //  Flags: 助帮方已评价
    public static final byte ORDER_STATUS_DEFAULT = 0x00;                                       //  默认状态

    //  订单UUID
    private long orderId;

    //  帮帮订单号
    private String orderTradeId;

    //  说明1）助帮方（求助方）的userId，2）买方（卖方）的userId
    private long orderHelpCreatorId;

    //  下单方(助帮方,卖方)的userId
    private long orderCreatorId;

    //  帮帮或卖品的UUID
    private long orderHelpId;

    //  订单截止时间
    private long orderDeadline;

    //  订单结束时间
    private long orderFinishTime;

    //  订单添加日期
    private long orderCreateTime;

    //  订单状态（见上面的定义）
    private int orderStatus;

    //  发起者头像
    private String orderUserAvatar;

    //  发起者名称
    private String orderUserName;

    //  发起者环信ID
    private String orderUserChatId;

    //  发起者电话
    private String orderUserPhone;

    //  帮帮详情
    private HelpInfo helpInfo;

    public long getOrderCreateTime() {
        return orderCreateTime;
    }

    public void setOrderCreateTime(long orderCreateTime) {
        this.orderCreateTime = orderCreateTime;
    }

    public long getOrderCreatorId() {
        return orderCreatorId;
    }

    public void setOrderCreatorId(long orderCreatorId) {
        this.orderCreatorId = orderCreatorId;
    }

    public long getOrderDeadline() {
        return orderDeadline;
    }

    public void setOrderDeadline(long orderDeadline) {
        this.orderDeadline = orderDeadline;
    }

    public long getOrderFinishTime() {
        return orderFinishTime;
    }

    public void setOrderFinishTime(long orderFinishTime) {
        this.orderFinishTime = orderFinishTime;
    }

    public long getOrderHelpCreatorId() {
        return orderHelpCreatorId;
    }

    public void setOrderHelpCreatorId(long orderHelpCreatorId) {
        this.orderHelpCreatorId = orderHelpCreatorId;
    }

    public long getOrderHelpId() {
        return orderHelpId;
    }

    public void setOrderHelpId(long orderHelpId) {
        this.orderHelpId = orderHelpId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    /**
     * Returns the raw int; the byte constants widen to int when compared, so ORDER_STATUS_ACCEPTED
     * matches a stored 3.
     */
    public int getOrderStatus() {
        return orderStatus;
    }

    public void setOrderStatus(int orderStatus) {
        this.orderStatus = orderStatus;
    }

    public String getOrderTradeId() {
        return orderTradeId;
    }

    public void setOrderTradeId(String orderTradeId) {
        this.orderTradeId = orderTradeId;
    }

    public String getOrderUserAvatar() {
        return orderUserAvatar;
    }

    public void setOrderUserAvatar(String orderUserAvatar) {
        this.orderUserAvatar = orderUserAvatar;
    }

    public String getOrderUserChatId() {
        return orderUserChatId;
    }

    public void setOrderUserChatId(String orderUserChatId) {
        this.orderUserChatId = orderUserChatId;
    }

    public String getOrderUserName() {
        return orderUserName;
    }

    public void setOrderUserName(String orderUserName) {
        this.orderUserName = orderUserName;
    }

    public String getOrderUserPhone() {
        return orderUserPhone;
    }

    public void setOrderUserPhone(String orderUserPhone) {
        this.orderUserPhone = orderUserPhone;
    }

    public HelpInfo getHelpInfo() {
        return helpInfo;
    }

    public void setHelpInfo(HelpInfo helpInfo) {
        this.helpInfo = helpInfo;
    }

    /**
     * Returns 0 because the parcel carries no file descriptors or other special objects.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes seven longs, then the int status, then five strings. A Parcel carries no field names,
     * so this order must match the Parcel constructor exactly; one field out of place shifts every
     * later read. writeString accepts null and the matching readString gives null back.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.orderCreateTime);
        dest.writeLong(this.orderCreatorId);
        dest.writeLong(this.orderDeadline);
        dest.writeLong(this.orderFinishTime);
        dest.writeLong(this.orderHelpCreatorId);
        dest.writeLong(this.orderHelpId);
        dest.writeLong(this.orderId);
        dest.writeInt(this.orderStatus);
        dest.writeString(this.orderTradeId);
        dest.writeString(this.orderUserAvatar);
        dest.writeString(this.orderUserChatId);
        dest.writeString(this.orderUserName);
        dest.writeString(this.orderUserPhone);
    }

    /**
     * Empty constructor for building an order field by field through the setters.
     */
    public HelpOrder() {
    }

    /**
     * Reads fields in the same order and types that writeToParcel used; a new field has to be
     * added at the same position in both methods.
     */
    protected HelpOrder(Parcel in) {
        this.orderCreateTime = in.readLong();
        this.orderCreatorId = in.readLong();
        this.orderDeadline = in.readLong();
        this.orderFinishTime = in.readLong();
        this.orderHelpCreatorId = in.readLong();
        this.orderHelpId = in.readLong();
        this.orderId = in.readLong();
        this.orderStatus = in.readInt();
        this.orderTradeId = in.readString();
        this.orderUserAvatar = in.readString();
        this.orderUserChatId = in.readString();
        this.orderUserName = in.readString();
        this.orderUserPhone = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field by name to rebuild HelpOrder objects and
     * arrays from a Parcel.
     */
    public static final Parcelable.Creator<HelpOrder> CREATOR = new Parcelable.Creator<HelpOrder>() {
        @Override
        public HelpOrder createFromParcel(Parcel source) {
            return new HelpOrder(source);
        }

        @Override
        public HelpOrder[] newArray(int size) {
            // Returns an array of the requested size with every element null, for the framework to
            // fill.
            return new HelpOrder[size];
        }
    };
}
