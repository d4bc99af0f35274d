/*
 * Doctor profile dialog. The entity given to the constructor is kept until onCreate, which fills
 * the name, profession and department text views and loads the photo with Glide. The only button
 * is cancel, which dismisses the dialog.
 */
package com.norrofen.dachuan.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;

/**
 * 名医直通车：连线医生的简介（头像、姓名、职称、科室）
 */
public class CallDoctorIntrduceDialog extends Dialog {
    private Context mContext;
    /**
     * Must be non-null by the time the dialog is shown, because onCreate calls its getters
     * directly.
     */
    private CarDoctorInfoEntity doctorInfo;

    public CallDoctorIntrduceDialog(@NonNull Context context, CarDoctorInfoEntity doctorInfo) {
        super(context, R.style.Attestation_Dialog);
        mContext = context;
        this.doctorInfo = doctorInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_doctor_introduce_dialog_layout);
        ImageView icon = (ImageView) findViewById(R.id.item_icon);
        TextView nameTv = (TextView) findViewById(R.id.name_tv);
        TextView professionTv = (TextView) findViewById(R.id.profession_tv);
        TextView departmentTv = (TextView) findViewById(R.id.department_tv);
        TextView cancelTv = (TextView) findViewById(R.id.cancel_tv);

        // The text views show exactly what the getters return, with no fallback for empty values.
        nameTv.setText(doctorInfo.getDoctorName());
        professionTv.setText(doctorInfo.getProfession());
        departmentTv.setText(doctorInfo.getDepartment());
        // The request is tied to the Context passed to the constructor, so Glide manages the load
        // against that context.
        Glide.with(mContext)
                .load(doctorInfo.getDoctorPic())
                .apply(new RequestOptions().placeholder(R.mipmap.doctor_default))
                .into(icon);
        // Only a cancel button exists, and it just dismisses without any callback.
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
