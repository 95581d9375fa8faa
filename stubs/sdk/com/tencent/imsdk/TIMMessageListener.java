// Stand-in for the IM SDK's new-message listener: called on the main thread with the messages a sync brought;
// returning true stops the listeners after it.
package com.tencent.imsdk;

import java.util.List;

public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
