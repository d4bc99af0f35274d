// Stand-in for LRecyclerView (com.github.jdsjlzx): tap on a row of the wrapped adapter.
package com.github.jdsjlzx.interfaces;

import android.view.View;

public interface OnItemClickListener {
    /**
     * @param position position in the wrapped (inner) adapter, headers not counted
     */
    void onItemClick(View view, int position);
}
