package com.norrofen.dachuan.view.widget.switchbtn;

/**
 * 开关状态变化回调，state：1 打开，0 关闭
 */
public interface IOnSwitchListener {
    void onSwitchChange(int state);
}
