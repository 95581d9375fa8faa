/*
 * Wraps a chat text message: one constructor adopts a received TIMMessage, and the other builds a
 * one-element message from the typed draft. getString joins the text of every Text element and
 * skips any other kind, so the bubble in showContent and the preview from getSummary show the same
 * string. getElems copies the message's elements into a list for it.
 */
package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evvoria.ilocallife.R;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本消息 (emoticons are characters of the text).
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /**
     * A draft becomes a single text element; toString keeps only the characters of the Editable,
     * not its spans.
     */
    public TextMessage(Editable s) {
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(s.toString());
        message.addElement(elem);
    }

    /**
     * The text of a message's (or a draft's) elements.
     */
    public static CharSequence getString(List<TIMElem> elems, Context context) {
        StringBuilder text = new StringBuilder();
        for (TIMElem elem : elems) {
            if (elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        // Empty when no element is text.
        return text;
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
        TextView textView = new TextView(context);
        textView.setTextSize(16);
        textView.setTextColor(ContextCompat.getColor(context, R.color.chat_text));
        textView.setText(getString(getElems(), context));
        bubble.addView(textView);
    }

    @Override
    public String getSummary() {
        // getString never reads its context, so null is accepted here.
        return getString(getElems(), null).toString();
    }

    private List<TIMElem> getElems() {
        List<TIMElem> elems = new ArrayList<>();
        for (int i = 0; i < message.getElementCount(); i++) {
            elems.add(message.getElement(i));
        }
        return elems;
    }
}
