// Stand-in for the IM SDK's profile manager: user profiles (nickname, avatar) come from the stand-in server's users.
package com.tencent.imsdk;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager INSTANCE = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() { return INSTANCE; }

    /** Profiles of the known identifiers among {@code identifiers}. */
    public void getUsersProfile(List<String> identifiers, TIMValueCallBack<List<TIMUserProfile>> cb) {
        JsonObject b = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : identifiers) ids.add(id);
        b.add("ids", ids);
        ImClient.async(() -> {
            List<TIMUserProfile> list = new ArrayList<>();
            for (JsonElement e : ImClient.call("profiles", b).getAsJsonArray("profiles")) list.add(new TIMUserProfile(e.getAsJsonObject()));
            return list;
        }, cb);
    }
}
