// Stand-in for LRecyclerView (com.github.jdsjlzx): listener called when the list is pulled down or refresh() runs.
package com.github.jdsjlzx.interfaces;

public interface OnRefreshListener {
    void onRefresh();
}
