// Stand-in for the Yuntongxun VoIP SDK (com.yuntongxun.ecsdk): how new-message notifications are shown.
package com.yuntongxun.ecsdk;

/**
 * Only stores each notification setting (sound, shake, icon, silent hours); this class never reads
 * them back.
 */
public class ECNotifyOptions {
    private boolean newMsgNotify;
    private int icon;
    private boolean silenceEnable;
    private int silenceStartHour, silenceStartMinute, silenceEndHour, silenceEndMinute;
    private boolean shake;
    private boolean sound;

    public void setNewMsgNotify(boolean newMsgNotify) {
        this.newMsgNotify = newMsgNotify;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setSilenceEnable(boolean silenceEnable) {
        this.silenceEnable = silenceEnable;
    }

    public void setSilenceTime(int startHour, int startMinute, int endHour, int endMinute) {
        this.silenceStartHour = startHour;
        this.silenceStartMinute = startMinute;
        this.silenceEndHour = endHour;
        this.silenceEndMinute = endMinute;
    }

    public void enableShake(boolean shake) {
        this.shake = shake;
    }

    public void enableSound(boolean sound) {
        this.sound = sound;
    }
}
