/*
 * Sends a follow-up order for one patient from a screen with back and confirm buttons. The ids for
 * the request come from the launching intent. In share mode, the confirm button first opens
 * ChoicePatientActivity, and the picked patient replaces those ids in onActivityResult. sendOrder
 * runs the request through an XTaskHelper: doThread stores the result in sendOrderModel and
 * onSuccess reads that same field. onSuccess then reports an HTTP error, a server error, or
 * success followed by a delayed close with result code 200.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;

/**
 * 发送随访单
 *
 */
public class SendRevisitOrderActivity extends MXBaseActivity {

    /**
     * Request code for picking a patient; onActivityResult acts only on results tagged with it.
     */
    public static final int REQUEST_PATIENT_CODE = 800;

    private Button backBtn;
    private Button confirmBtn;
    private Context mContext;
    /**
     * Read from the "share" extra; when true, the confirm button asks for a patient before sending
     * instead of sending straight away.
     */
    private boolean isShare = false;

    private InquiryDao inquiryDao;
    private String userId = "";
    private String patientId = "";
    private String prescriptId = "";
    private String firstOrderNo = "";
    private String callId = "";
    /**
     * Written by the background step of sendOrder and read in its onSuccess; it holds the latest
     * send result.
     */
    private Model sendOrderModel;


    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_revisit_order);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        confirmBtn = (Button) findViewById(R.id.confirm_btn);
    }

    @Override
    protected void initObject() {
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
        // getStringExtra gives null for a missing extra, so any of these ids can replace its empty
        // default with null.
        userId = getIntent().getStringExtra("userId");
        patientId = getIntent().getStringExtra("patientId");
        prescriptId = getIntent().getStringExtra("prescriptId");
        firstOrderNo = getIntent().getStringExtra("firstOrderNo");
        callId = getIntent().getStringExtra("callId");
        isShare = getIntent().getBooleanExtra("share", false);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShare) {
                    Intent intent = new Intent(mContext, ChoicePatientActivity.class);
                    intent.putExtra("desc", "请选择给谁发随访单");
                    startActivityForResult(intent, REQUEST_PATIENT_CODE);
                } else {
                    sendOrder();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picker closed without a result can return no intent; without this check the lookup
        // below would fail on null.
        if (data == null) {
            return;
        }

        if (requestCode == REQUEST_PATIENT_CODE) {
            PatientListEntity entity = (PatientListEntity) data.getSerializableExtra("patient");
            // The picked patient's user and patient ids replace those from the launching intent,
            // and the prescription, first-order and call ids are blanked, so the request sends
            // only the new user and patient.
            patientId = "" + entity.getPatientId();
            userId = "" + entity.getUserId();
            prescriptId = "";
            firstOrderNo = "";
            callId = "";
            sendOrder();
        }
    }

    /**
     * 发送随访单
     */
    private void sendOrder() {
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();

                // Two checks in order: getHttpSuccess for the transport, then getSuccess for the
                // server's own answer; each failure shows its own message.
                if (sendOrderModel.getHttpSuccess()) {
                    if (sendOrderModel.getSuccess()) {
                        showSuccess("随访单已发送");
                        // The activity stays open for the XDelay of 1200 so the success message
                        // can be seen, then returns result code 200 to its caller and closes.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                setResult(200);
                                finish();
                            }
                        };
                    } else {
                        showError(sendOrderModel.getMsg());
                    }
                } else {
                    showError(sendOrderModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Passes all five ids to InquiryDao.sendFollowUpOrder; after a pick or a missing
                // extra, some of them may be empty or null.
                sendOrderModel = inquiryDao.sendFollowUpOrder(userId, patientId, prescriptId, firstOrderNo, callId);
            }
        };
    }
}
