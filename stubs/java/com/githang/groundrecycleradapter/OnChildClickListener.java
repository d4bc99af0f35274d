// Stand-in for the group recycler adapter (com.githang.groundrecycleradapter): tap on a child row of a group.
package com.githang.groundrecycleradapter;

import android.view.View;

public interface OnChildClickListener {
    void onChildClick(View itemView, int groupPosition, int childPosition);
}
