/*
 * Lets the user type a quick reply and save it under a reply category. initObject reads the
 * category from the "type" extra and builds the DAO, and initEvent wires the back and save
 * controls. Saving sends the text and category to InquiryDao.addNewReply inside an XTaskHelper.
 * After a confirmed save it returns result code 200 to the caller and closes.
 */
package com.norrofen.dachuan.view.activity.inquiry;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.DelayHandler;

/**
 * 添加快速回复
 */
public class AddQuickReplyActivity extends MXBaseActivity {
    private Context mContext;
    private Button backBtn;
    private TextView saveTv;
    private EditText inputEdit;

    private InquiryDao inquiryDao;
    private Model saveModel;

    /**
     * Category sent with the reply; initObject overwrites it from the "type" extra, falling back
     * to 1 when the extra is absent.
     */
    private int type = 1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_quick_reply_edit);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        saveTv = (TextView) findViewById(R.id.confirm_tv);
        inputEdit = (EditText) findViewById(R.id.edit_text);
        inputEdit.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Start and end of the selection are both the text length, so the cursor sits after any
        // text the layout preset and typing appends to it.
        inputEdit.setSelection(inputEdit.getText().length(), inputEdit.getText().length());
    }

    @Override
    protected void initObject() {
        type = getIntent().getIntExtra("type", 1);
        mContext = this;
        inquiryDao = new InquiryDao(mContext, this);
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
            public void onClick(View view) {
                finish();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input gets a message and sends no request, so addNewReply never receives
                // an empty string from this screen.
                if (XString.isEmpty(inputEdit.getText().toString())) {
                    showError("请输入快速回复内容");
                } else {
                    saveQuickReply();
                }
            }
        });
    }

    /**********************保存快速回复************************/
    private void saveQuickReply() {
        showLoading();
        // doThread stores the response in saveModel and onSuccess reads that field, so the field
        // is the hand-off between the two callbacks.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                saveModel = inquiryDao.addNewReply(inputEdit.getText().toString(), type);
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A message appears only when both the HTTP call and the server result succeed;
                // otherwise the loading indicator closes and the screen stays open.
                if (saveModel.getHttpSuccess()) {
                    if (saveModel.getSuccess()) {
                        showSuccess("添加成功");
                        // Result 200 and finish run in the doThread of a DelayHandler built with
                        // 500, after the success message, so the caller gets 200 only for a saved
                        // reply.
                        new DelayHandler(500) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                setResult(200);
                                finish();
                            }
                        };
                    }
                }
            }
        };
    }
}
