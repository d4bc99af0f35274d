/*
 * Collects a doctor's verification details (name, gender, birthday, city, addresses, title,
 * hospital) plus either three certificate photos or two name-tag photos, and submits them through
 * UserDao. Each photo goes from the album or camera into lastFileName, is compressed, shown in its
 * slot with a progress bar and uploaded on a background thread. The upload result comes back
 * through handler, which stores the server URL in the slot's field only if the slot still carries
 * that same UploadModel as its tag. checkCommitState reruns after changes to the required fields
 * and photo slots, and enables the submit button only when everything required for the current
 * type is present. When an AuditResultEntity arrives in the intent, initView refills the form from
 * it.
 */
package com.norrofen.dachuan.view.activity.mine;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.doctor.AuditResultEntity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.ImageUtils;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XBitmap;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.batch.UploadModel;
import com.norrofen.library.util.img.XImageUtil;
import com.norrofen.library.util.log.XLogger;
import com.norrofen.library.widget.DelayHandler;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.norrofen.library.widget.gallery.PicModel;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * <p>
 * 认证界面
 * </p>
 **/
public class AttestationActivity extends MXBaseActivity {
    private Button backBtn, commitBtn;
    private EditText userName, detailAddress, hospitalName, hospitalAddress;
    private LinearLayout genderManLayout, genderWoManLayout, certificateLayout, nameTagLayout;
    private ImageView genderManIcon, genderWoManIcon;
    private RelativeLayout cerPicOneLayout, cerPicTwoLayout, cerPicThreeLayout, nameTagOneLayout, nameTagTwoLayout;
    /**
     * These layouts hold each slot's thumbnail item and carry the slot's current UploadModel as
     * their tag.
     */
    private LinearLayout cerPicOneIconShowLayout, cerPicTwoIconShowLayout, cerPicThreeIconShowLayout, nameTagOneIconShowLayout,
            nameTagTwoIconShowLayout;
    private TextView genderManTv, genderWoManTv, birthDayTv, cityTv, titleTagTv, typeTv, queryDemo;

    /**
     * 1 means certificate proof with three photos (cerOne to cerThree) and 0 means hospital name
     * tag with two (nameTagOne, nameTagTwo). It decides which slots checkCommitState requires and
     * which URLs getPicturePath joins.
     */
    private int attestationType = 1; //类型
    private UserDao userDao;
    /**
     * Sent as-is with the submission. It also decides where a successful submit goes: 0 just
     * finishes, and any other value opens the attestation state screen first. initElements reads
     * it from the intent with default 1, and initView forces it to 0.
     */
    private int isModify = 0;
    private Model model;
    /**
     * Entity passed in as "modify_bean"; when present, the form is prefilled from it.
     */
    private AuditResultEntity modifyEntity = null;
    private CityPickerView mPicker;
    /**
     * Path of the last picked or captured picture. compressPicture hands it to ImageUtils, and the
     * upload then reads the same path from the UploadModel.
     */
    private String lastFileName = "";
    /**
     * Server URLs of uploaded photos, one per slot. An empty string marks an empty slot, which
     * checkCommitState, the gallery list and getPicturePath all test with XString.isEmpty.
     */
    private String cerOne = "", cerTwo = "", cerThree = "", nameTagOne = "", nameTagTwo = "";
    private TimePickerView dateView;
    /**
     * When false, both gender taps are ignored.
     */
    private boolean canModifyGender = true;
    /**
     * 0 selects the man option and 1 the woman option in setGender. It is sent to the server as
     * its decimal string.
     */
    private int gender = 0;
    /**
     * Province, city and district names the city picker opens on. Each confirmed selection
     * overwrites the levels the picker returns, so the next opening starts from the last choice.
     * birthDay holds the yyyy-MM-dd form that is submitted, kept apart from the label text.
     */
    private String sheng = "上海市", shi = "上海市", qu = "青浦区", birthDay = "";
    /**
     * Replaced on each upload, so it refers only to the most recently started one.
     */
    private UploadUtil uploadUtil;
    /**
     * Set by the slot tap before the source sheet opens, and read again when compression finishes,
     * so a new picture goes to the slot tapped most recently.
     */
    private int photoType; //上传图片类型 1.2.3证件照 4.5胸牌

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_attestation_layout);
    }

    @Override
    protected void initElements() {
        // Both extras are read before any view lookup; a missing "is_modify" gives 1.
        modifyEntity = (AuditResultEntity) getIntent().getSerializableExtra("modify_bean");
        isModify = getIntent().getIntExtra("is_modify", 1);
        backBtn = (Button) findViewById(R.id.back_btn);
        commitBtn = (Button) findViewById(R.id.attestation_btn);
        userName = (EditText) findViewById(R.id.real_name_edit);
        genderManLayout = (LinearLayout) findViewById(R.id.gender_man_layout);
        genderWoManLayout = (LinearLayout) findViewById(R.id.gender_woman_layout);
        genderManIcon = (ImageView) findViewById(R.id.gender_man_icon);
        genderWoManIcon = (ImageView) findViewById(R.id.gender_woman_icon);
        genderManTv = (TextView) findViewById(R.id.gender_man_text);
        genderWoManTv = (TextView) findViewById(R.id.gender_woman_text);
        // Called right after the four gender views are found, so the default gender 0 is drawn at
        // startup.
        setGender();
        detailAddress = (EditText) findViewById(R.id.detail_address_edit);
        hospitalName = (EditText) findViewById(R.id.hospital_name_edit);
        hospitalAddress = (EditText) findViewById(R.id.hospital_address_edit);
        birthDayTv = (TextView) findViewById(R.id.choice_birthday_tv);
        cityTv = (TextView) findViewById(R.id.choice_city_tv);
        titleTagTv = (TextView) findViewById(R.id.choice_doctor_title_tv);
        typeTv = (TextView) findViewById(R.id.attestation_type_tv);
        certificateLayout = (LinearLayout) findViewById(R.id.certificate_type);
        nameTagLayout = (LinearLayout) findViewById(R.id.name_tag_type);
        cerPicOneLayout = (RelativeLayout) findViewById(R.id.certificate_one);
        cerPicTwoLayout = (RelativeLayout) findViewById(R.id.certificate_two);
        cerPicThreeLayout = (RelativeLayout) findViewById(R.id.certificate_three);
        nameTagOneLayout = (RelativeLayout) findViewById(R.id.name_tag_one_layout);
        nameTagTwoLayout = (RelativeLayout) findViewById(R.id.name_tag_two_layout);
        cerPicOneIconShowLayout = (LinearLayout) findViewById(R.id.cer_one_photo_layout);
        cerPicTwoIconShowLayout = (LinearLayout) findViewById(R.id.cer_two_photo_layout);
        cerPicThreeIconShowLayout = (LinearLayout) findViewById(R.id.cer_three_photo_layout);
        nameTagOneIconShowLayout = (LinearLayout) findViewById(R.id.name_one_photo_layout);
        nameTagTwoIconShowLayout = (LinearLayout) findViewById(R.id.name_two_photo_layout);
        queryDemo = (TextView) findViewById(R.id.query_demo);
    }

    @Override
    protected void initObject() {
        userDao = new UserDao(this, this);
        //地址联动
        mPicker = new CityPickerView();
        // The picker is initialised once with the activity; showPickerView only sets a fresh
        // config and listener on it for each opening.
        mPicker.init(this);
    }

    @Override
    protected void initInterFace() {
        // Without a "modify_bean" extra the form stays blank, and attestationType keeps its
        // default of 1, the certificate type.
        if (modifyEntity != null) {
            initView();
        }
    }

    @Override
    protected void initData() {
        initDateView();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttestationActivity.this.finish();
            }
        });
        // The button is enabled only while checkCommitState finds the form complete, so a tap here
        // means all required values were present at the last check.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitAuditInfo();
            }
        });
        genderManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the already selected option changes nothing; only a real switch redraws
                // through setGender. Gender is not among the values checkCommitState tests.
                if (canModifyGender) {
                    if (gender != 0) {
                        gender = 0;
                        setGender();
                    }
                }
            }
        });
        genderWoManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canModifyGender) {
                    if (gender != 1) {
                        gender = 1;
                        setGender();
                    }
                }
            }
        });
        // Only the name, hospital name and hospital address fields re-check the button after
        // edits. Detail address has no watcher and is not required.
        userName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkCommitState();
            }
        });
        hospitalName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkCommitState();
            }
        });
        hospitalAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                checkCommitState();
            }
        });
        birthDayTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dateView must already have been built by initDateView before the first tap.
                dateView.show();
            }
        });
        //所在城市
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        //职称
        titleTagTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new sheet is built on every tap. The option order 0 to 3 must match the switch
                // below, which writes the chosen title into titleTagTv; that text is what gets
                // submitted as the profession.
                final SheetPopWindow titlePopWindow = new SheetPopWindow(AttestationActivity.this);
                OptionButton yishi = new OptionButton(AttestationActivity.this);
                yishi.initView("医师");
                OptionButton zhuzhi = new OptionButton(AttestationActivity.this);
                zhuzhi.initView("主治医师");
                OptionButton fuzhiren = new OptionButton(AttestationActivity.this);
                fuzhiren.initView("副主任医师");
                OptionButton zhuren = new OptionButton(AttestationActivity.this);
                zhuren.initView("主任医师");
                titlePopWindow.addChildren(yishi);
                titlePopWindow.addChildren(zhuzhi);
                titlePopWindow.addChildren(fuzhiren);
                titlePopWindow.addChildren(zhuren);
                titlePopWindow.setOnSheetClickListener(new SheetOnClickListener() {
                    @Override
                    public void onClick(View v, int index) {
                        switch (index) {
                            case 0:
                                titleTagTv.setText("医师");
                                break;
                            case 1:
                                titleTagTv.setText("主治医师");
                                break;
                            case 2:
                                titleTagTv.setText("副主任医师");
                                break;
                            case 3:
                                titleTagTv.setText("主任医师");
                                break;
                        }
                        checkCommitState();
                        titlePopWindow.closeSheet();
                    }
                });
                titlePopWindow.showSheet();
            }
        });
        //鉴定方式
        typeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching type only swaps which photo group is visible, fading it in over 200
                // ms. URLs already held by the other group's fields are kept, so switching back
                // restores them, while getPicturePath still sends only the current group.
                final SheetPopWindow typePopWindow = new SheetPopWindow(AttestationActivity.this);
                OptionButton hospital = new OptionButton(AttestationActivity.this);
                hospital.initView("医院胸牌");
                OptionButton doctorTitle = new OptionButton(AttestationActivity.this);
                doctorTitle.initView("执业医师资格证书");
                typePopWindow.addChildren(hospital);
                typePopWindow.addChildren(doctorTitle);
                typePopWindow.setOnSheetClickListener(new SheetOnClickListener() {
                    @Override
                    public void onClick(View v, int index) {
                        if (index == 0) {
                            attestationType = 0;
                            typeTv.setText("医院胸牌");
                            certificateLayout.setVisibility(View.GONE);
                            nameTagLayout.setVisibility(View.VISIBLE);
                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(200);
                            nameTagLayout.startAnimation(animation);
                            checkCommitState();
                        } else if (index == 1) {
                            attestationType = 1;
                            // The field shows the shorter label "医师资格证书", the same one initView
                            // uses, rather than the option text.
                            typeTv.setText("医师资格证书");
                            nameTagLayout.setVisibility(View.GONE);
                            certificateLayout.setVisibility(View.VISIBLE);
                            Animation animation = new AlphaAnimation(0.0f, 1.0f);
                            animation.setDuration(200);
                            certificateLayout.startAnimation(animation);
                            checkCommitState();
                        }
                        typePopWindow.closeSheet();
                    }
                });
                typePopWindow.showSheet();
            }
        });
        //证件照
        cerPicOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Slots 1 to 3 are the certificate photos and 4 to 5 the name-tag photos. The
                // number is stored before the sheet opens because the pick and compression
                // callbacks read it later.
                photoType = 1;
                showPopupWindow();
            }
        });
        cerPicTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 2;
                showPopupWindow();
            }
        });
        cerPicThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 3;
                showPopupWindow();
            }
        });
        //胸牌
        nameTagOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 4;
                showPopupWindow();
            }
        });
        nameTagTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 5;
                showPopupWindow();
            }
        });
        //检查样图
        queryDemo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AttestationActivity.this, AssestationDemoActivity.class));
            }
        });
    }

    /**
     * 设置性别
     */
    private void setGender() {
        // 0 highlights the man icon and text and greys the woman ones; any other value does the
        // reverse.
        if (gender == 0) {
            genderManIcon.setImageResource(R.mipmap.check_select);
            genderWoManIcon.setImageResource(R.mipmap.check_normal);
            genderManTv.setTextColor(ContextCompat.getColor(AttestationActivity.this, R.color.m_content_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(AttestationActivity.this, R.color.m_description_text_color));
        } else {
            genderManIcon.setImageResource(R.mipmap.check_normal);
            genderWoManIcon.setImageResource(R.mipmap.check_select);
            genderManTv.setTextColor(ContextCompat.getColor(AttestationActivity.this, R.color.m_description_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(AttestationActivity.this, R.color.m_content_text_color));
        }
    }

    /**
     * 初始化出生日期控件
     */
    private void initDateView() {
        // The picker opens at today and allows dates from startDate up to the current moment.
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        // Calendar months are zero-based, so this lower bound is 1 February 1900.
        startDate.set(1900, 1, 1);
        dateView = new TimePickerBuilder(AttestationActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The same date is kept twice: birthDay as yyyy-MM-dd for submission and the label
                // as yyyy年MM月dd日. For example, 12 May 1990 becomes "1990-05-12" and "1990年05月12日".
                birthDay = new SimpleDateFormat("yyyy-MM-dd").format(date);
                birthDayTv.setText(new SimpleDateFormat("yyyy年MM月dd日").format(date));
            }
        }).setDate(selectedDate).setRangDate(startDate, endDate)
                .setLayoutRes(R.layout.pickerview_custom_time, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        // The custom layout supplies its own buttons. Finish calls returnData,
                        // which delivers the wheel's date to onTimeSelect above, and then
                        // dismisses. Cancel only dismisses, leaving birthDay unchanged.
                        final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                        final TextView ivCancel = (TextView) v.findViewById(R.id.tv_cancel);
                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateView.returnData();
                                dateView.dismiss();
                            }
                        });
                        ivCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dateView.dismiss();
                            }
                        });
                    }
                })
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.2f)
                .setTextXOffset(0, 0, 0, 40, 0, -40)
                .isCenterLabel(false)
                .setDividerColor(ContextCompat.getColor(AttestationActivity.this, R.color.split_line_color)).isDialog(true)
                .build();

        // With isDialog(true) the picker lives in a Dialog. Its container is stretched to full
        // width at the bottom and its window slides in from the bottom. Both the dialog and its
        // window are null-checked before use.
        Dialog mDialog = dateView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            dateView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
    }

    /**
     * 地区弹框
     */
    private void showPickerView() {// 弹出选择器（省市区三级联动）
        // A fresh config is built on each opening from sheng, shi and qu, so the wheels start at
        // the last selection or at the Shanghai default.
        CityConfig cityConfig = new CityConfig.Builder()
                .title("选择城市")
                .titleTextSize(18)
                .titleTextColor("#333333")
                .titleBackgroundColor("#ffffff")
                .confirTextColor("#003659")
                .confirmText("确定")
                .confirmTextSize(16)
                .cancelTextColor("#333333")
                .cancelText("取消")
                .cancelTextSize(16)
                .province(sheng)
                .city(shi)
                .district(qu)
                .provinceCyclic(false)
                .cityCyclic(false)
                .districtCyclic(false)
                .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)
                .showBackground(true)
                .setShowGAT(true)
                .build();
        mPicker.setConfig(cityConfig);
        //监听选择点击事件及返回结果
        mPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // Each level is overwritten only when the picker returns it; a null level keeps
                // its previous name.
                if (null != province) {
                    sheng = province.getName();
                }
                if (null != city) {
                    shi = city.getName();
                }
                if (null != district) {
                    qu = district.getName();
                }
                // For the four municipalities the province and city names repeat, so the label
                // shows city and district, e.g. "上海市 青浦区"; elsewhere it shows province and city.
                // This label text is what commitAuditInfo sends as the city.
                if (sheng.equals("北京市") || sheng.equals("上海市") || sheng.equals("天津市") || sheng.equals("重庆市")) {
                    cityTv.setText(shi + " " + qu);
                } else {
                    cityTv.setText(sheng + " " + shi);
                }
            }

            @Override
            public void onCancel() {
            }
        });
        //显示
        mPicker.showCityPicker();
    }

    /**
     * 图片压缩
     */
    private void compressPicture() {
        ImageUtils imageUtils = new ImageUtils() {
            @Override
            public void compressSuccess(Boolean issuccess) {
                super.compressSuccess(issuccess);
                closeLoading();
                if (issuccess) {
                    // The new model starts out as a local picture that is uploading, so
                    // showPageImage draws the local thumbnail with the progress bar before the
                    // upload begins.
                    UploadModel uploadModel = new UploadModel();
                    uploadModel.setLocalFilePath(lastFileName);
                    uploadModel.setIsSuccess(false);
                    uploadModel.setIsload(false);
                    uploadModel.setIsUploading(true);
                    uploadModel.setIs_Http(0);
                    switch (photoType) {
                        case 1:
                            showPageImage(photoType, cerPicOneIconShowLayout, uploadModel);
                            break;
                        case 2:
                            showPageImage(photoType, cerPicTwoIconShowLayout, uploadModel);
                            break;
                        case 3:
                            showPageImage(photoType, cerPicThreeIconShowLayout, uploadModel);
                            break;
                        case 4:
                            showPageImage(photoType, nameTagOneIconShowLayout, uploadModel);
                            break;
                        case 5:
                            showPageImage(photoType, nameTagTwoIconShowLayout, uploadModel);
                            break;
                    }
                    // The slot's URL field is set only later, when handler receives the upload
                    // result for this model.
                    uploadPicToService(photoType, uploadModel);
                } else {
                    showToast("图片处理失败，请重新拍摄");
                }
            }
        };
        // The result arrives in compressSuccess above; on failure the user is asked to take the
        // picture again and nothing is uploaded.
        imageUtils.handleImage(lastFileName);
    }

    /**
     * 上传图片相册弹框
     */
    private void showPopupWindow() {
        final SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(this);
        photo.initView("相册");
        OptionButton camera = new OptionButton(this);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                // Index 0 opens the album and index 1 the camera; both end in compressPicture.
                switch (index) {
                    case 0:
                        albumImage();
                        break;
                    case 1:
                        albumCamera();
                        break;
                }
            }
        });
        popWindow.showSheet();
    }

    /**
     * 打开照相机
     */
    private void albumCamera() {
        // The camera result is a file path. It replaces lastFileName and follows the same
        // compression and upload path as an album pick, while cancelling does nothing.
        Album.camera(AttestationActivity.this)
                .image()
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        lastFileName = result;
                        compressPicture();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * 打开图库
     */
    private void albumImage() {
        // multipleChoice with selectCount(1) lets at most one picture be chosen, and only the
        // first result's path is used. The in-grid camera is off because the camera is a separate
        // option.
        Album.image(AttestationActivity.this)
                .multipleChoice() // 多选
                .widget(
                        Widget.newDarkBuilder(AttestationActivity.this)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(AttestationActivity.this, R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(AttestationActivity.this, R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(AttestationActivity.this, R.color.album_ColorPrimary))
                                .build()
                )
                .requestCode(1100)
                .camera(false)
                .columnCount(2)
                .selectCount(1)
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        lastFileName = result.get(0).getPath();
                        compressPicture();
                    }
                })
                .onCancel(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {

                    }
                })
                .start();
    }

    /**
     * 格式化生日
     *
     * @param birth
     */
    private void parseBirtday(String birth) {
        // Birthdays longer than 10 characters are cut to the first 10, e.g. "1990-05-12 00:00:00"
        // becomes "1990-05-12". The two dashes then become 年 and 月 and 日 is appended, giving
        // "1990年05月12日".
        if (birth.length() > 10) {
            birth = birth.substring(0, 10);
        }
        birthDay = birth;
        birth = birth.replaceFirst("-", "年").replaceFirst("-", "月");
        birthDayTv.setText(birth + "日");
    }

    /**
     * 加载数据
     */
    private void initView() {
        // Prefilling sets isModify to 0, so a successful submit of an edited record finishes
        // without opening the state screen, whatever the intent passed.
        isModify = 0;
        userName.setText(modifyEntity.getDoctorName());
        // The hospital name field is filled from the entity's department value.
        hospitalName.setText(modifyEntity.getDepartment());
        gender = modifyEntity.getSex();
        setGender();
        parseBirtday(modifyEntity.getBirthday());
        cityTv.setText(modifyEntity.getProvince() + " " + modifyEntity.getCity());
        // Only province and city are taken for the picker start; qu keeps its previous value.
        sheng = modifyEntity.getProvince();
        shi = modifyEntity.getCity();
        detailAddress.setText(modifyEntity.getAddress());
        hospitalAddress.setText(modifyEntity.getMedicalAdress());
        titleTagTv.setText(modifyEntity.getProfession());
        // Only a nonzero audit method restores the certificate type and its images. The images are
        // used only when the comma-separated string has at least three parts: "a,b,c" fills slots
        // 1, 2 and 3, while "a,b" fills none. With method 0, the type and visible group are left
        // as they were.
        if (modifyEntity.getAuditMethod() != 0) {
            typeTv.setText("医师资格证书");
            attestationType = 1;
            //设置证件照
            if (!XString.isEmpty(modifyEntity.getImages())) {
                String[] images = modifyEntity.getImages().split(",");
                if (images.length >= 3) {
                    cerOne = images[0];
                    cerTwo = images[1];
                    cerThree = images[2];
                    // setPicture draws these as server pictures, so no upload starts; the fields
                    // above already hold the URLs, which lets checkCommitState count the slots as
                    // filled.
                    setPicture(1, cerPicOneIconShowLayout, images[0]);
                    setPicture(2, cerPicTwoIconShowLayout, images[1]);
                    setPicture(3, cerPicThreeIconShowLayout, images[2]);
                }
            }
            nameTagLayout.setVisibility(View.GONE);
            certificateLayout.setVisibility(View.VISIBLE);
            Animation animation = new AlphaAnimation(0.0f, 1.0f);
            animation.setDuration(200);
            certificateLayout.startAnimation(animation);
        }
        checkCommitState();
    }

    /**
     * 传递过来的图片
     */
    private void setPicture(int uploadType, LinearLayout contentLayout, String url) {
        // Wraps a server URL in a model flagged as remote (Is_Http 1) and not uploading, so
        // showPageImage loads it with Glide and shows only the delete button.
        UploadModel uploadModel = new UploadModel();
        uploadModel.setFileUrl(url);
        uploadModel.setUploadFileName("");
        uploadModel.setIsSuccess(false);
        uploadModel.setIsload(false);
        uploadModel.setIsUploading(false);
        uploadModel.setIs_Http(1);
        showPageImage(uploadType, contentLayout, uploadModel);
    }

    /**
     * 提交认证资料
     */
    private void commitAuditInfo() {
        // doThread gathers every value from the views and fields and stores the server reply in
        // model. onSuccess then checks transport success first and the business success flag
        // second, showing the matching message.
        showLoading();
        new XTaskHelper() {

            @Override
            public void doThread() {
                super.doThread();
                // The phone number comes from UserData, not the form. Gender, attestation type and
                // isModify are sent as strings, and getPicturePath supplies the comma-joined URLs.
                model = userDao.commitAuditInfo(userName.getText().toString(), gender + "", birthDay, cityTv.getText().toString(),
                        detailAddress.getText().toString(), titleTagTv.getText().toString(), hospitalName.getText().toString(),
                        hospitalAddress.getText().toString(), UserData.getInstance(AttestationActivity.this).getUserPhone(), 
                        attestationType + "", getPicturePath(), isModify + "");
            }

            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        showSuccess("信息提交成功");
                        // After the success message, a DelayHandler with 1200 finishes the screen,
                        // first opening the state screen when isModify is not 0.
                        new DelayHandler(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                if (isModify == 0) {
                                    AttestationActivity.this.finish();
                                } else {
                                    startActivity(new Intent(AttestationActivity.this, com.norrofen.dachuan.view.activity.mine.AttestationStateActivity.class));
                                    AttestationActivity.this.finish();
                                }
                            }
                        };
                    } else {
                        showError(model.getMsg());
                    }
                } else {
                    showError(model.getHttpMsg());
                }
            }
        };
    }

    /**
     * 返回图片地址
     * @return url
     */
    private String getPicturePath() {
        // Only the current type's URLs are joined, with empty slots kept as empty parts:
        // certificate URLs "a", "" and "c" give "a,,c", and name tags "x" and "y" give "x,y". Any
        // other type value gives "".
        String path = "";
        if (attestationType == 1) {
            path = cerOne + "," + cerTwo + "," + cerThree;
        }
        if (attestationType == 0) {
            path = nameTagOne + "," + nameTagTwo;
        }
        return path;
    }

    /**
     * 检测提交按钮的激活状态
     */
    private void checkCommitState() {
        // Six values must be non-empty: name, hospital name, hospital address, birthday label,
        // city label and title label. Then type 0 needs both name-tag URLs and type 1 all three
        // certificate URLs; for example, everything filled except cerThree disables the button.
        if (!XString.isEmpty(userName.getText().toString()) && !XString.isEmpty(hospitalName.getText().toString()) &&
                !XString.isEmpty(hospitalAddress.getText().toString()) && !XString.isEmpty(birthDayTv.getText().toString()) &&
                !XString.isEmpty(cityTv.getText().toString()) && !XString.isEmpty(titleTagTv.getText().toString())) {
            if (attestationType == 0) {
                if (!XString.isEmpty(nameTagOne) && !XString.isEmpty(nameTagTwo)) {
                    setCommitBtnState(true);
                } else {
                    setCommitBtnState(false);
                }
            }
            if (attestationType == 1) {
                if (!XString.isEmpty(cerOne) && !XString.isEmpty(cerTwo) && !XString.isEmpty(cerThree)) {
                    setCommitBtnState(true);
                } else {
                    setCommitBtnState(false);
                }
            }
        } else {
            setCommitBtnState(false);
        }
    }

    /**
     * 设置提交按钮状态
     * @param state
     */
    private void setCommitBtnState(boolean state) {
        // The background and the enabled state always change together, so the button's look
        // matches whether taps work.
        if (state) {
            commitBtn.setBackgroundResource(R.drawable.audit_select_corner);
            commitBtn.setEnabled(true);
        } else {
            commitBtn.setBackgroundResource(R.drawable.audit_normal_corner);
            commitBtn.setEnabled(false);
        }
    }

    /**
     * Redraws one photo slot from the model: old children are removed, a new item is inflated with
     * delete, preview and retry controls, and the model becomes the layout's tag. handler compares
     * against that tag before applying an upload result, and removeDelete clears it.
     */
    protected void showPageImage(final int uploadType, final LinearLayout contentLayout, final UploadModel ent) {

        // Clearing first keeps at most one item in the slot when it is redrawn after an upload or
        // a new pick.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }

        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.z_control_pic_item_layout, null);
        ImageView delImageView = (ImageView) view.findViewById(R.id.del_photo_view);
        ImageView img = (ImageView) view.findViewById(R.id.show_photo_view);
        final ImageView attenImageView = (ImageView) view.findViewById(R.id.publish_repair_gallery_item_attention);
        final ProgressBar loadBar = (ProgressBar) view.findViewById(R.id.publish_repair_gallery_item_loadingbar);
        img.setBackgroundColor(ContextCompat.getColor(AttestationActivity.this, R.color.m_transparent));

        delImageView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Deletion asks for confirmation first; only OK clears the slot.
                XConfirm confirm = new XConfirm(AttestationActivity.this, "提示", "确定要删除吗？") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        // Server and local pictures both only clear their slot. The file at the
                        // path the album or camera returned is left on the device.
                        removeDelete(uploadType, contentLayout, ent);
                    }
                };
                confirm.showDialog();

            }
        });

        img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The gallery list holds only the non-empty slots of the current type, in slot
                // order, and current is the position of the tapped slot in it. With all three
                // certificate slots filled, slots 1, 2 and 3 open at 0, 1 and 2. With exactly two,
                // slot 1 opens at 0, slot 3 at 1, and slot 2 at 1 unless slot 1 is empty, then at
                // 0. With one, it opens at 0. For name tags
                // an index is chosen only when both are filled.
                List<PicModel> list = new ArrayList<>();
                int current = 0;
                if (attestationType == 0) {
                    if (!XString.isEmpty(nameTagOne)) {
                        PicModel picOne = new PicModel();
                        picOne.setUrl(nameTagOne);
                        list.add(picOne);
                    }
                    if (!XString.isEmpty(nameTagTwo)) {
                        PicModel picOne = new PicModel();
                        picOne.setUrl(nameTagTwo);
                        list.add(picOne);
                    }
                    if (list.size() == 2) {
                        if (uploadType == 4) {
                            current = 0;
                        }
                        if (uploadType == 5) {
                            current = 1;
                        }
                    }
                }
                if (attestationType == 1) {
                    if (!XString.isEmpty(cerOne)) {
                        PicModel picOne = new PicModel();
                        picOne.setUrl(cerOne);
                        list.add(picOne);
                    }
                    if (!XString.isEmpty(cerTwo)) {
                        PicModel picOne = new PicModel();
                        picOne.setUrl(cerTwo);
                        list.add(picOne);
                    }
                    if (!XString.isEmpty(cerThree)) {
                        PicModel picOne = new PicModel();
                        picOne.setUrl(cerThree);
                        list.add(picOne);
                    }
                    if (list.size() == 2) {
                        if (uploadType == 1) {
                            current = 0;
                        }
                        if (uploadType == 2) {
                            current = XString.isEmpty(cerOne) ? 0 : 1;
                        }
                        if (uploadType == 3) {
                            current = 1;
                        }
                    }
                    if (list.size() == 3) {
                        if (uploadType == 1) {
                            current = 0;
                        }
                        if (uploadType == 2) {
                            current = 1;
                        }
                        if (uploadType == 3) {
                            current = 2;
                        }
                    }
                }

                // The gallery receives the list and start index as the "gallery" and "curindex"
                // extras, with the ArrayList passed as Serializable.
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("curindex", current);
                intent.putExtra("gallery", (Serializable) list);
                startActivity(intent);
            }
        });

        // Is_Http 1 marks a server picture, which is loaded by URL and shows only the delete
        // button. Otherwise the local file is decoded into a square thumbnail, and the upload
        // flags pick one of three states.
        if (ent.getIs_Http() == 1) {
            Glide.with(this).load(ent.getFileUrl()).into(img);
            loadBar.setVisibility(View.GONE);
            attenImageView.setVisibility(View.GONE);
            delImageView.setVisibility(View.VISIBLE);
        } else {
            // size is 80 dp in pixels; the file is first decoded within bounds of twice that size,
            // then cut to a size-by-size square.
            int size = XSize.dp2Px(AttestationActivity.this, 80);
            Bitmap bitmap = XImageUtil.getCutBitmap(XBitmap.compressBitmap2(ent.getLocalFilePath(), size * 2, size * 2, 1024, 50),
                    size,
                    size);
            img.setImageBitmap(bitmap);
            // While uploading, the progress bar is shown. A finished success shows the plain
            // thumbnail. A finished failure shows the attention icon, and tapping it shows the bar
            // and calls retryUpload with the same model.
            if (ent.getIsUploading()) {
                loadBar.setVisibility(View.VISIBLE);
                delImageView.setVisibility(View.VISIBLE);
                attenImageView.setVisibility(View.GONE);
            } else {
                if (ent.getIsSuccess()) {
                    loadBar.setVisibility(View.GONE);
                    attenImageView.setVisibility(View.GONE);
                    delImageView.setVisibility(View.VISIBLE);
                } else {
                    delImageView.setVisibility(View.VISIBLE);
                    loadBar.setVisibility(View.GONE);
                    attenImageView.setVisibility(View.VISIBLE);
                    attenImageView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            loadBar.setVisibility(View.VISIBLE);
                            retryUpload(uploadType, ent);
                        }
                    });
                }
            }
        }
        contentLayout.addView(view);
        // The tag ties the slot to this exact model object. checkCommitState runs next because the
        // slot's URL field may have just changed.
        contentLayout.setTag(ent);
        contentLayout.setVisibility(View.VISIBLE);
        checkCommitState();
    }

    private void removeDelete(int type, LinearLayout contentLayout, UploadModel ent) {
        // Each slot number clears only its own field, and only for the type that is currently
        // selected.
        if (attestationType == 1) {
            if (type == 1) {
                cerOne = "";
            }
            if (type == 2) {
                cerTwo = "";
            }
            if (type == 3) {
                cerThree = "";
            }
        }
        if (attestationType == 0) {
            if (type == 4) {
                nameTagOne = "";
            }
            if (type == 5) {
                nameTagTwo = "";
            }
        }
        contentLayout.removeAllViews();
        // Clearing the tag makes any upload result still pending for this model fail handler's
        // identity check, so a deleted picture does not reappear.
        contentLayout.setTag(null);
        contentLayout.setVisibility(View.GONE);
        checkCommitState();
    }

    private void uploadPicToService(final int type, final UploadModel uploadModel) {

        // The upload runs on a new plain thread. Success stores the returned URL in the model, and
        // both outcomes clear the uploading flag and send message what 0 with the model and slot
        // number to handler.
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {

                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        uploadModel.setFileUrl(data);
                        uploadModel.setIsUploading(false);
                        uploadModel.setIsSuccess(true);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = uploadModel;
                        message.arg1 = type;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onFail(String msg) {
                        super.onFail(msg);
                        uploadModel.setIsUploading(false);
                        uploadModel.setIsSuccess(false);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = uploadModel;
                        message.arg1 = type;
                        handler.sendMessage(message);
                    }

                };
                // Uploads the model's local file under the current user's uid to the image upload
                // address.
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(AttestationActivity.this).getUid(),
                        uploadModel.getLocalFilePath(),
                        1);// 上传服务器

            }
        }.start();
    }

    /**
     * handler is created along with the activity on the main thread, so its messages are handled
     * there, where views and slot fields are changed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // A result is applied only if the slot's tag is still this same model; after a delete
            // or a newer pick the tag differs and the stale result is ignored. Once accepted, the
            // field takes the model's file URL and the slot is redrawn in its new state.
            if (msg.what == 0) {
                UploadModel uploadModel = (UploadModel) msg.obj;
                switch (msg.arg1) {
                    case 1://证件照1
                        if (cerPicOneIconShowLayout.getTag() != uploadModel) break;
                        cerOne = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, cerPicOneIconShowLayout, uploadModel);
                        break;
                    case 2://证件照2
                        if (cerPicTwoIconShowLayout.getTag() != uploadModel) break;
                        cerTwo = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, cerPicTwoIconShowLayout, uploadModel);
                        break;
                    case 3://证件照3
                        if (cerPicThreeIconShowLayout.getTag() != uploadModel) break;
                        cerThree = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, cerPicThreeIconShowLayout, uploadModel);
                        break;
                    case 4://胸牌1
                        if (nameTagOneIconShowLayout.getTag() != uploadModel) break;
                        nameTagOne = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, nameTagOneIconShowLayout, uploadModel);
                        break;
                    case 5://胸牌2
                        if (nameTagTwoIconShowLayout.getTag() != uploadModel) break;
                        nameTagTwo = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, nameTagTwoIconShowLayout, uploadModel);
                        break;
                }
                // Logs the slot number with its URL, then the joined path that a submit would send
                // now.
                XLogger.i("uploadPicToService", msg.arg1 + "==" + uploadModel.getFileUrl());
                XLogger.i("uploadPicToService", getPicturePath());

            }
        }
    };

    /**
     * Retries only a model that has not succeeded and is not flagged as loading. It is marked
     * uploading again and resent with the same slot number, so handler's tag check still matches.
     */
    protected void retryUpload(int uploadType, UploadModel model) {
        if (!model.getIsSuccess() && !model.getIsload()) {
            model.setIsUploading(true);
            uploadPicToService(uploadType, model);
        }
    }
}
