/*
 * Collects a patient's details, symptoms, pictures and consultation charge for a prescription
 * order before the medicine screen is opened. The order is read from UserData in initExtractInfo
 * and again in every onResume, filled from the form, and written back as JSON by saveInfo in every
 * onPause. That stored copy, in the slot chosen by the "jianyi" extra, is the state this screen
 * shares with the rest of the flow. A patient can be found by a phone search with dropdowns,
 * picked on ChoicePatientActivity, or registered when Next is pressed without a patient id.
 * Pictures are compressed, uploaded on worker threads and reported back through a Handler to the
 * upload grid.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.ClinicSetEntity;
import com.norrofen.dachuan.entity.PolicyEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.dachuan.view.adapter.SelectNameAdapter;
import com.norrofen.dachuan.view.adapter.SelectPhoneAdapter;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.ImageUtils;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.norrofen.library.widget.gallery.PicModel;
import com.norrofen.library.widget.upload.GridHelper;
import com.norrofen.library.widget.upload.GridModel;
import com.norrofen.library.widget.upload.GridUploadItemClickListener;
import com.norrofen.library.widget.upload.XNoScrollBarGridView;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.ImageCameraWrapper;
import com.yanzhenjie.album.api.ImageMultipleWrapper;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述
 * 医生开方，也就是医生给患者的病情进行诊断，然后开方
 *
 */
public class DiagnosisExtractActivity extends MXBaseActivity {
    private static final String TAG = "DiagnosisExtractActivit";
    /**
     * 请求码：选择患者、药材搭配
     */
    public static final int REQUEST_PATIENT_CODE=500;
    /**
     * Used both when Next opens MedicineSuggestActivityBack directly and after registerPatient
     * succeeds; a result code of 200 for this request closes this screen as well.
     */
    public static final int REQUEST_MEDICINE_SUGGEST_CODE=600;
    /**
     *前进 返回按钮
     */
    private Button backBtn,nextBtn;
    /**
     * 标题
     */
    private TextView titleTv;
    /**
     * 病情已输入字数
     */
    private TextView surplusTv;
    /**
     * 患者基本信息的
     * 手机号码
     */
    private EditText phoneEdit;
    /**
     * 用于显示 手机号码搜索下拉提示的anchor
     */
    private View phoneBottomView,nameBottomView;
    /**
     * 同上名字
     */
    private EditText nameEdit;
    /**
     * 同上年龄
     */
    private EditText ageEdit;
    /**
     * 症状,多行
     */
    private ScrollEditText symptomEdit;
    /**
     * 处理名字下拉的图标
     */
    private ImageView selectIcon;
    /**
     * 选择患者布局
     */
    private RelativeLayout choicePatientLayout;
    /**
     * 选择患者布局上下的分割线条
     */
    private View choicePatientLine;
    /**
     * 同姓名查询布局
     */
    private LinearLayout selectNameLayout;

    /**
     * 性别选择
     */
    private ImageView genderManIcon,genderWoManIcon;
    /**
     * Paired with the icons above; setGender gives the selected option the content colour and the
     * other the description colour.
     */
    private TextView genderManTv,genderWoManTv;
    /**
     * Tapping either layout changes gender only while canModifyGender is true.
     */
    private LinearLayout genderManLayout,genderWoManLayout;

    /**
     * 收费布局
     * 包含，设置默认的按钮，以及收费
     */
    private View zhengFeiLine;
    /**
     * Hidden together with zhengFeiLine for jianyi orders and exclusive patients, so the charge is
     * then neither visible nor editable.
     */
    private LinearLayout zhengFeiLayout;

    /**
     * 费用收费
     */
    private EditText chargeEdit;

    /**
     * 设置默认
     */
    private TextView setDefaultTv;

    /**
     * 图片上传布局
     */
    private XNoScrollBarGridView gridView;

    /**
     * 上下文
     */
    private Context mContext;

    /**
     * 默认诊费的获取与设置
     */
    private MedicineDao medicineDao;
    /**
     * Default fee as text from MedicineDao; getDoctorDefault truncates it to whole units before
     * showing it.
     */
    private Model<String> getdefaultModel;
    /**
     * Result of saving the charge text as the new default; only its success flags and messages are
     * read.
     */
    private Model setDefaultModel;

    /**
     * Policy notice; a null bean hides the whole policy block and both of its divider lines.
     */
    private Model<PolicyEntity> zhengCeModel;
    private TextView zhengTitle,zhengCeDesc;
    private LinearLayout zhengceLayout;
    private View zhengceTopLine,zhengceBottomLine;

    private ClinicDao clinicDao;
    /**
     * Clinic setting whose doctor fee is written into the charge field unchanged for ordinary
     * patients.
     */
    private Model<ClinicSetEntity> setInfoModel;

    /**
     * 图片相关
     */
    private GridHelper gridHelper;

    /**
     * 当前订单
     */
    private SaveOrderEntity orderDetailEntity;
    /**
     * flag
     */
    private int flag;
    /**
     * 剂型标识
     */
    public static final int PILL_FLAG_CODE=1,
            GRAIN_FLAG_CODE=2,SOUP_FLAG_CODE=3,CREAM_FLAG_CODE=4,POWDER_FLAG_CODE=5;

    /**
     * 注册患者
     */
    private PatientDao patientDao;
    /**
     * Registration result; its id and user id become patientId and userId before the medicine
     * screen opens.
     */
    private Model<PatientDetailEntity> registerModel;
    /**
     * Empty until a patient is loaded, picked or registered; Next uses emptiness to choose between
     * registering and moving on.
     */
    private String patientId="";
    /**
     * Kept as text because saveInfo passes it straight to setUserid.
     */
    private String userId="";
    /**
     * The unmasked stored phone, set only when the stored order already has a patient; saveInfo
     * writes it back for jianyi and follow-up orders because phoneEdit may show a masked number.
     */
    private String phone="";

    /**
     * 会诊费用
     */
    private CallDao callDao;
    private Model<String> zhuanJiaZhenFeiModel;
    /**
     * One shared instance, so the same watcher can be removed and re-added around every
     * programmatic setText on chargeEdit and loaded values do not make the set-default button
     * active.
     */
    private MoneyTextWatcher moneyTextWatcher;

    /**
     * 查询患者使用的windows
     */
    private PopupWindow popPhoneWindow;
    /**
     * Built over patientList itself, so filterPatient refreshes the dropdown by changing that list
     * and notifying the adapter.
     */
    private SelectPhoneAdapter popPhoneAdapter;
    /**
     * Tracks whether the phone dropdown is on screen so showPhoneWindow does not show it twice;
     * the dismiss listener clears it.
     */
    private boolean popPhoneShow=false;
    private List<PatientListEntity> patientList;
    private Model<PatientListEntity> listModel;
    /**
     * Cleared while code writes into phoneEdit, so those writes do not start a patient search
     * through the phone watcher; each writer sets it back to true afterwards.
     */
    private boolean isFilter=true;

    /**
     * 查询同姓名
     */
    private PopupWindow popNameWindow;
    private SelectNameAdapter popNameAdapter;
    /**
     * Mirrors popPhoneShow for the same-name dropdown and also decides whether a tap on the name
     * row opens or closes it.
     */
    private boolean popNameShow=false;
    /**
     * Patients sharing one user id, filled by getPatients and shown in the name dropdown through
     * popNameAdapter.
     */
    private List<PatientListEntity> patientPhoneList;
    private Model<PatientListEntity> namesModel;

    /**
     * 是否是建议方
     */
    private boolean isJianYI=false;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_diagnosis_extract_one_layout);
    }

    @Override
    protected void initElements() {
        backBtn=findViewById(R.id.back_btn);
        nextBtn=findViewById(R.id.next_btn);

        titleTv=findViewById(R.id.title_tv);
        surplusTv=findViewById(R.id.edit_free_count);

        phoneEdit=findViewById(R.id.patient_phone);
        // Both bottom views serve only as anchors: the phone and name dropdowns open just below
        // them.
        phoneBottomView=findViewById(R.id.phone_popup_root);
        nameBottomView=findViewById(R.id.name_popup_root);
        nameEdit=findViewById(R.id.patient_name);
        ageEdit=findViewById(R.id.patient_age);

        symptomEdit=findViewById(R.id.edit_text);
        selectIcon=findViewById(R.id.name_same_down_arrow);
        choicePatientLayout=findViewById(R.id.choice_patient_layout);
        choicePatientLine=findViewById(R.id.choice_patient_line);
        selectNameLayout=findViewById(R.id.name_same_layout);
        zhengceLayout=findViewById(R.id.zheng_ce_layout);
        zhengceTopLine=findViewById(R.id.zheng_ce_top_line);
        zhengceBottomLine=findViewById(R.id.zheng_ce_bottom_line);

        genderManLayout=findViewById(R.id.gender_man_layout);
        genderWoManLayout=findViewById(R.id.gender_woman_layout);
        genderManIcon=findViewById(R.id.gender_man_icon);
        genderWoManIcon=findViewById(R.id.gender_woman_icon);
        genderManTv=findViewById(R.id.gender_man_text);
        genderWoManTv=findViewById(R.id.gender_woman_text);

        zhengFeiLine=findViewById(R.id.zhenfei_line);
        zhengFeiLayout=findViewById(R.id.zhengfei_layout);

        chargeEdit=findViewById(R.id.charge_money_edit);
        setDefaultTv=findViewById(R.id.inquiry_set_default);

        gridView=findViewById(R.id.picture_gridview);

        zhengTitle=findViewById(R.id.zhengce_title);
        zhengCeDesc=findViewById(R.id.zhengce_desc);

    }

    @Override
    protected void initObject() {
        // Read first because it decides which stored order is loaded here and in onResume, and
        // which slot saveInfo writes to.
        isJianYI=getIntent().getBooleanExtra("jianyi",false);
        mContext=this;
        clinicDao=new ClinicDao(mContext,this);
        patientDao=new PatientDao(mContext,this);
        medicineDao=new MedicineDao(mContext,this);
        callDao=new CallDao(mContext,this);
        moneyTextWatcher=new MoneyTextWatcher();

        // Created before the popups are built because both adapters keep these same list
        // instances.
        patientList=new ArrayList<>();
        patientPhoneList=new ArrayList<>();

        //初始化phone下拉查询
        initPhoneWindow();
        //名字下拉
        initNameWindow();

        //初始化图片上传
        int itemWidth=(XSize.screenWidth(mContext)-XSize.dp2Px(mContext,62))/4;

        // Four columns; the item width is (screen width − 62dp) / 4, so a 1080 px screen where
        // 62dp is 186 px gives (1080 − 186) / 4 = 223 px per cell after integer division.
        gridHelper=new GridHelper(mContext,gridView,4,R.drawable.z_default_add_pic,itemWidth){
            @Override
            public void doUpload(final GridModel item) {
                super.doUpload(item);
                // Each upload runs on its own new thread; the callbacks below only post messages,
                // so the grid itself is changed on the handler's thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        UploadUtil uploadUtil=new UploadUtil(){
                            @Override
                            public void onSuccess(String uploadPath) {
                                super.onSuccess(uploadPath);
                                Message message=new Message();
                                message.what=SUCCESS_WHAT;
                                message.obj=uploadPath;
                                handler.sendMessage(message);
                            }


                            @Override
                            public void onFail(String msg) {
                                super.onFail(msg);
                                handler.sendEmptyMessage(FAILE_WHAT);
                            }
                        };


                        // Uploads the compressed local file under the current user's id; the
                        // returned path reaches the handler as message.obj.
                        uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL,
                                UserData.getInstance(mContext).getUid(),
                                item.getLocalFileName()
                                ,1);
                    }
                }.start();
            }
        };

    }


    @SuppressLint("HandlerLeak")
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what==SUCCESS_WHAT) {
                String filePath=(String) msg.obj;
                gridHelper.onSigleComplete(true,filePath);
            }

            if (msg.what==FAILE_WHAT) {
                gridHelper.onSigleComplete(false,"");
            }
        }
    };

    @Override
    protected void initInterFace() {
        // Draws the default gender 0 before initExtractInfo may replace it with the stored
        // patient's value.
        setGender();

        //获取数据
        initExtractInfo();
    }

    @Override
    protected void initData() {

        /**
         * 获取默认的收费信息
         */
        if (XString.isEmpty(orderDetailEntity.getHuanzheid())) {
            // Runs only when the stored order has no patient; with a patient, initExtractInfo has
            // already chosen the fee through setZhuanJiaZhenFei. This needs orderDetailEntity to
            // be loaded before initData runs.
            getDoctorDefault();
        }

        /**
         * 获取政策信息
         */
        getDoctorZhengCeXinXi();


        /**
         * 获取复诊信息，只有复诊的时候才需要调用
         */
        if (orderDetailEntity.getBackvisit()==1&&(!orderDetailEntity.getSquareId().equals("0"))) {
            // Skipped when squareId is "0", even for a follow-up; flag and granula are passed to
            // the server as they are.
            getSquareDetail(orderDetailEntity.getSquareId(), flag,orderDetailEntity.getGranula());
        }
    }



    @Override
    protected void initEvent() {
        /**
         * 退出按钮
         */
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing still passes through onPause, so the form is saved to UserData on the
                // way out.
                finish();
            }
        });


        /**
         * 选择患者
         */
        choicePatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen patient comes back in onActivityResult under the "patient" extra.
                Intent intent=new Intent(mContext, ChoicePatientActivity.class);
                intent.putExtra("desc","请选择为谁诊断开方");
                startActivityForResult(intent,REQUEST_PATIENT_CODE);
            }
        });

        /**
         * 手机码
         */
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFcus) {
                if (!hasFcus) {
                    // On losing focus, Next is enabled only when the trimmed phone has exactly 11
                    // characters and name, age and symptoms are filled; the other watchers check
                    // only that the phone is non-empty, so whichever check runs last decides the
                    // button state.
                    if (!XString.isEmpty(phoneEdit.getText().toString())&&phoneEdit.getText().toString().trim().length()==11
                            &&(!XString.isEmpty(nameEdit.getText().toString()))
                            &&(!XString.isEmpty(ageEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(symptomEdit.getText().toString().trim()))
                            ) {
                        setSaveBtnState(true);
                    }else{
                        setSaveBtnState(false);
                    }
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Searches start at the third character: "12" sends nothing, while "123" calls
                // getLikePatients with that text; writes made while isFilter is false never
                // search.
                if (isFilter) {
                    if (s.length()>=3) {
                        filterPatient(s.toString());
                    }

                }

            }
        });
        selectNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same row toggles the dropdown: a tap while it is shown dismisses it, and a
                // tap while hidden opens it only if getPatients has found patients.
                if (popNameShow) {
                    popNameWindow.dismiss();
                }else{
                    if (patientPhoneList.size()>0) {
                        getNamePop();
                    }

                }
            }
        });

        /**
         * 姓名
         */
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Next is enabled only when all four fields hold non-blank text; a blank name
                // always disables it.
                if (!XString.isEmpty(s.toString().trim())) {
                    if ((!XString.isEmpty(phoneEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(ageEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(symptomEdit.getText().toString().trim()))
                            ){
                        setSaveBtnState(true);
                    }else{
                        setSaveBtnState(false);
                    }
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        /**
         * 年龄
         */
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same rule as the name watcher, with age as the edited field.
                if (!XString.isEmpty(s.toString().trim())) {
                    if ((!XString.isEmpty(phoneEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(nameEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(symptomEdit.getText().toString().trim()))
                            ){
                        setSaveBtnState(true);
                    }else{
                        setSaveBtnState(false);
                    }
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        /**
         * 性别
         */
        genderManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored once a patient has been loaded or picked, and when the gender is already
                // 0, so nothing is redrawn needlessly.
                if (canModifyGender&&gender!=0) {
                    gender=0;
                    setGender();
                }
            }
        });
        genderWoManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (canModifyGender&&gender!=1) {
                    gender=1;
                    setGender();
                }
            }
        });

        /**
         * 收费,没有获得焦点的时候，看是否为空，如果为空，就填充为0
         */
        chargeEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // The watcher is detached so filling in "0" does not run it; an emptied field
                    // is treated as a fee of 0 and the set-default button is made active for it.
                    chargeEdit.removeTextChangedListener(moneyTextWatcher);
                    if (XString.isEmpty(chargeEdit.getText().toString())) {
                        chargeEdit.setText("0");
                        setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                        setDefaultTv.setClickable(true);
                    }
                    chargeEdit.addTextChangedListener(moneyTextWatcher);
                }
            }
        });
        chargeEdit.addTextChangedListener(moneyTextWatcher);

        /**
         * 过滤小数点后两位
         */
        chargeEdit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // A leading "." typed into an empty field becomes "0.", so the text stays
                // parseable by Double.
                if(source.equals(".") && dest.toString().length() == 0){
                    return "0.";
                }
                // When the text already has two digits after the point, for example "12.34", the
                // part from the point is ".34" of length 3 and further typed input is dropped,
                // wherever the cursor is.
                if(dest.toString().contains(".")){
                    int index = dest.toString().indexOf(".");
                    String substr= dest.toString().substring(index);
                    if(substr.length() == 3){
                        return "";
                    }
                }
                // Returning null keeps the typed characters unchanged.
                return null;
            }
        }});

        // Caps the charge at 9999.99; the lower bound of 0 is applied only in onTextChanged.
        setRegion(chargeEdit, 0, 9999.99);


        /**
         * 设置默认
         */
        setDefaultTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the current charge text as the new default; success greys the button until
                // the amount is edited again.
                setDoctorDefault();
            }
        });

        /**
         * 病情
         */
        symptomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!XString.isEmpty(s.toString().trim())) {
                    if ((!XString.isEmpty(phoneEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(ageEdit.getText().toString().trim()))
                            &&(!XString.isEmpty(nameEdit.getText().toString().trim()))
                            ){
                        setSaveBtnState(true);
                    }else{
                        setSaveBtnState(false);
                    }
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the character count of the whole symptom text, spaces included.
                surplusTv.setText(""+s.length());
            }
        });

        /**
         * 图片操控
         */
        gridHelper.setOnClickListener(new GridUploadItemClickListener() {
            @Override
            public void onClickAddResource(int pos) {
                //弹出图片选择
                showPopupWindow();
            }

            @Override
            public void onClickPicItem(int pos) {
                // The gallery receives only pictures that finished uploading, as their upload
                // names, and opens at pos.
                Intent intent=new Intent(mContext, GalleryActivity.class);
                intent.putExtra("gallery",(Serializable)getGalleryList());
                intent.putExtra("curindex",pos);
                startActivity(intent);
            }
        });

        /**
         * 切换到药材搭配操控
         */
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A non-empty patientId means the patient already has a server record; otherwise
                // the form values are registered first, and registerPatient opens the same screen
                // once an id comes back.
                if (!XString.isEmpty(patientId)) {
                    Intent intent=new Intent(mContext, MedicineSuggestActivityBack.class);
                    intent.putExtra("jianyi",isJianYI);
                    startActivityForResult(intent,REQUEST_MEDICINE_SUGGEST_CODE);
                }else{
                    registerPatient(phoneEdit.getText().toString(),nameEdit.getText().toString(),gender,ageEdit.getText().toString());
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The order is re-read on every resume, so whatever was last stored replaces the in-memory
        // copy; flag and the title follow the fresh copy.
        if (isJianYI) {
            orderDetailEntity= UserData.getInstance(this).getAdviseOrder();
        }else{
            orderDetailEntity=UserData.getInstance(this).getOrder();
        }

        flag=orderDetailEntity.getFlag();
        //设置标题
        setTitleValue();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Saving on every pause keeps UserData in step with the form before the medicine screen or
        // another app takes over.
        saveInfo();

    }

    /**
     * Enforces MIN_MARK to MAX_MARK on edit's numeric text; passing -1 for either bound turns both
     * checks off.
     */
    private void setRegion(EditText edit, final double MIN_MARK, final double MAX_MARK) {
        edit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Checked only once a change starts at index 2 or later, so one- and two-character
                // entries are not clamped here. Typing the fifth digit of "99999" starts at 4,
                // parses 99999 above 9999.99, and the text becomes "9999.99" with the cursor at
                // its end.
                if (start > 1) {
                    if (MIN_MARK == -1 || MAX_MARK == -1) {
                        return;
                    }
                    double num = Double.parseDouble(s.toString());
                    if (num > MAX_MARK) {
                        s = String.valueOf(MAX_MARK);
                        edit.setText(s);
                    } else if (num < MIN_MARK) {
                        s = String.valueOf(MIN_MARK);
                        edit.setText(s);
                    }
                    edit.setSelection(s.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if ((s == null) || s.equals("")) {
                    return;
                }
                if (MIN_MARK == -1 || MAX_MARK == -1) {
                    return;
                }
                // Text that is not a number counts as 0 here and so is never clamped by this
                // check.
                double markVal = 0;
                try {
                    markVal = Double.parseDouble(s.toString());
                } catch (NumberFormatException e) {
                    markVal = 0;
                }
                // Clamps to the maximum, moves the cursor to the end and shows the limit in a
                // toast, for example "最大值为9999.99".
                if (markVal > MAX_MARK) {
                    edit.setText(String.valueOf(MAX_MARK));

                    edit.setSelection(String.valueOf(MAX_MARK).length());
                    showToast("最大值为" + MAX_MARK);
                }
            }
        });
    }

    private void saveInfo(){
        // Writes the form back into the order object in one pass, then stores it as JSON in the
        // slot chosen by isJianYI.
        orderDetailEntity.setFlag(flag);
        orderDetailEntity.setHuanzheid(patientId);
        orderDetailEntity.setName(nameEdit.getText().toString());
        //设置挂号费用为专家会诊费用
        if (orderDetailEntity.isJianYiFang()) {
            // zhuanJiaZhenFeiModel is assigned only by getGuaHaoFei, which setZhuanJiaZhenFei
            // starts for suggested prescriptions. No result yet or an empty bean gives a
            // registration fee of 0.
            orderDetailEntity.setGuahaofei((zhuanJiaZhenFeiModel==null||XString.isEmpty(zhuanJiaZhenFeiModel.getBean()))?0:Double.parseDouble(zhuanJiaZhenFeiModel.getBean()));
        }

        // A suggested prescription always has a consultation fee of 0. Otherwise the fee is the
        // charge text truncated to an int, e.g. "12.5" gives 12, while setCharge below keeps the
        // full "12.5" text. Empty text or a lone "." gives 0.
        orderDetailEntity.setZhengfei(orderDetailEntity.isJianYiFang()?0:((XString.isEmpty(chargeEdit.getText().toString())||".".equals(chargeEdit.getText().toString()))?0:(int) Double.parseDouble(chargeEdit.getText().toString())));
        // The doctor id is always the logged-in user's id, as text.
        orderDetailEntity.setDoctorid(""+ UserData.getInstance(mContext).getUid());

        // jianyi and follow-up orders keep the unmasked stored phone, since phoneEdit may hold a
        // masked value; other orders take whatever phoneEdit shows.
        if (orderDetailEntity.isJianYiFang()||orderDetailEntity.getBackvisit()==1) {
            orderDetailEntity.setStoreTel(phone);
        }else{
            orderDetailEntity.setStoreTel(phoneEdit.getText().toString());
        }

        orderDetailEntity.setName(nameEdit.getText().toString());
        orderDetailEntity.setAge(ageEdit.getText().toString());
        // Stored as "0" or "1"; initExtractInfo parses it back with Integer.parseInt.
        orderDetailEntity.setSex(String.valueOf(gender));
        orderDetailEntity.setUserid(userId);
        orderDetailEntity.setDetail(symptomEdit.getText().toString());
        // Only pictures that finished uploading are saved, joined by commas.
        orderDetailEntity.setImages(getPicturePath());

        // Empty charge text is stored as "0", and jianyi orders store "0" whatever the field
        // holds.
        if (!XString.isEmpty(chargeEdit.getText().toString())) {
            orderDetailEntity.setCharge(orderDetailEntity.isJianYiFang()?"0":chargeEdit.getText().toString());
        }else{
            orderDetailEntity.setCharge("0");
        }
        orderDetailEntity.setStartPatient(isStartPatient);


        //建议方
        if (isJianYI) {
            UserData.getInstance(mContext).saveAdviseExtractOrder(JSON.toJSONString(orderDetailEntity));
        }else{
            UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(orderDetailEntity));
        }

    }

    /**
     * 收费设置MoneyTextWatcher
     */
    private class MoneyTextWatcher implements TextWatcher{
        @Override
        public void beforeTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Skips empty text and a lone ".", which Double.parseDouble would reject; any other
            // amount of 0 or more makes the set-default button active.
            if (!XString.isEmpty(s.toString())&&!".".equals(s.toString())) {
                if (Double.parseDouble(s.toString())>=0) {
                    setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.main_color));
                    setDefaultTv.setClickable(true);
                }else{
                    setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_placeholder_color));
                    setDefaultTv.setClickable(false);
                }

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }


    /**
     * 获取政策，指导性内容
     */
    private void getDoctorZhengCeXinXi(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Two failure levels: getHttpMsg is shown when the request itself failed, getMsg
                // when the server reported a failure.
                if (zhengCeModel.getHttpSuccess()) {
                    if (zhengCeModel.getSuccess()) {

                        if (zhengCeModel.getBean()!=null) {
                            zhengceLayout.setVisibility(View.VISIBLE);
                            zhengceTopLine.setVisibility(View.VISIBLE);
                            zhengceBottomLine.setVisibility(View.VISIBLE);
                            zhengTitle.setText(zhengCeModel.getBean().getTitle());
                            // The policy content is rendered as HTML markup.
                            zhengCeDesc.setText(Html.fromHtml(zhengCeModel.getBean().getContent()));
                        }else{
                            zhengceLayout.setVisibility(View.GONE);
                            zhengceTopLine.setVisibility(View.GONE);
                            zhengceBottomLine.setVisibility(View.GONE);
                        }


                    }else{
                        showError(zhengCeModel.getMsg());
                    }
                }else{
                    showError(zhengCeModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // This field assignment is the only hand-off between doThread and onSuccess; the
                // other XTaskHelper tasks in this class follow the same pattern.
                zhengCeModel=patientDao.getZhengceDesc();
            }
        };
    }


    /**
     * 获取医生的诊所设置信息
     */
    private void getDoctorClinicSetInfo(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (setInfoModel.getHttpSuccess()) {
                    if (setInfoModel.getSuccess()) {

                        //设置默认选择
                        chargeEdit.removeTextChangedListener(moneyTextWatcher);
                        // The clinic fee is written as given, decimals included, with the watcher
                        // detached so the set-default button stays greyed.
                        chargeEdit.setText(""+setInfoModel.getBean().getDoctorFee());
                        chargeEdit.addTextChangedListener(moneyTextWatcher);

                        // Shows the fee row again, since an exclusive patient picked earlier may
                        // have hidden it through setZhuanJiaZhenFei.
                        zhengFeiLine.setVisibility(View.VISIBLE);
                        zhengFeiLayout.setVisibility(View.VISIBLE);

                        setDefaultTv.setVisibility(View.VISIBLE);
                        setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_placeholder_color));

                        chargeEdit.setEnabled(true);
                        setDefaultTv.setClickable(false);
                    }else{
                        showError(setInfoModel.getMsg());
                    }
                }else{
                    showError(setInfoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                setInfoModel=clinicDao.getClinicSetInfo();
            }
        };
    }


    /**
     * 获取会诊费用
     */
    private void getGuaHaoFei(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                // Only errors are handled here; the fee text stays in zhuanJiaZhenFeiModel until
                // saveInfo reads it.
                if (zhuanJiaZhenFeiModel.getHttpSuccess()) {
                    if (!zhuanJiaZhenFeiModel.getSuccess()) {
                        showError(zhuanJiaZhenFeiModel.getMsg());
                    }
                }else{
                    showError(zhuanJiaZhenFeiModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                zhuanJiaZhenFeiModel=callDao.getGuaHaoMoney();
            }
        };
    }

    /**
     * 获取医生的默认诊费
     */
    private void getDoctorDefault(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (getdefaultModel.getHttpSuccess()) {
                    if (getdefaultModel.getSuccess()) {

                        //设置默认选择
                        chargeEdit.removeTextChangedListener(moneyTextWatcher);

                        if (!XString.isEmpty(getdefaultModel.getBean())) {
                            // The default is cut to whole units, so "35.8" shows as "35"; an empty
                            // bean shows "0".
                            chargeEdit.setText(""+(int) Double.parseDouble(getdefaultModel.getBean()));
                        }else{
                            chargeEdit.setText("0");
                        }
                        chargeEdit.addTextChangedListener(moneyTextWatcher);

                        // jianyi orders show the fee locked and without a set-default button.
                        if (orderDetailEntity.isJianYiFang()) {
                            setDefaultTv.setVisibility(View.GONE);
                            chargeEdit.setEnabled(false);
                        }else{
                            setDefaultTv.setVisibility(View.VISIBLE);
                            setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_placeholder_color));

                            chargeEdit.setEnabled(true);
                            setDefaultTv.setClickable(false);
                        }

                    }else{
                        showError(getdefaultModel.getMsg());
                    }
                }else{
                    showError(getdefaultModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Asks for type 1 for jianyi orders and type 2 otherwise.
                getdefaultModel=medicineDao.getDefaultMoney(orderDetailEntity.isJianYiFang()?1:2);
            }
        };
    }


    /**
     * 设置医生默认
     */
    private void setDoctorDefault(){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (setDefaultModel.getHttpSuccess()) {
                    if (setDefaultModel.getSuccess()) {
                        showToast("默认诊费设置成功");
                        setDefaultTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_placeholder_color));
                        setDefaultTv.setClickable(false);
                    }else{
                        showError(setDefaultModel.getMsg());
                    }
                }else{
                    showError(setDefaultModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Reads the charge text at the moment the task runs, not at the moment of the tap.
                setDefaultModel=medicineDao.modifyDefaultMoney(chargeEdit.getText().toString());
            }
        };
    }

    /**
     * 过滤患者信息,根据电话号码来做过滤
     * @param tel
     */
    private void filterPatient(final String tel){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (listModel.getHttpSuccess()) {
                    if (listModel.getSuccess()) {
                        // The list is cleared on every successful reply, but the dropdown is
                        // refreshed and shown only when results came back.
                        patientList.clear();
                        if (listModel.getListDatas()!=null&&listModel.getListDatas().size()>0) {
                            patientList.addAll(listModel.getListDatas());
                            showPhoneWindow();
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                listModel=patientDao.getLikePatients(tel);
            }
        };
    }

    /**
     * 按手机号查询患者的下拉窗口
     */
    private void initPhoneWindow(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.select_popupwindow_layout,null,false);
        ListView listView=view.findViewById(R.id.select_popupWin_listView);

        // The dropdown measures 200 by 122 dp, converted to pixels.
        int width=XSize.dp2Px(mContext,200);
        int height= XSize.dp2Px(mContext,122);

        popPhoneWindow=new PopupWindow(view,width,height);
        // Touches outside close the popup, which runs the dismiss listener below.
        popPhoneWindow.setOutsideTouchable(true);

        popPhoneAdapter=new SelectPhoneAdapter(mContext,patientList,R.layout.select_phone_popup_item);
        listView.setAdapter(popPhoneAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long lp) {
                // Picking a phone hides the keyboard and fills in phone and user id; getPatients
                // then loads every patient under that user.
                KeyBoardUtils.hideKeyBoard(mContext,phoneEdit);
                setPatientInfo(patientList.get(position));
                popPhoneWindow.dismiss();
            }
        });
        popPhoneWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popPhoneShow=false;
            }
        });
    }

    private void showPhoneWindow(){
        // Refreshes first, so a window already on screen shows the new results without being
        // reopened.
        popPhoneAdapter.notifyDataSetChanged();
        if (!popPhoneShow) {
            popPhoneWindow.showAsDropDown(phoneBottomView);
        }
        popPhoneShow=true;
    }

    private void getNamePop(){
        popNameAdapter.notifyDataSetChanged();
        if (!popNameShow) {
            popNameWindow.showAsDropDown(nameBottomView);
            // The arrow turns only when the window actually opens; the dismiss listener turns it
            // back.
            rotateIcon(true);
        }
        popNameShow=true;
    }

    /**
     * 初始化同名患者
     */
    private void initNameWindow(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.select_popupwindow_layout,null,false);
        ListView listView=view.findViewById(R.id.select_popupWin_listView);

        int width= XSize.dp2Px(mContext,200);
        int height=XSize.dp2Px(mContext,122);

        popNameWindow=new PopupWindow(view,width,height);
        popNameWindow.setOutsideTouchable(true);

        popNameAdapter=new SelectNameAdapter(mContext,patientPhoneList,R.layout.select_phone_popup_item);
        listView.setAdapter(popNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long lp) {
                // Loads this patient and keeps the same-name row visible, so another patient of
                // the same user can still be chosen.
                initPatientByUserId(patientPhoneList.get(position),true);
                popNameWindow.dismiss();
            }
        });
        popNameWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rotateIcon(false);
                popNameShow=false;
            }
        });
    }
    private void setPatientInfo(PatientListEntity entity){
        // setText fires the phone watcher at once, so isFilter is cleared only around it to keep
        // the picked number from starting a new search.
        isFilter=false;
        phoneEdit.setText(entity.getTel());
        phoneEdit.setSelection(phoneEdit.getText().length());
        // userId is kept even if no patient is then picked from the name list.
        userId=""+entity.getUserId();
        getPatients(entity.getUserId());
        isFilter=true;
    }

    /**
     * 根据同id获取多用户
     * @param userId
     */
    private void getPatients(final long userId){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (namesModel.getHttpSuccess()) {
                    if (namesModel.getSuccess()) {
                        patientPhoneList.clear();
                        if (namesModel.getListDatas()!=null&&namesModel.getListDatas().size()>0) {
                            patientPhoneList.addAll(namesModel.getListDatas());
                            // The same-name row appears only once at least one patient is found,
                            // and its dropdown opens straight away.
                            selectNameLayout.setVisibility(View.VISIBLE);
                            getNamePop();
                        }

                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                namesModel=patientDao.getPatientsByUserId(userId);
            }
        };
    }

    /**
     * 设置标题
     */
    private void setTitleValue(){
        String one="";
        // A backvisit of 1 gives the follow-up title, any other value the plain diagnosis title.
        if (orderDetailEntity.getBackvisit()==1) {
            one="复诊开方";
        }else{
            one="诊断开方";
        }

        // flag picks the dosage-form suffix; a flag outside 1 to 5 sets nothing, so the title
        // keeps its earlier text.
        switch (flag){
            case PILL_FLAG_CODE:
                titleTv.setText(one+" (丸剂)");
                break;
            case GRAIN_FLAG_CODE:
                titleTv.setText(one+" (颗粒剂)");
                break;
            case SOUP_FLAG_CODE:
                titleTv.setText(one+" (汤剂)");
                break;
            case CREAM_FLAG_CODE:
                titleTv.setText(one+" (四季膏方)");
                break;
            case POWDER_FLAG_CODE:
                titleTv.setText(one+" (粉剂)");
                break;
        }
    }

    /**
     * 性别选择
     */
    private int gender=0;
    /**
     * gender 0 marks the man option and any other value the woman option; only icons and text
     * colours change here.
     */
    private void setGender(){
        if (gender==0) {
            genderManIcon.setImageResource(R.mipmap.check_select);
            genderWoManIcon.setImageResource(R.mipmap.check_normal);

            genderManTv.setTextColor(ContextCompat.getColor(this, R.color.m_content_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(this,R.color.m_description_text_color));
        }else{
            genderManIcon.setImageResource(R.mipmap.check_normal);
            genderWoManIcon.setImageResource(R.mipmap.check_select);

            genderManTv.setTextColor(ContextCompat.getColor(this,R.color.m_description_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(this,R.color.m_content_text_color));
        }
    }


    /**
     * 根据id查询患者信息，用户患者的直接选择
     * @param entity
     */
    private void initPatientByUserId(PatientListEntity entity,boolean showNameSelect){
        isFilter=false;
        // Fills the form from a same-user patient and locks name, age and gender; phoneEdit is
        // left focusable here, unlike the other two ways of loading a patient.
        patientId=""+entity.getPatientId();
        nameEdit.setText(entity.getName());

        phoneEdit.setText(entity.getTel());
        phoneEdit.setSelection(phoneEdit.getText().length());

        ageEdit.setText(""+entity.getAge());
        gender=entity.getSex();
        setGender();
        // An exclusive flag of 1 switches the fee to the fixed 100 in setZhuanJiaZhenFei.
        isStartPatient=entity.getIsExclusive()==1;
        setZhuanJiaZhenFei();
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);

        ageEdit.setFocusable(false);
        ageEdit.setFocusableInTouchMode(false);

        canModifyGender=false;

        selectNameLayout.setVisibility(showNameSelect?View.VISIBLE:View.GONE);
        // Name, phone and age are now set, so only the symptom text decides whether Next is
        // enabled.
        if (!XString.isEmpty(symptomEdit.getText().toString().trim())) {
            setSaveBtnState(true);
        }else{
            setSaveBtnState(false);
        }

        isFilter=true;
    }

    /**
     * 获取基本的信息
     */
    private void initExtractInfo(){
        // Loaded here to fill the views; onResume loads the same slot again.
        if (isJianYI) {
            orderDetailEntity= UserData.getInstance(this).getAdviseOrder();
        }else{
            orderDetailEntity=UserData.getInstance(this).getOrder();
        }

        flag=orderDetailEntity.getFlag();

        /**
         * 根据方，是否是复诊来判断要显示的内容
         */
        if (orderDetailEntity.isJianYiFang()||orderDetailEntity.getBackvisit()==1) {
            choicePatientLayout.setVisibility(View.GONE);
            choicePatientLine.setVisibility(View.GONE);
        }


        if (orderDetailEntity.isJianYiFang()) {
            zhengFeiLine.setVisibility(View.GONE);
            zhengFeiLayout.setVisibility(View.GONE);
        }else{
            zhengFeiLine.setVisibility(View.VISIBLE);
            zhengFeiLayout.setVisibility(View.VISIBLE);
        }

        //设置标题
        setTitleValue();

        // With a stored patient id the form is rebuilt from the order and locked; without one it
        // is left empty for input.
        if (!XString.isEmpty(orderDetailEntity.getHuanzheid())) {
            //初始化基本信息
            isFilter=false;
            patientId=orderDetailEntity.getHuanzheid();
            userId=""+orderDetailEntity.getUserid();
            nameEdit.setText(orderDetailEntity.getName());
            phone=orderDetailEntity.getStoreTel();

            if (orderDetailEntity.isJianYiFang()) {
                // Shows an 11-digit number with its middle four digits starred, so "12345678901"
                // appears as "123****8901"; the real number stays in phone.
                phoneEdit.setText(orderDetailEntity.getStoreTel().replaceAll("(\\d{3})\\d{4}(\\d{4})","$1****$2"));
            }else{
                phoneEdit.setText(orderDetailEntity.getStoreTel());
            }

            ageEdit.setText(""+orderDetailEntity.getAge());
            // saveInfo stores sex as gender text, so it must parse as an int here.
            gender=Integer.parseInt(orderDetailEntity.getSex());
            setGender();
            isStartPatient=orderDetailEntity.isStartPatient();
            setZhuanJiaZhenFei();

            //病情
            if (!XString.isEmpty(orderDetailEntity.getDetail())) {
                String detail = orderDetailEntity.getDetail();
                // A stored text of 200 characters or more is cut to its first 199, so 250
                // characters become 199.
                if (detail.length() >= 200) {
                    detail = detail.substring(0, 199);
                }

                try {
                    // Drops the marker, everything after it and the one character just before it:
                    // for "abc", a newline, then the first marker, the index is 4 and the result
                    // is "abc". A marker at index 0 makes substring throw, which is caught and
                    // leaves the text as cut above.
                    if (detail.contains("上次服药后的疗效反馈")) {
                        detail = detail.substring(0, detail.indexOf("上次服药后的疗效反馈") - 1);
                    } else if (detail.contains("【问诊详情】")) {
                        detail = detail.substring(0, detail.indexOf("【问诊详情】") - 1);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                symptomEdit.setText(detail);

                // Counts the characters actually placed in the field, after both cuts.
                surplusTv.setText("" + detail.length());
            } else {
                surplusTv.setText("0");
            }

            //图片，最多4张
            if (!XString.isEmpty(orderDetailEntity.getImages())) {
                // Stored pictures are added back as already uploaded, with status 1 and their
                // upload names; only the first four entries of the comma-separated list are used.
                String[] paths=orderDetailEntity.getImages().split(",");
                for (int i=0; i<paths.length; i++){
                    if (i<4) {
                        String url=paths[i];
                        GridModel gridModel=new GridModel();
                        gridModel.setStatus(1);
                        gridModel.setUploadName(url);
                        gridHelper.addList(gridModel);
                        // startUpload is called after each added picture.
                        gridHelper.startUpload();
                    }
                }
            }

            // Phone, name, age and gender are locked for a stored patient.
            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);

            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);

            ageEdit.setFocusable(false);
            ageEdit.setFocusableInTouchMode(false);

            canModifyGender=false;

            selectNameLayout.setVisibility(View.GONE);
            if (!XString.isEmpty(symptomEdit.getText().toString().trim())) {
                setSaveBtnState(true);
            }else{
                setSaveBtnState(false);
            }

            isFilter=true;
        }
    }

    /**
     *  @Description: 获取复诊单的详情
     */
    private Model<SquareDetailEntity> detailModel;
    /**
     * Copies medicines, piece count, follow-up time and suggestion from an earlier prescription
     * into the order, and for follow-ups also maps its dosage details.
     */
    private void getSquareDetail(final String squareId, final int type,final int granula){
        // The loading indicator is closed first in onSuccess, before any branch is taken.
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                if (detailModel.getHttpSuccess()) {
                    if (detailModel.getSuccess()) {
                        if (detailModel.getBean()!=null) {
                            SquareDetailEntity entity=detailModel.getBean();
                            orderDetailEntity.setMedicineList(detailModel.getBean().getMedicineList());
                            orderDetailEntity.setPiece(""+detailModel.getBean().getPiece());
                            orderDetailEntity.setFollowUpTime(detailModel.getBean().getFollowUpTime());

                            orderDetailEntity.setSuggest(detailModel.getBean().getSuggest());

                            if (orderDetailEntity.getBackvisit()==1) {

                                // squaretype 2 maps the package text to packtype "1", "2" or "3"
                                // by the first phrase found; text with none of them leaves
                                // packtype as it was.
                                if (detailModel.getBean().getSquaretype()==2){

                                    orderDetailEntity.setTakeCount(""+detailModel.getBean().getTakeCount());
                                    orderDetailEntity.setTakeNum(""+detailModel.getBean().getTakeNum());
                                    orderDetailEntity.setDayTake(detailModel.getBean().getDayTake());

                                    if (detailModel.getBean().getJianfutype().contains("流浸膏软包装")) {
                                        orderDetailEntity.setPacktype("1");
                                    }else if (detailModel.getBean().getJianfutype().contains("干切片小包装")){
                                        orderDetailEntity.setPacktype("2");
                                    }else if (detailModel.getBean().getJianfutype().contains("膏体灌装")){
                                        orderDetailEntity.setPacktype("3");
                                    }

                                }else{
                                    // Other types branch on flyType; flyType 3, and any value
                                    // outside 0 to 6, copies nothing beyond the fields already set
                                    // above.
                                    if (detailModel.getBean().getFlyType()==0) {
                                        orderDetailEntity.setFlyType(0);
                                        //每帖服用次数，1:三次，2:二次
                                        if (detailModel.getBean().getJianfutype().contains("每帖服3次服用")) {
                                            orderDetailEntity.setPacktype("1");
                                        }else if (detailModel.getBean().getJianfutype().contains("每帖服2次服用")){
                                            orderDetailEntity.setPacktype("2");
                                        }
                                    }else if(detailModel.getBean().getFlyType()==1){
                                        orderDetailEntity.setFlyType(1);
                                        //每帖服用次数，1:二次，2:三次
                                        if (detailModel.getBean().getJianfutype().contains("每帖服2次服用")) {
                                            orderDetailEntity.setPacktype("1");
                                        }else if (detailModel.getBean().getJianfutype().contains("每帖服3次服用")){
                                            orderDetailEntity.setPacktype("2");
                                        }
                                        //是否外用
                                        if (detailModel.getBean().getDrugUse().contains("外用")) {
                                            orderDetailEntity.setDrugUseType(1);
                                        }else{
                                            orderDetailEntity.setDrugUseType(0);
                                        }
                                    }else if (detailModel.getBean().getFlyType()==2){
                                        orderDetailEntity.setTakeCount(""+detailModel.getBean().getTakeCount());
                                        orderDetailEntity.setTakeNum(""+detailModel.getBean().getTakeNum());
                                        orderDetailEntity.setDayTake(detailModel.getBean().getDayTake());
                                    }else if(detailModel.getBean().getFlyType()==3){
                                        //无需处理
                                    } else if (detailModel.getBean().getFlyType()==4|| detailModel.getBean().getFlyType()==5||
                                            detailModel.getBean().getFlyType()==6) {
                                        orderDetailEntity.setTakeCount(""+detailModel.getBean().getTakeCount());
                                        orderDetailEntity.setTakeNum(""+detailModel.getBean().getTakeNum());
                                        orderDetailEntity.setDayTake(detailModel.getBean().getDayTake());
                                        //是否外用
                                        if (detailModel.getBean().getDrugUse().contains("外用")) {
                                            orderDetailEntity.setDrugUseType(1);
                                        }else{
                                            orderDetailEntity.setDrugUseType(0);
                                        }
                                    }
                                }
                                setTitleValue();
                            }

                            // Symptoms and pictures are taken from the earlier prescription even
                            // for non-follow-ups; this text is not cut as in initExtractInfo, and
                            // the symptom watcher updates surplusTv.
                            if (!XString.isEmpty(entity.getDetail())) {
                                symptomEdit.setText(entity.getDetail());
                            }

                            if (!XString.isEmpty(entity.getImages())) {
                                String[] allimgs=entity.getImages().split(",");
                                // Empty entries, such as one between two commas, are skipped; this
                                // loop has no limit of four pictures.
                                for (String url:allimgs){
                                    //跳过空的url
                                    if (!XString.isEmpty(url)) {
                                        GridModel gridModel=new GridModel();
                                        gridModel.setStatus(1);
                                        gridModel.setUploadName(url);
                                        gridHelper.addList(gridModel);
                                        gridHelper.startUpload();
                                    }

                                }
                            }



                        }
                    }else{
                        showError(detailModel.getMsg());
                    }
                }else{
                    showError(detailModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                detailModel=patientDao.getSquareDetail(squareId,type,granula);
            }
        };
    }

    /**
     * 注册患者
     * @param phone
     * @param name
     * @param sex
     * @param age
     */
    private void registerPatient(final String phone,final String name,final int sex,final String age){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (registerModel.getHttpSuccess()) {
                    if (registerModel.getSuccess()) {
                        // A successful reply without a bean leaves the ids empty and keeps this
                        // screen open.
                        if (registerModel.getBean()!=null) {
                            // Stores the new ids before leaving, so saveInfo, run on pause, writes
                            // them into the order.
                            patientId=""+registerModel.getBean().getId();
                            userId=""+registerModel.getBean().getUserId();

                            Intent intent=new Intent(mContext, MedicineSuggestActivityBack.class);
                            intent.putExtra("jianyi",isJianYI);
                            startActivityForResult(intent,REQUEST_MEDICINE_SUGGEST_CODE);
                        }

                    }else{
                        showError(registerModel.getMsg());
                    }
                }else{
                    showError(registerModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                registerModel=patientDao.registerPatient(phone,name,""+sex,age);
            }
        };
    }

    /**
     * 是否允许修改性别
     */
    private boolean canModifyGender=true;


    /**
     * 专属患者诊费固定为100，建议方获取会诊费用，其余获取诊所设置
     */
    private boolean isStartPatient=false;
    private void setZhuanJiaZhenFei(){
        // Each branch also decides whether chargeEdit can be edited: only the clinic path enables
        // it again, in getDoctorClinicSetInfo.
        if (isStartPatient) {
            zhengFeiLine.setVisibility(View.GONE);
            zhengFeiLayout.setVisibility(View.GONE);

            // The watcher is detached so the fixed 100 does not make the set-default button
            // active.
            chargeEdit.removeTextChangedListener(moneyTextWatcher);
            chargeEdit.setText("100");
            setDefaultTv.setVisibility(View.GONE);
            chargeEdit.setEnabled(false);
            chargeEdit.addTextChangedListener(moneyTextWatcher);
        }else{
            if (orderDetailEntity.isJianYiFang()) {
                zhengFeiLine.setVisibility(View.GONE);
                zhengFeiLayout.setVisibility(View.GONE);


                setDefaultTv.setVisibility(View.GONE);
                chargeEdit.setEnabled(false);
                //如果是建议方，就获取建议方的收费
                getGuaHaoFei();
            }else{
                getDoctorClinicSetInfo();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A picked patient fills and locks the form as initExtractInfo does; a missing data
        // intent, such as after a cancelled pick, changes nothing.
        if (data!=null&&requestCode==REQUEST_PATIENT_CODE) {
            //选择的患者信息
            isFilter=false;
            PatientListEntity listEntity=(PatientListEntity)data.getSerializableExtra("patient");
            patientId=""+listEntity.getPatientId();
            userId=""+listEntity.getUserId();
            nameEdit.setText(listEntity.getName());

            phoneEdit.setText(listEntity.getTel());
            ageEdit.setText(""+listEntity.getAge());
            gender=listEntity.getSex();
            // An exclusive flag of 1 makes setZhuanJiaZhenFei use the fixed charge instead of
            // fetching one.
            isStartPatient=listEntity.getIsExclusive()==1;
            setZhuanJiaZhenFei();

            setGender();
            isFilter=true;

            phoneEdit.setFocusable(false);
            phoneEdit.setFocusableInTouchMode(false);

            nameEdit.setFocusable(false);
            nameEdit.setFocusableInTouchMode(false);

            ageEdit.setFocusable(false);
            ageEdit.setFocusableInTouchMode(false);

            canModifyGender=false;

            selectNameLayout.setVisibility(View.GONE);
            if (!XString.isEmpty(symptomEdit.getText().toString().trim())) {
                setSaveBtnState(true);
            }else{
                setSaveBtnState(false);
            }


        }

        // A result code of 200 from the medicine screen closes this one too, and its onPause saves
        // the form first.
        if (requestCode== REQUEST_MEDICINE_SUGGEST_CODE&&resultCode==200) {
            finish();
        }

    }

    /**
     * Takes one photo under request code 2 and sends its path through the same compression as
     * album picks; cancelling does nothing.
     */
    private void albumCamera() {
        Album.camera(mContext)
                .image()
                .requestCode(2)
                .onResult(new Action<String>() {
                    @Override
                    public void onAction(int requestCode, @NonNull String result) {
                        ArrayList<String> pictures = new ArrayList<>();
                        pictures.add(result);
                        compressPicture(pictures);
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
     * 调用相册，选择多张图片
     */
    private void albumImage() {
        // Album pick without the in-album camera, in two columns; with one picture already in the
        // grid, up to 4 − 1 = 3 more can be picked.
        Album.image(mContext)
                .multipleChoice()
                .widget(
                        Widget.newDarkBuilder(mContext)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(mContext,R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(mContext,R.color.album_ColorPrimary))
                                .build())
                .requestCode(1100)
                .camera(false)
                .columnCount(2)
                //可选择的总数，当前还可以选择的数，总数-offset
                .selectCount(4-gridHelper.getListSize())
                .onResult(new Action<ArrayList<AlbumFile>>() {
                    @Override
                    public void onAction(int requestCode, @NonNull ArrayList<AlbumFile> result) {
                        ArrayList<String> pictures = new ArrayList<>();
                        for (AlbumFile albumFile : result) {
                            pictures.add(albumFile.getPath());
                        }

                        compressPicture(pictures);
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
     * Each path is compressed and added on its own, so one failed picture shows a toast without
     * stopping the rest.
     */
    private void compressPicture(ArrayList<String> pictures){
        for (int i=0; i<pictures.size(); i++){
            compress(pictures.get(i));
        }
    }

    private void compress(final String path){
        new ImageUtils(){
            @Override
            public void compressSuccess(Boolean isOk) {
                // On success the compressed local path becomes a pending grid entry with status 0;
                // on failure a toast only asks for a new picture.
                super.compressSuccess(isOk);
                closeLoading();
                if (isOk) {
                    GridModel gridModel=new GridModel();
                    gridModel.setStatus(0);
                    gridModel.setLocalFileName(path);
                    // startUpload is called only when nothing was pending; a running upload chain
                    // picks the picture up when it reaches its end.
                    boolean idle = gridHelper.getIsComplete();
                    gridHelper.addList(gridModel);
                    if (idle) {
                        gridHelper.startUpload();
                    }
                }else{
                    showToast("图片处理失败，请重新拍摄");
                }
            }
        }.handleImage(path);
    }

    /**
     * 上传结果消息
     */
    private static final int SUCCESS_WHAT=291;
    /**
     * The two codes need only differ from each other; the handler compares msg.what against them.
     */
    private static final int FAILE_WHAT=801;
    /**
     * @Description: 获取所有的成功队列
     */
    private List<PicModel> getGalleryList(){
        List<PicModel> allModels=new ArrayList<>();
        for (GridModel model:gridHelper.getSuccessList()){
            PicModel picModel=new PicModel();
            picModel.setUrl(model.getUploadName());
            allModels.add(picModel);
        }
        return allModels;
    }

    /**
     * Joins upload names with commas: "a.jpg" and "b.jpg" first build ",a.jpg,b.jpg", and dropping
     * the first character gives "a.jpg,b.jpg"; no pictures give an empty string.
     */
    private String getPicturePath(){
        List<GridModel> allModels=gridHelper.getSuccessList();
        String paths="";
        for (GridModel gridModel:allModels){
            paths+=","+gridModel.getUploadName();
        }

        if (!XString.isEmpty(paths)) {
            paths=paths.substring(1);
        }

        return paths;
    }

    private void showPopupWindow(){
        // Option index 0 is the album and index 1 the camera, matching the order of the
        // addChildren calls below.
        SheetPopWindow popWindow=new SheetPopWindow(this);
        OptionButton photo=new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera=new OptionButton(mContext);
        camera.initView("拍照");

        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                switch (index){
                    case 0:
                        //调用相册
                        albumImage();
                        break;
                    case 1:
                        //拍照
                        albumCamera();
                        break;
                }
            }
        });

        popWindow.showSheet();

    }

    /**
     * 是否可用
     * @param state
     */
    private void setSaveBtnState(boolean state){
        // Background and enabled state always change together, so the look matches whether Next
        // can be pressed.
        if (state) {
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);
        }else{
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);
        }
    }


    /**
     * 旋转动画
     * @param down
     */
    private void rotateIcon(boolean down){
        //旋转动画
        Animation rotateAnimation = new RotateAnimation(down?180:0,down?180:0,
                Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        // From and to angles are equal, so the arrow jumps to 180 degrees while the name dropdown
        // is open and back to 0 when it closes; fillAfter keeps that angle after the 50 ms run.
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatCount(0);//动画的反复次数
        rotateAnimation.setInterpolator(new LinearInterpolator());//匀速
        //开始动画
        selectIcon.startAnimation(rotateAnimation);
    }
}
