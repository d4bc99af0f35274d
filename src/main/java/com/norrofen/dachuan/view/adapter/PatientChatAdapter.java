/*
 * Builds the patient chat list as a multi-type adapter that registers a view delegate under each
 * integer key through addItemViewDelegate. All eleven MCFromPatient delegates take the patient
 * detail, while the MCTo delegates and MCFromRightH5 take it only where their constructors ask for
 * it. The listeners given to the constructor are passed straight to the delegates, so one picture
 * listener serves both picture delegates and each long-click listener serves the text, picture and
 * voice delegates it is given to.
 */
package com.norrofen.dachuan.view.adapter;

import android.content.Context;

import com.norrofen.dachuan.entity.ComponentPatientModel;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientEvaluate;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientGuaHaoMoney;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientInquiry;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientPay;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientPayInquiry;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientPayPrepare;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientPicture;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientRevisit;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientText;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientThanks;
import com.norrofen.dachuan.view.controls.patient.MCFromPatientVoice;
import com.norrofen.dachuan.view.controls.patient.MCFromRightH5;
import com.norrofen.dachuan.view.controls.patient.MCToPatientExtract;
import com.norrofen.dachuan.view.controls.patient.MCToPatientGuaHaoMoney;
import com.norrofen.dachuan.view.controls.patient.MCToPatientInquiry;
import com.norrofen.dachuan.view.controls.patient.MCToPatientPicture;
import com.norrofen.dachuan.view.controls.patient.MCToPatientRevisit;
import com.norrofen.dachuan.view.controls.patient.MCToPatientText;
import com.norrofen.dachuan.view.controls.patient.MCToPatientVoice;
import com.norrofen.dachuan.view.listener.IChatPictureClickListener;
import com.norrofen.library.widget.adapter.RMCommandAdapter;

import java.util.List;

public class PatientChatAdapter extends RMCommandAdapter<ComponentPatientModel> {

    /**
     * The constructor keeps none of its arguments itself; each one goes to the delegates
     * registered below, and the listeners are shared among several of them.
     */
    public PatientChatAdapter(Context context, List<ComponentPatientModel> data, PatientDetailEntity patientDetail,
                              final IChatPictureClickListener pictureClickListener,
                              MCToPatientExtract.OnExtractDetailListener detailListener,
                              MCFromPatientVoice.OnVoiceClickListener fromVoiceClicklistener,
                              MCToPatientVoice.OnVoiceClickListener voiceClickListener,
                              MCFromPatientText.FromPatientLongClickListener longClicklistener,
                              MCToPatientText.ToPatientLongClickListener tolongClicklistener) {
        super(context, data);
        // The nineteen keys registered here are all distinct, so a new delegate needs a key not
        // already used in this list.
        addItemViewDelegate(9, new MCFromPatientEvaluate(context, patientDetail));
        addItemViewDelegate(410, new MCFromPatientInquiry(context, patientDetail));
        addItemViewDelegate(6, new MCFromPatientPay(context, patientDetail));
        addItemViewDelegate(22, new MCFromPatientPayInquiry(context, patientDetail));
        addItemViewDelegate(13, new MCFromPatientPayPrepare(context, patientDetail));
        // This delegate shares pictureClickListener with the key 210 delegate, and shares
        // longClicklistener with the text and voice delegates under keys 100 and 300.
        addItemViewDelegate(200, new MCFromPatientPicture(context, patientDetail,pictureClickListener,longClicklistener));
        addItemViewDelegate(510, new MCFromPatientRevisit(context, patientDetail));
        addItemViewDelegate(100, new MCFromPatientText(context,patientDetail ,longClicklistener));
        addItemViewDelegate(8, new MCFromPatientThanks(context, patientDetail));
        addItemViewDelegate(16, new MCFromPatientGuaHaoMoney(context, patientDetail));
        addItemViewDelegate(300, new MCFromPatientVoice(context, patientDetail,fromVoiceClicklistener,longClicklistener));

        // The extract delegate gets only the detail listener and no patient detail.
        addItemViewDelegate(7, new MCToPatientExtract(context,detailListener));
        addItemViewDelegate(420, new MCToPatientInquiry(context, patientDetail));
        // Unlike its counterpart under key 200, this picture delegate gets no patient detail and
        // uses the other long-click listener.
        addItemViewDelegate(210, new MCToPatientPicture(context, pictureClickListener, tolongClicklistener));
        addItemViewDelegate(520, new MCToPatientRevisit(context, patientDetail));
        addItemViewDelegate(110, new MCToPatientText(context,tolongClicklistener));
        addItemViewDelegate(310, new MCToPatientVoice(context, voiceClickListener,tolongClicklistener));
        addItemViewDelegate(15, new MCToPatientGuaHaoMoney(context, patientDetail));
        // MCFromRightH5 is built from the context alone.
        addItemViewDelegate(23, new MCFromRightH5(context));

    }

}
