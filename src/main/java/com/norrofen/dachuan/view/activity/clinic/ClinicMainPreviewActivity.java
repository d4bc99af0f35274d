/*
 * Shows a read-only preview of a doctor's clinic home page. All text comes from intent extras
 * copied in initObject and rendered in initInterFace, while the avatar is loaded separately from
 * UserData through Glide. Two RichEditors, with input disabled, render the notice and introduction
 * as HTML. An empty notice falls back to a "no notice" placeholder.
 */
package com.norrofen.dachuan.view.activity.clinic;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.view.widget.RichEditor;
import com.norrofen.library.util.XString;

import de.hdodenhof.circleimageview.CircleImageView;

public class ClinicMainPreviewActivity extends MXBaseActivity {

    private Button backBtn;


    private CircleImageView userIcon;

    private TextView clinicNameTv;
    private String clinicName = "";

    // 专业
    private TextView professionTv;
    private String profession = "";

    // 服务次数·患者数·评论数
    private TextView serviceCountTv;
    /**
     * Counts are kept as strings and only concatenated, so a missing extra would show as the text
     * "null" in the summary line.
     */
    private String disNum = "";
    private String followNum = "";
    private String serviceNum = "";

    // 公告
    private RichEditor noticeTv;
    private String notice = "";

    // 专长
    private TextView beGoodTv;

    private String goodAt = "";

    // 医生简介
    private RichEditor doctorDescTv;
    private String introduction = ""; // 擅长简介

    private TextView showNameTv;
    private TextView showGoodTv;
    private TextView showDoctorTv;


    @Override
    protected void initContentView(Bundle savedInstanceState) {

        setContentView(R.layout.activity_clinic_main_preview_layout);
    }

    @Override
    protected void initElements() {

        backBtn = findViewById(R.id.back_btn);

        userIcon = findViewById(R.id.user_icon);
        clinicNameTv = findViewById(R.id.user_name_tv);
        // Draws the name in bold through the paint rather than a bold typeface; the three section
        // titles below are handled the same way.
        clinicNameTv.getPaint().setFakeBoldText(true);

        professionTv = findViewById(R.id.user_profession_tv);
        serviceCountTv = findViewById(R.id.user_count_tv);
        noticeTv = findViewById(R.id.clinic_notice_edit);

        beGoodTv = findViewById(R.id.be_good_at_tv);

        doctorDescTv = findViewById(R.id.re_main_editor);
        // Both rich editors are display-only here, so the preview cannot be edited.
        noticeTv.setInputEnabled(false);
        doctorDescTv.setInputEnabled(false);

        showNameTv = findViewById(R.id.notice_tv);
        showNameTv.getPaint().setFakeBoldText(true);
        showGoodTv = findViewById(R.id.good_at_tv);
        showGoodTv.getPaint().setFakeBoldText(true);
        showDoctorTv = findViewById(R.id.doctor_desc);
        showDoctorTv.getPaint().setFakeBoldText(true);
    }

    @Override
    protected void initObject() {

        // Replaces the empty defaults; getStringExtra returns null for any key the caller did not
        // supply.
        clinicName = getIntent().getStringExtra("clinicName");
        goodAt = getIntent().getStringExtra("goodAt");
        introduction = getIntent().getStringExtra("introduction");
        notice = getIntent().getStringExtra("notice");

        profession = getIntent().getStringExtra("profession");

        disNum = getIntent().getStringExtra("disNum");
        followNum = getIntent().getStringExtra("followNum");
        serviceNum = getIntent().getStringExtra("serviceNum");
    }

    @Override
    protected void initInterFace() {

        // The avatar comes from the stored user profile, not from the extras, and doctor_default
        // shows until it loads or if loading fails.
        Glide.with(this)
                .load(UserData.getInstance(this).getUserIcon())
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.doctor_default))
                .into(userIcon);

        clinicNameTv.setText(clinicName);

        professionTv.setText(profession);
        // With serviceNum "12", followNum "5" and disNum "3", the line reads "服务12次·5位患者·3条评论".
        serviceCountTv.setText("服务" + serviceNum + "次·" + followNum + "位患者·" + disNum + "条评论");

        noticeTv.setTextColor(ContextCompat.getColor(this, R.color.m_content_text_color));
        // When XString.isEmpty reports the notice as empty, the placeholder "暂无公告" is rendered
        // instead of HTML.
        noticeTv.setHtml(XString.isEmpty(notice) ? "暂无公告" : notice);

        beGoodTv.setText(goodAt);

        doctorDescTv.setTextColor(ContextCompat.getColor(this, R.color.m_content_text_color));

        // The introduction is shown as stored HTML, with no empty fallback, unlike the notice.
        doctorDescTv.setHtml(introduction);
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
    }

    // 加载富文本 web
    @SuppressLint("SetJavaScriptEnabled")
    public void onResume() {
        // Only the notice editor's WebView gets the resume call and JavaScript enabling here.
        super.onResume();
        noticeTv.onResume();
        noticeTv.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the notice editor's WebView with the activity.
        noticeTv.onPause();
        noticeTv.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        // Both editors' WebViews are destroyed before the activity's own teardown.
        if (noticeTv != null) {
            noticeTv.destroy();
        }
        if (doctorDescTv != null) {
            doctorDescTv.destroy();
        }
        super.onDestroy();
    }
}
