/*
 * Edits a doctor's personal introduction or clinic notice, chosen by the "type" extra: 0 for the
 * introduction, any other value for the notice. initObject reads the intent and fills the views
 * found by initElements, so the views must be found first. Confirming runs commitInfo, whose task
 * turns the edited text into HTML in doThread and sends both texts with province and city through
 * DoctorDao. onSuccess then reports the outcome. On success the activity hands the type and plain
 * text back to the caller with DoctorMainEditActivity.MODIFY_INFO_RESULT_CODE.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改个人简介界面
 */
public class DoctorMainNoticeActivity extends MXBaseActivity {
    //按钮
    private Button backBtn;
    private TextView confirmTv;
    private EditText editText;
    //标题
    private TextView titleTv;
    private TextView freeInputCount;
    private TextView noticeDesc;

    private DoctorDao doctorDao;
    private Model commitModel;
    private Context mContext;

    /**
     * Only the value 0 selects the introduction, so any other value is treated as the notice. The
     * notice description is shown only for exactly 1.
     */
    private int type = 0;//0:个人简介，1：发布公告
    /**
     * The four strings come from the intent in initObject. The one not being edited is sent back
     * unchanged, so the save keeps both texts.
     */
    private String introduction = "";
    private String notice = "";
    private String province = "";
    private String city = "";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_notice_edit_back);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        confirmTv = (TextView) findViewById(R.id.confirm_tv);
        noticeDesc = (TextView) findViewById(R.id.notice_desc);
        freeInputCount = (TextView) findViewById(R.id.edit_free_count);
        editText = (EditText) findViewById(R.id.edit_text);
        editText.setMovementMethod(ScrollingMovementMethod.getInstance());//开启Textview的滚动
        editText.setSelection(editText.getText().length(), editText.getText().length());
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
        type = getIntent().getIntExtra("type", 0);
        introduction = getIntent().getStringExtra("introduction");
        notice = getIntent().getStringExtra("notice");
        province = getIntent().getStringExtra("province");
        city = getIntent().getStringExtra("city");

        confirmTv.setText(type == 0 ? "确定" : "发布");
        editText.setHint(type == 0 ? "输入您的个人简介，让大家更加了解你哟。": "告诉患者您的最新动态...");
        // The stored text is HTML. fromHtml renders its tags and entities, so the editor shows
        // readable text rather than markup.
        editText.setText(type == 0 ? Html.fromHtml(introduction) : Html.fromHtml(notice));
        // Sets the counter to the length of the loaded text. The watcher keeps it up to date after
        // that.
        freeInputCount.setText(editText.getText().length()+"");
        titleTv.setText(type == 0 ? "个人简介" : "发布公告");
        if (type == 1) {
            noticeDesc.setVisibility(View.VISIBLE);
        }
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

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Counts every character in the field, line breaks and spaces included.
                freeInputCount.setText(editable.length() + "");
            }
        });

        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commitInfo();
            }
        });

    }

    private void commitInfo() {
        // The loading view stays up until onSuccess closes it, before the result is checked.
        showLoading();

        new XTaskHelper() {

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Failures are checked at two levels. A transport failure shows getHttpMsg. A
                // server refusal shows getMsg.
                if (commitModel.getHttpSuccess()) {
                    if (commitModel.getSuccess()) {
                        showSuccess("修改成功");
                        // The 1200 ms delay leaves the success message on screen before the
                        // activity closes.
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                Intent intent = new Intent();
                                intent.putExtra("type", type);
                                // The caller gets the text as typed, not the HTML form that was
                                // sent to the server.
                                intent.putExtra("info", editText.getText().toString());
                                setResult(DoctorMainEditActivity.MODIFY_INFO_RESULT_CODE, intent);
                                finish();
                            }
                        };
                    } else {
                        showError(commitModel.getMsg());
                    }
                } else {
                    showError(commitModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                String content = editText.getText().toString();
                SpannableString spanString = new SpannableString(content);
                // Html.toHtml wraps the text in paragraph tags, writes runs of spaces as &nbsp;
                // and escapes every character above 0x7E as a numeric entity. The &nbsp; entities
                // are turned back into plain spaces here.
                String html = Html.toHtml(spanString).replaceAll("&nbsp;", " ");
                // Turns the numeric entities back into characters, so non-ASCII text is sent as
                // itself, e.g. "&#233;" becomes "é".
                String html_string = parseUnicodeToStr(html);
                // Each branch replaces only the field being edited. For example, with type 0 the
                // new HTML goes in as the introduction and the received notice is resent as it
                // was.
                if (type == 0) {//个人简介
                    commitModel = doctorDao.modifyDoctorMainInfo(html_string, notice, province, city);
                } else {//公告
                    commitModel = doctorDao.modifyDoctorMainInfo(introduction, html_string, province, city);
                }
            }
        };
    }


     /**
      * Replaces each "&#N;" with the character whose code point is N, e.g. "caf&#233;" becomes "café". The
      * regex is applied to every match in the string, not only to ones produced by Html.toHtml.
      */
     public String parseUnicodeToStr(String unicodeStr) {
    String regExp = "&#\\d*;";//正则表达式用来匹配unicode串中的数字
    // The pattern also matches entities already in the typed text, not only those written by
    // Html.toHtml.
    Matcher m = Pattern.compile(regExp).matcher(unicodeStr);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
        // For the match "&#233;", the inner replaceAll strips "&#" and ";" to leave "233".
        // parseInt gives 233, and Character.toChars makes "é". Code points above 0xFFFF become a
        // surrogate pair.
        String c = new String(Character.toChars(Integer.parseInt(m.group(0).replaceAll("(&#)|;",""))));//将匹配到的数字转为字符
        // appendReplacement copies the text between the previous match and this one, then the
        // decoded character.
        m.appendReplacement(sb, c);//将当前匹配子串替换为指定字符串
    }
    // Copies whatever follows the last entity, for example the closing paragraph tag. Without it
    // the end of the text would be dropped.
    m.appendTail(sb);
    return sb.toString();
}
}
