/*
 * Callback interface that reports a checked-state change by item position.
 */
package com.norrofen.dachuan.view.listener;

public interface ICheckedChangeListener {
    void onChanged(int position);
}
