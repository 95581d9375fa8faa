// Stand-in for the IM SDK's message element kinds.
package com.tencent.imsdk;

public enum TIMElemType {
    Text, Image, Sound, File, Video, UGC, Custom
}
