// Stand-in for the banner library (com.stay4it.banner): tap on a banner page.
package com.stay4it.banner.listener;

public interface OnBannerListener {
    /**
     * @param position index of the item in the list given to setImages
     */
    void OnBannerClick(int position);
}
