/*
 * Shows a doctor's profile and fetches it again through DoctorDao.getDoctorMainInfo on every
 * onResume. Picture, name, city, birthday, addresses, profession and department come from the
 * fetched entity. Gender, phone and audit status come from the UserData singleton instead. The
 * address row opens DoctorMainAddressActivity with the address text now on screen, the code row
 * opens DoctorQrCodeActivity, and the profession row only shows a toast.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.view.activity.mine.DoctorQrCodeActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * 医生个人信息
 */
public class DoctorDetailActivity extends MXBaseActivity {

    private Button backBtn;
    private ImageView userIcon;
    private RelativeLayout professionLayout, userAddressLayout, codeLayout;
    private TextView userName, userGender, birthDay, userCity, userDetailAddress, userPhone,
            userProfession, userHospital, hospitalAddress;

    private DoctorDao doctorDao;
    private Context mContext;

    /**
     * Written by the task body in getDoctorInfo and read in its onSuccess; it holds the result of
     * the latest fetch.
     */
    private Model<DoctorInfoEntity> infoModel;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_detail_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        userIcon = findViewById(R.id.user_icon);
        userName = findViewById(R.id.user_name);
        userGender = findViewById(R.id.user_gender);
        birthDay = findViewById(R.id.user_birthday);
        userCity = findViewById(R.id.user_city);
        userDetailAddress = findViewById(R.id.user_address);
        userPhone = findViewById(R.id.user_phone);
        userProfession = findViewById(R.id.user_profession);
        userHospital = findViewById(R.id.user_hospital);
        hospitalAddress = findViewById(R.id.hospital_address);
        professionLayout = findViewById(R.id.profession_layout);
        userAddressLayout = findViewById(R.id.user_address_layout);
        codeLayout = findViewById(R.id.code_layout);
    }

    @Override
    protected void initObject() {
        mContext = this;
        doctorDao = new DoctorDao(mContext, this);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Because this runs on each resume, coming back from the address or QR screen reloads and
        // redraws every field.
        getDoctorInfo();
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

        professionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showToast("请到首页资质认证中修改");
            }
        });

        userAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toAdr = new Intent(mContext, DoctorMainAddressActivity.class);
                // Passes the text shown at the moment of the click: the address from the latest
                // fetch, or the layout's initial text if no fetch has completed yet.
                toAdr.putExtra("address", userDetailAddress.getText().toString());
                startActivity(toAdr);
            }
        });

        codeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent toQr = new Intent(mContext, DoctorQrCodeActivity.class);
                startActivity(toQr);
            }
        });
    }

    private void getDoctorInfo(){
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

                // Loading is closed before the result is checked, so it closes on every outcome
                // that reaches onSuccess.
                closeLoading();

                if (infoModel.getHttpSuccess()){
                    if (infoModel.getSuccess()){
                        // A successful response with no bean leaves every field as it was and
                        // shows no message.
                        if (infoModel.getBean() != null){
                            // Corner radius is 5 dp converted to device pixels, with margin 0 and
                            // all four corners rounded.
                            Glide.with(mContext).load(infoModel.getBean().getHeadPic())
                                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(XSize.dp2Px(mContext, 5), 0,
                                    RoundedCornersTransformation.CornerType.ALL))).into(userIcon);
                            userName.setText(infoModel.getBean().getDoctorName());
                            // Province and city are joined with no separator, so province "A" and
                            // city "B" show as "AB".
                            userCity.setText(infoModel.getBean().getProvince() + infoModel.getBean().getCity());
                            // A gender value of 0 gives the first label, and any other value, not
                            // only 1, gives the second.
                            userGender.setText(UserData.getInstance(mContext).getGender() == 0 ? "男" : "女");
                            // only the leading yyyy-MM-dd part is used when more follows
                            if (infoModel.getBean().getBirthday().length() > 10){
                                // For example, "1980-05-12 00:00:00" is cut to "1980-05-12" and
                                // split into 1980, 05 and 12, which are shown with the year, month
                                // and day characters after each. With fewer than three parts the
                                // previous text stays.
                                String[] times = infoModel.getBean().getBirthday().substring(0,10).split("-");
                                if (times.length >= 3){
                                    birthDay.setText(times[0] + "年" + times[1] +"月" + times[2] + "日");
                                }
                            }else {
                                // A value of 10 characters or fewer is split whole, so "1980-5-2"
                                // gives 1980, 5 and 2 with no zero padding.
                                String[] times = infoModel.getBean().getBirthday().split("-");
                                if (times.length >= 3){
                                    birthDay.setText(times[0] + "年" + times[1] +"月" + times[2] + "日");
                                }
                            }
                            userDetailAddress.setText(infoModel.getBean().getAddress());
                            hospitalAddress.setText(infoModel.getBean().getMedicalAdress());
                            // Only audit status 3 shows the fetched profession; every other status
                            // shows the unverified label, whatever the entity holds.
                            if (UserData.getInstance(mContext).getAuditStatus() != 3){
                                userProfession.setText("未认证");
                            }else {
                                userProfession.setText(infoModel.getBean().getProfession());
                            }
                            userPhone.setText(UserData.getInstance(mContext).getUserPhone());
                            userHospital.setText(infoModel.getBean().getDepartment());
                        }
                    }else {
                        showError(infoModel.getMsg());
                    }
                }else {
                    showError(infoModel.getHttpMsg());
                }
            }
        };
    }
}
