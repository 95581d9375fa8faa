package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.tencent.imsdk.TIMFileElem;
import com.tencent.imsdk.TIMMessage;

import java.io.File;

/**
 * 文件消息: the file's name and size; saved to the download folder from the context menu.
 */
public class FileMessage extends Message {

    public FileMessage(TIMMessage message) {
        this.message = message;
    }

    public FileMessage(String path) {
        message = new TIMMessage();
        TIMFileElem elem = new TIMFileElem();
        elem.setPath(path);
        elem.setFileName(new File(path).getName());
        message.addElement(elem);
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
        TIMFileElem elem = (TIMFileElem) message.getElement(0);
        long size = elem.getFileSize() > 0 ? elem.getFileSize() : new File(elem.getPath()).length();
        TextView textView = new TextView(context);
        textView.setTextColor(ContextCompat.getColor(context, R.color.chat_text));
        textView.setText(getSummary() + " " + elem.getFileName() + "\n" + Formatter.formatShortFileSize(context, size));
        bubble.addView(textView);
    }

    @Override
    public String getSummary() {
        return getString(R.string.chat_summary_file);
    }

    /**
     * 保存文件 to the download folder.
     */
    @Override
    public void save() {
        TIMFileElem elem = (TIMFileElem) message.getElement(0);
        File target = getSaveFile(elem.getFileName());
        if (!isSelf() || !saveLocal(elem.getPath(), target, saveCallBack(target))) {
            elem.getToFile(target.getAbsolutePath(), saveCallBack(target));
        }
    }
}
