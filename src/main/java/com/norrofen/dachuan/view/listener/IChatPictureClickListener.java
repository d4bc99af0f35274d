/*
 * Callback interface whose single method receives the clicked picture's url string.
 */
package com.norrofen.dachuan.view.listener;

public interface IChatPictureClickListener {
    void onClick(String url);
}
