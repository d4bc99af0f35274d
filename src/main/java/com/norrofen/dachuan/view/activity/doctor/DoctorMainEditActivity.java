/*
 * Shows the doctor's own home-page profile and routes each section to its editing screen.
 * getDoctorInfo loads the profile into infoModel and fills the header, introduction and notice.
 * For famous doctors getDoctorGoodAt loads the good-at list into goodList, otherwise a fixed label
 * is shown. The introduction and notice rows reuse the loaded infoModel to open
 * DoctorMainNoticeActivity, and the good-at row sends goodList as JSON to DoctorGoodAtActivity.
 * onActivityResult matches request and result code pairs to either replace goodList from the
 * returned JSON or reload the profile.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 医生主页-编辑
 */
public class DoctorMainEditActivity extends MXBaseActivity {

    /**
     * Request and result codes come in pairs. onActivityResult acts only when both halves of a
     * pair match, so a screen returning any other result code is ignored.
     */
    public static final int CHOICE_DISEASE_REQUEST_CODE = 1000;
    public static final int CHOICE_DISEASE_RESULT_CODE = 1001;
    public static final int MODIFY_INFO_REQUEST_CODE = 1002;
    public static final int MODIFY_INFO_RESULT_CODE = 1003;

    private Button backBtn;
    private RelativeLayout userLayout;
    private ImageView userIcon;
    private TextView userName, userCity, userProfession;
    private TextView introdiceTitle;
    private TextView noticeTitle;
    private TextView goodAtTitle;
    private TextView goodAtValue;
    private TextView setInquiryTitle;
    private TextView introdiceTv;
    private TextView noticeTv;
    private LinearLayout introdiceLayout;
    private LinearLayout noticeLayout;
    private LinearLayout goodAtLayout;
    private LinearLayout setInquiryLayout;

    /**
     * Set by getDoctorInfo's background step. modifyDoctorInfo reads its bean to prefill the
     * editor, so the introduction and notice rows do nothing until it has loaded.
     */
    private Model<DoctorInfoEntity> infoModel;
    private Model<DiseaseEntity> goodAtModel;
    /**
     * The current disease selection. It is serialized as the "checked" extra when opening the
     * picker and replaced by the picker's returned list.
     */
    private List<DiseaseEntity> goodList;
    private DoctorDao doctorDao;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_main_edit_layout);

    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        userLayout = findViewById(R.id.user_info_layout);
        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        userCity = findViewById(R.id.user_city);
        userProfession = findViewById(R.id.user_profession);

        introdiceTitle = findViewById(R.id.introdues_title);
        noticeTitle = findViewById(R.id.notice_title);
        goodAtTitle = findViewById(R.id.good_at_title);
        setInquiryTitle = findViewById(R.id.set_inquiry_tv);
        introdiceTv = findViewById(R.id.introdues_tv);
        noticeTv = findViewById(R.id.notice_tv);
        goodAtValue = findViewById(R.id.good_at);

        introdiceLayout = findViewById(R.id.doctor_introdues_layout);
        noticeLayout = findViewById(R.id.doctor_notice_layout);
        goodAtLayout = findViewById(R.id.good_at_layout);
        setInquiryLayout = findViewById(R.id.set_inquiry_layout);

        introdiceTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        noticeTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        goodAtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        setInquiryTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }

    @Override
    protected void initObject() {
        doctorDao = new DoctorDao(this, this);
        goodList = new ArrayList<>();
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        getDoctorInfo();
        // Famous doctors have a good-at list fetched from the server. Others get a fixed label,
        // and their good-at row click does nothing.
        if (UserData.getInstance(this).isFamous()) {
            getDoctorGoodAt();
        } else {
            goodAtValue.setText("擅长:中医全科");
        }
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Result code 200 is sent back to the starting screen on every back press.
                setResult(200);
                finish();
            }
        });

        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorMainEditActivity.this, DoctorDetailActivity.class));
            }
        });

        introdiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // type 0 marks the introduction row and 1 marks the notice row; the value travels
                // as the "type" extra.
                modifyDoctorInfo(0);
            }
        });

        noticeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modifyDoctorInfo(1);
            }
        });

        goodAtLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UserData.getInstance(DoctorMainEditActivity.this).isFamous()) {
                    Intent i = new Intent(DoctorMainEditActivity.this, DoctorGoodAtActivity.class);
                    // The current goodList goes out as a JSON array under "checked", and the reply
                    // comes back under CHOICE_DISEASE_REQUEST_CODE.
                    i.putExtra("checked", JSON.toJSONString(goodList));
                    startActivityForResult(i, CHOICE_DISEASE_REQUEST_CODE);
                }
            }
        });

        setInquiryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DoctorMainEditActivity.this, DoctorInquiryActivity.class));
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent, e.g. from a screen finished without setting a result, skips both
        // branches.
        if (data != null) {
            if (requestCode == CHOICE_DISEASE_REQUEST_CODE && resultCode == CHOICE_DISEASE_RESULT_CODE) {
                String goodString = data.getStringExtra("beGoodAt");
                if (!XString.isEmpty(goodString)) {
                    // The returned list replaces the old one rather than merging. An empty or
                    // missing "beGoodAt" string leaves goodList and the label untouched.
                    goodList.clear();
                    goodList.addAll(JSON.parseArray(goodString, DiseaseEntity.class));
                    String good = "";
                    // Each name is prefixed with a space, e.g. entities named A and B give " A B",
                    // so the label reads "擅长: A B".
                    for (DiseaseEntity entity : goodList) {
                        good = good + " " + entity.getName();
                    }
                    if (!XString.isEmpty(good)) {
                        goodAtValue.setText("擅长:" + good);
                    }
                }
            }

            if (requestCode == MODIFY_INFO_REQUEST_CODE && resultCode == MODIFY_INFO_RESULT_CODE) {
                // A successful edit is not applied locally; instead the whole profile is fetched
                // again to refresh the header, introduction and notice.
                getDoctorInfo();
            }
        }
    }

    private void modifyDoctorInfo(int type) {
        // infoModel stays null until the first info request has finished
        if (infoModel != null && infoModel.getBean() != null) {
            // Both rows pass the same four values from the loaded bean; only the "type" extra
            // differs.
            Intent i = new Intent(this, DoctorMainNoticeActivity.class);
            i.putExtra("type", type);
            i.putExtra("introduction", infoModel.getBean().getIntroduction());
            i.putExtra("notice", infoModel.getBean().getNotice());
            i.putExtra("province", infoModel.getBean().getProvince());
            i.putExtra("city", infoModel.getBean().getCity());
            startActivityForResult(i, MODIFY_INFO_REQUEST_CODE);
        }
    }

    private void getDoctorInfo() {
        // Unlike getDoctorGoodAt, this request shows and closes the loading indicator.
        showLoading();
        new XTaskHelper(){

            @Override
            public void doThread() {
                super.doThread();
                infoModel = doctorDao.getDoctorMainInfo();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // A transport failure shows getHttpMsg and a refused request shows getMsg. A
                // successful answer with a null bean changes nothing on screen.
                if (infoModel.getHttpSuccess()) {
                    if (infoModel.getSuccess()) {
                        if (infoModel.getBean() != null) {
                            // The head picture is loaded with all four corners rounded by a 5 dp
                            // radius and zero margin.
                            Glide.with(DoctorMainEditActivity.this)
                                    .load(infoModel.getBean().getHeadPic())
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(
                                            XSize.dp2Px(DoctorMainEditActivity.this, 5), 0, RoundedCornersTransformation.CornerType.ALL)))
                                    .into(userIcon);
                            userName.setText(infoModel.getBean().getDoctorName());
                            userCity.setText(infoModel.getBean().getProvince() + " " + infoModel.getBean().getCity());
                            userProfession.setText(infoModel.getBean().getProfession());
                            // Introduction and notice are rendered as HTML. An empty value leaves
                            // whatever text the view already had.
                            if (!XString.isEmpty(infoModel.getBean().getIntroduction())) {
                                introdiceTv.setText(Html.fromHtml(infoModel.getBean().getIntroduction()));
                            }
                            if (!XString.isEmpty(infoModel.getBean().getNotice())) {
                                noticeTv.setText(Html.fromHtml(infoModel.getBean().getNotice()));
                            }
                        }
                    } else {
                        showError(infoModel.getMsg());
                    }
                } else {
                    showError(infoModel.getHttpMsg());
                }
            }

        };
    }

    /**
     * 读取医生擅长
     */
    private void getDoctorGoodAt() {
        // No loading indicator is shown here, but errors still surface through showError.
        new XTaskHelper() {
            @Override
            public void doThread() {
                super.doThread();
                goodAtModel = doctorDao.getDoctorBeGoodAt();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (goodAtModel.getHttpSuccess()) {
                    if (goodAtModel.getSuccess()) {
                        if (goodAtModel.getListDatas() != null && goodAtModel.getListDatas().size() > 0) {
                            // Loaded entries are appended to goodList, which the picker receives
                            // on the next click. A null or empty list leaves goodList and the
                            // label as they were.
                            goodList.addAll(goodAtModel.getListDatas());
                            String good = "";
                            for (DiseaseEntity entity : goodAtModel.getListDatas()) {
                                good = good + " " + entity.getName();
                            }
                            if (!XString.isEmpty(good)) {
                                goodAtValue.setText("擅长:" + good);
                            }
                        }
                    } else {
                        showError(goodAtModel.getMsg());
                    }
                } else {
                    showError(goodAtModel.getHttpMsg());
                }
            }
        };
    }

}
