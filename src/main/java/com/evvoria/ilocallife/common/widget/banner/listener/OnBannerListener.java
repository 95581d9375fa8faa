package com.evvoria.ilocallife.common.widget.banner.listener;

public interface OnBannerListener {
    /**
     * position is the 0-based index of the tapped image in the banner's image list.
     */
    void OnBannerClick(int position);
}
