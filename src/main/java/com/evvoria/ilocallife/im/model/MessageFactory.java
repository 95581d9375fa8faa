package com.evvoria.ilocallife.im.model;

import com.tencent.imsdk.TIMMessage;

/**
 * 消息工厂: the Message for a TIMMessage, chosen by its first element.
 */
public class MessageFactory {

    /**
     * @return null for a message without elements or of a kind the chat cannot show
     */
    public static Message getMessage(TIMMessage message) {
        if (message.getElementCount() == 0) {
            return null;
        }
        switch (message.getElement(0).getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Sound:
                return new VoiceMessage(message);
            case File:
                return new FileMessage(message);
            case Video:
                return new VideoMessage(message);
            case UGC:
                return new UGCMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }
}
