// Stand-in for the IM SDK's image element: the sender's local picture is uploaded once and listed in every size
// (the relay does not scale pictures).
package com.tencent.imsdk;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;

public class TIMImageElem extends TIMElem {
    private transient String path = "";
    private int level;
    private final ArrayList<TIMImage> imageList = new ArrayList<>();

    public String getPath() { return path; }

    public void setPath(String path) { this.path = path; }

    /** 0 original, 1 compressed, 2 thumbnail quality, as the sender chose. */
    public int getLevel() { return level; }

    public void setLevel(int level) { this.level = level; }

    /** The sizes on the relay; empty until the message has been sent. */
    public ArrayList<TIMImage> getImageList() { return imageList; }

    @Override public TIMElemType getType() { return TIMElemType.Image; }

    @Override void upload() throws IOException {
        if (!imageList.isEmpty() || path.isEmpty()) return;
        JsonObject file = ImClient.upload(path);
        int[] wh = ImClient.bounds(path);
        for (TIMImageType t : TIMImageType.values()) imageList.add(new TIMImage(t, file, wh));
    }
}
