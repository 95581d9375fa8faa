// Stand-in for the IM SDK's user profile: identifier, nickname and avatar of a user of the stand-in server.
package com.tencent.imsdk;

import com.google.gson.JsonObject;

public class TIMUserProfile {
    private final String identifier, nickName, faceUrl;

    TIMUserProfile(JsonObject j) {
        identifier = ImClient.str(j, "identifier");
        nickName = ImClient.str(j, "nickname");
        faceUrl = ImClient.str(j, "avatar");
    }

    public String getIdentifier() { return identifier; }

    public String getNickName() { return nickName; }

    public String getFaceUrl() { return faceUrl; }
}
