package com.evvoria.ilocallife.im.model;

import android.content.Context;
import android.widget.FrameLayout;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.Charset;

/**
 * 自定义消息: a signal between the clients (the peer is typing), never shown in the chat.
 * The element's data is the type's name.
 */
public class CustomMessage extends Message {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public enum Type {
        TYPING,
        INVALID,
    }

    private Type type;

    public CustomMessage(TIMMessage message) {
        this.message = message;
        byte[] data = ((TIMCustomElem) message.getElement(0)).getData();
        try {
            type = Type.valueOf(new String(data, UTF_8));
        } catch (RuntimeException e) {
            type = Type.INVALID;
        }
    }

    public CustomMessage(Type type) {
        this.type = type;
        message = new TIMMessage();
        TIMCustomElem elem = new TIMCustomElem();
        elem.setData(type.name().getBytes(UTF_8));
        message.addElement(elem);
    }

    public Type getType() {
        return type;
    }

    @Override
    void showContent(FrameLayout bubble, Context context) {
    }

    @Override
    public String getSummary() {
        return "";
    }
}
