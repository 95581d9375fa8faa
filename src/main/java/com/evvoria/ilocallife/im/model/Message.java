package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.os.Environment;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.common.MyApplication;
import com.evvoria.ilocallife.im.util.FileUtil;
import com.evvoria.ilocallife.ui.im.adapter.MyChatAdapter;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.ext.message.TIMMessageExt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;

/**
 * 消息: one TIMMessage as the chat list shows it.
 */
public abstract class Message {

    /**
     * A message more than this many seconds after the previous one gets its own time header.
     */
    private static final long TIME_GAP = 300;

    TIMMessage message;
    private boolean hasTime;
    private String desc;

    public TIMMessage getMessage() {
        return message;
    }

    /**
     * 显示消息: time header, own messages on the right with their sending state, received ones on
     * the left, a revoked message as a notice.
     */
    public void showMessage(MyChatAdapter.ViewHolder viewHolder, Context context) {
        boolean revoked = message.status() == TIMMessageStatus.HasRevoked;
        boolean self = isSelf();
        viewHolder.systemMessage.setVisibility(hasTime || revoked ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(revoked ? getRevokeSummary(context)
                : DateUtils.formatSameDayTime(message.timestamp() * 1000, System.currentTimeMillis(),
                DateFormat.SHORT, DateFormat.SHORT));
        viewHolder.leftPanel.setVisibility(revoked || self ? View.GONE : View.VISIBLE);
        viewHolder.rightPanel.setVisibility(revoked || !self ? View.GONE : View.VISIBLE);
        if (revoked) {
            return;
        }
        TIMMessageStatus status = message.status();
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.sendError.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
        viewHolder.rightDesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        viewHolder.rightDesc.setText(desc);
        FrameLayout bubble = self ? viewHolder.rightMessage : viewHolder.leftMessage;
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
        bubble.setClickable(false);
        bubble.setLongClickable(false);
        showContent(bubble, context);
    }

    /**
     * Makes a tap on the bubble act; a long press still opens the list's context menu.
     */
    static void setOnTap(FrameLayout bubble, View.OnClickListener listener) {
        bubble.setOnClickListener(listener);
        bubble.setLongClickable(true);
    }

    /**
     * Fills the bubble with what this message carries.
     */
    abstract void showContent(FrameLayout bubble, Context context);

    /**
     * 消息摘要.
     */
    public abstract String getSummary();

    /**
     * 保存消息内容, for messages that carry a file.
     */
    public void save() {
    }

    /**
     * 是否显示时间: the first message, or one sent long after the previous one.
     */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    public boolean isSendFail() {
        return message.status() == TIMMessageStatus.SendFail;
    }

    /**
     * 删除消息.
     */
    public void remove() {
        new TIMMessageExt(message).remove();
    }

    /**
     * 发送者.
     */
    public String getSender() {
        return message.getSender() == null ? "" : message.getSender();
    }

    private String getRevokeSummary(Context context) {
        if (isSelf()) {
            return context.getString(R.string.chat_revoked_self);
        }
        String name = message.getSenderProfile() == null ? null : message.getSenderProfile().getNickName();
        return context.getString(R.string.chat_revoked_other, name == null || name.isEmpty() ? getSender() : name);
    }

    static String getString(int resId) {
        return MyApplication.getContext().getString(resId);
    }

    /**
     * Where saved files go: the app's download folder.
     */
    static File getSaveFile(String name) {
        Context context = MyApplication.getContext();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, new File(name).getName());
    }

    /**
     * Copies a file this device still has (an own message's source) to target; false when there
     * is none.
     */
    static boolean saveLocal(String path, File target, TIMCallBack callBack) {
        if (path == null || !new File(path).exists()) {
            return false;
        }
        try (InputStream in = new FileInputStream(path)) {
            FileUtil.copy(in, target);
            callBack.onSuccess();
        } catch (IOException e) {
            callBack.onError(0, e.getMessage());
        }
        return true;
    }

    /**
     * Tells the user where a save went, or that it failed.
     */
    static TIMCallBack saveCallBack(final File target) {
        return new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(MyApplication.getContext(), R.string.chat_save_fail, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                Context context = MyApplication.getContext();
                Toast.makeText(context, context.getString(R.string.chat_save_succ, target.getAbsolutePath()),
                        Toast.LENGTH_SHORT).show();
            }
        };
    }
}
