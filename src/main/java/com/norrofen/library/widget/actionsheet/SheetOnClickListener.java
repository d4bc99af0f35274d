/*
 * Receives the tapped sheet row and its zero-based add order.
 */
package com.norrofen.library.widget.actionsheet;

import android.view.View;

public interface SheetOnClickListener {
    void onClick(View button, int position);
}
