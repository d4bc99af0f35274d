// Stand-in for the group recycler adapter (com.githang.groundrecycleradapter): tap on a group's title row.
package com.githang.groundrecycleradapter;

import android.view.View;

public interface OnGroupClickListener {
    void onGroupItemClick(View itemView, int groupPosition);
}
