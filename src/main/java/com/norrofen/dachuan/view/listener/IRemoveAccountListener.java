/*
 * Callback interface asking its implementer to remove the item at a position.
 */
package com.norrofen.dachuan.view.listener;

public interface IRemoveAccountListener {
    void onRemoveItem(int position);
}
