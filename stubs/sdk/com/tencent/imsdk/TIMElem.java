// Stand-in for the IM SDK's message element: each kind's fields (less local paths) are the JSON the relay stores;
// its local files are uploaded to the relay's file store before the message is sent.
package com.tencent.imsdk;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;

public abstract class TIMElem {
    private static final Gson GSON = new Gson();

    public abstract TIMElemType getType();

    /** Uploads the element's local files (sending thread). */
    void upload() throws IOException {
    }

    final JsonObject toJson() {
        JsonObject j = GSON.toJsonTree(this).getAsJsonObject();
        j.addProperty("type", getType().name());
        return j;
    }

    static JsonObject toJson(Object o) {
        return GSON.toJsonTree(o).getAsJsonObject();
    }

    static TIMElem fromJson(JsonObject j) {
        Class<? extends TIMElem> c;
        switch (TIMElemType.valueOf(ImClient.str(j, "type"))) {
            case Text: c = TIMTextElem.class; break;
            case Image: c = TIMImageElem.class; break;
            case Sound: c = TIMSoundElem.class; break;
            case File: c = TIMFileElem.class; break;
            case Video: c = TIMVideoElem.class; break;
            case UGC: c = TIMUGCElem.class; break;
            default: c = TIMCustomElem.class; break;
        }
        return GSON.fromJson(j, c);
    }
}
