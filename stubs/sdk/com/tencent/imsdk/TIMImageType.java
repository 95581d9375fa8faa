// Stand-in for the IM SDK's image sizes of an image element.
package com.tencent.imsdk;

public enum TIMImageType {
    Original, Large, Thumb
}
