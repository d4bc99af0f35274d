/*
 * Edits a patient's free-text description. The "desc" extra is loaded into an EditText with a live
 * character count. Confirming sends the edited text and the "id" patient through
 * PatientDao.modifyPatientDesc. On success it shows a message and, after XDelay(1200), returns the
 * new text under "desc" with PatientCaseActivity.MODIFY_PATIENT_DESC_RESULT_CODE and finishes. The
 * back button leaves without a result.
 */
package com.norrofen.dachuan.view.activity.patient;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.view.activity.report.PatientCaseActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;

public class PatientDescEditActivity extends MXBaseActivity {

    private Button backBtn;
    private TextView confirmTv;
    private EditText editText;
    private TextView freeInputCount;

    private Context mContext;
    private String desc = "";
    private PatientDao patientDao;
    /**
     * This is 0 when the caller gave no "id" extra, and that value is sent to the server
     * unchanged.
     */
    private long patientId;
    private Model commitModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_patient_desc_edit);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        freeInputCount = (TextView) findViewById(R.id.edit_free_count);
        editText = (EditText) findViewById(R.id.edit_text);
    }

    @Override
    protected void initObject() {
        mContext = this;
        patientDao = new PatientDao(mContext, this);
        patientId = getIntent().getLongExtra("id", 0);
        desc = getIntent().getStringExtra("desc");
        editText.setText(desc);
        // The counter starts at the length of the initial text. Because length() is called on it
        // directly, the caller must supply "desc".
        freeInputCount.setText(""+desc.length());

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

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged sees the final text, so the counter follows every edit,
                // including pastes and deletions.
                freeInputCount.setText(""+s.length());
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is sent untrimmed and may be empty; nothing checks it before the
                // request.
                commitInfo(editText.getText().toString());
            }
        });
    }

    /**
     * Because str is final, the request and the returned result both carry the text as it was when
     * the user confirmed, even if the field changes later.
     */
    private void commitInfo(final String str) {

        showLoading();
        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (commitModel.getHttpSuccess()) {

                    if (commitModel.getSuccess()) {
                        showSuccess("修改成功");

                        // The delay lets the success message be seen before the screen closes. The
                        // result is set right before finish so the caller receives it.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("desc", str);
                                setResult(PatientCaseActivity.MODIFY_PATIENT_DESC_RESULT_CODE, intent);
                                finish();
                            }
                        };
                    } else {
                        // On failure the screen stays open with the edited text, so the user can
                        // confirm again.
                        showError(commitModel.getMsg());
                    }
                } else {
                    showError(commitModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                commitModel = patientDao.modifyPatientDesc(patientId, str);
            }
        };
    }
}
