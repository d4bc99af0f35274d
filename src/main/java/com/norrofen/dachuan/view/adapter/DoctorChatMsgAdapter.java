/*
 * Builds the chat message list by registering one item delegate per integer key with
 * RMCommandAdapter, which leaves the rendering of each row to those delegates. The registrations
 * fall into centre, left and right groups, and the constructor wires the caller's click and
 * long-press listeners into the delegates that take them. The doctor info object goes to every
 * centre and left delegate, and on the right side only to MCRightDoctorBohao.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.view.controls.doctor.MCCenterCallSuccess;
import com.norrofen.dachuan.view.controls.doctor.MCCenterConfirmExtract;
import com.norrofen.dachuan.view.controls.doctor.MCCenterFinish;
import com.norrofen.dachuan.view.controls.doctor.MCCenterPatientPay;
import com.norrofen.dachuan.view.controls.doctor.MCCenterReceiveSuccess;
import com.norrofen.dachuan.view.controls.doctor.MCCenterRepartCall;
import com.norrofen.dachuan.view.controls.doctor.MCCenterRepartCallSuccess;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorBoHao;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorExtract;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorPicture;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorShiPing;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorText;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorVoice;
import com.norrofen.dachuan.view.controls.doctor.MCLeftDoctorYuYin;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorBohao;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorExtract;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorPicture;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorShiPing;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorText;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorVoice;
import com.norrofen.dachuan.view.controls.doctor.MCRightDoctorYuYin;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.widget.adapter.RMCommandAdapter;

import java.util.List;

/**
 * 聊天MultiCommandAdapter
 */
public class DoctorChatMsgAdapter extends RMCommandAdapter<ComponentDoctorModel>
{
    /**
     * Every delegate is created here, so all listeners must be supplied up front. The long-press
     * listeners are split by side, while the picture and extract listeners are shared by both
     * sides.
     */
    public DoctorChatMsgAdapter(Context context, List<ComponentDoctorModel> datas, CarDoctorInfoEntity lineDoctorInfo, IChatPictureClickListener pictureClickListener, MCLeftDoctorVoice.OnVoiceClickListener leftVoiceClickListener, MCRightDoctorVoice.OnVoiceClickListener rightVoiceClickListener, MCLeftDoctorExtract.OnExtractDetailListener extractDetailListener, MCLeftDoctorText.LeftLongClickListener onLeftLongClickListener, MCRightDoctorText.RightLongClickListener onRightLongClickListener)
    {
        // The base adapter receives the message list first; the 21 registrations below all use
        // distinct keys.
        super(context, datas);
        //提示控件
        addItemViewDelegate(13, new MCCenterConfirmExtract(context, lineDoctorInfo));
        addItemViewDelegate(6, new MCCenterPatientPay(context, lineDoctorInfo));
        addItemViewDelegate(22, new MCCenterFinish(context, lineDoctorInfo));
        // These two delegates and the one at key 10 take only the doctor info, without a Context.
        addItemViewDelegate(30, new MCCenterRepartCall(lineDoctorInfo));
        addItemViewDelegate(31, new MCCenterRepartCallSuccess(lineDoctorInfo));
        addItemViewDelegate(10, new MCCenterCallSuccess(lineDoctorInfo));
        //左侧消息控件
        addItemViewDelegate(170, new MCLeftDoctorBoHao(context, lineDoctorInfo));
        addItemViewDelegate(70, new MCLeftDoctorExtract(context, lineDoctorInfo, extractDetailListener));
        // The picture, text and voice delegates on this side all receive the left long-press
        // listener.
        addItemViewDelegate(200, new MCLeftDoctorPicture(context, lineDoctorInfo, pictureClickListener, onLeftLongClickListener));
        addItemViewDelegate(2000, new MCLeftDoctorShiPing(context, lineDoctorInfo));
        addItemViewDelegate(100, new MCLeftDoctorText(context, lineDoctorInfo, onLeftLongClickListener));
        addItemViewDelegate(300, new MCLeftDoctorVoice(context, lineDoctorInfo, leftVoiceClickListener, onLeftLongClickListener));
        addItemViewDelegate(190, new MCLeftDoctorYuYin(context, lineDoctorInfo));
        //右侧消息控件
        addItemViewDelegate(171, new MCRightDoctorBohao(context, lineDoctorInfo));
        // Apart from MCRightDoctorBohao, the right-side delegates are built without the doctor
        // info.
        addItemViewDelegate(71, new MCRightDoctorExtract(context, extractDetailListener));
        addItemViewDelegate(210, new MCRightDoctorPicture(context, pictureClickListener, onRightLongClickListener));
        addItemViewDelegate(2001, new MCRightDoctorShiPing(context));
        addItemViewDelegate(110, new MCRightDoctorText(context, onRightLongClickListener));
        // Picture, text and voice on this side share the right long-press listener, and voice also
        // gets its own click listener.
        addItemViewDelegate(310, new MCRightDoctorVoice(context, rightVoiceClickListener, onRightLongClickListener));
        addItemViewDelegate(191, new MCRightDoctorYuYin(context));
        // This delegate is registered after the right-side group, but like the first three centre
        // delegates it takes a Context and the doctor info.
        addItemViewDelegate(15, new MCCenterReceiveSuccess(context, lineDoctorInfo));
    }

}
