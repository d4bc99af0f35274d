/*
 * Collects a patient's phone, name, age, gender, departments and symptoms before opening
 * CallInquiryActivity; for a follow-up call it also collects feedback on the last medicine and new
 * symptoms. The form can be prefilled from a CallPatientInfoEntity intent extra, from a patient
 * picked in ChoicePatientActivity, or from a phone-number search whose results open a phone popup
 * and then a popup of patients under the same user. Departments come from DoctorDao.getAllDisease,
 * are filtered by age and gender, and decide the inquiry type. Most edits re-run checkNextBtn to
 * enable or disable the next button. On press, a patient without a patientId is registered first,
 * then the form is stored as JSON through UserData and the next screen opens.
 */
package com.norrofen.dachuan.view.activity.car.call;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.view.activity.patient.ChoicePatientActivity;
import com.norrofen.dachuan.view.adapter.SelectNameAdapter;
import com.norrofen.dachuan.view.adapter.SelectPhoneAdapter;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.dachuan.view.widget.popupwindow.ChoiceYiKeWindow;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CallPatientInfoActivity extends MXBaseActivity {
    private static final String TAG = CallPatientInfoActivity.class.getSimpleName();

    /**
     * Request code for ChoicePatientActivity; onActivityResult fills the form for this code
     * whenever result data is present.
     */
    public static final int REQUEST_PATIENT_CODE = 500;
    /**
     * A result with this request code and result code 200 makes onActivityResult finish this
     * screen.
     */
    public static final int REQUEST_CALL_CODE = 600;
    //返回
    private Button backBtn;
    //下一步
    private Button nextBtn;
    //已输入字数
    private TextView surplusTv;
    /**
     * Character count of the follow-up symptom text, refreshed in that field's afterTextChanged.
     */
    private TextView fuZhenSurplusTv;
    //患者手机
    private EditText phoneEdit;
    /**
     * Anchor under which the phone search popup drops down.
     */
    private View phoneBottomView;
    /**
     * Anchor under which the same-user name popup drops down.
     */
    private View nameBottomView;
    //患者姓名
    private EditText nameEdit;
    //患者年龄
    private EditText ageEdit;
    // 症状描述
    private ScrollEditText symptomEdit;
    //下箭头
    private ImageView selectIcon;
    //选择患者
    private RelativeLayout choicePatientLayout;
    //选择姓名Layout
    private LinearLayout selectNameLayout;
    //男
    private LinearLayout genderManLayout;
    //女
    private LinearLayout genderWoManLayout;
    private ImageView genderManIcon;
    private ImageView genderWoManIcon;
    private TextView genderManTv;
    private TextView genderWoManTv;
    //就诊医科
    private LinearLayout choiceYiKeLayout;
    private TextView yikeValueTv;
    //复诊根布局
    private LinearLayout fuZhenRootLayout;
    //疗效反馈
    private LinearLayout noPerLayout;           //无效
    private LinearLayout thirtyPerLayout;       //30%
    private LinearLayout sixtyPerLayout;        //60%
    private LinearLayout goodPerLayout;         //非常好

    private ImageView noPerIcon;                //无效
    private ImageView thirtyPerIcon;            //30%
    private ImageView sixtyPerIcon;             //60%
    private  ImageView goodPerIcon;             //非常好

    private TextView noPerTv;                   //无效
    private TextView thirtyPerTv;               //30%
    private TextView sixtyPerTv;                //60%
    private TextView goodPerTv;                 //非常好
    //本次复诊症状
    private TextView fuzhenSymptomEdit;

    /**
     * Set to this activity in initObject and used as the Context for the DAOs, popups and colour
     * lookups.
     */
    private Context mContext;
    private PatientDao patientDao;
    private DoctorDao doctorDao;
    /**
     * Each of these four models is assigned in a task's doThread and read in that same task's
     * onSuccess, so they live as fields that both callbacks can reach.
     */
    private Model<PatientDetailEntity> registerModel;
    private Model<DiseaseEntity> allModel;
    private Model<PatientListEntity> listModel;
    private Model<PatientListEntity> namesModel;
    /**
     * Full department list from the server. While it is empty, a click on the department row
     * fetches the list before the picker can open.
     */
    private List<DiseaseEntity> allList;
    /**
     * Departments currently chosen. parseDisease and checkOnlyWaiKe read it to derive the inquiry
     * type, and resertDisease empties it.
     */
    private List<DiseaseEntity> mCheckList;

    /**
     * Results of the phone search shown by the phone popup. The list is cleared and refilled in
     * place rather than reassigned, because the popup adapter was built from this list object.
     */
    private List<PatientListEntity> patientList;
    /**
     * Patients under the userId of the chosen phone result, shown by the name popup. The name row
     * only opens that popup while this list is non-empty.
     */
    private List<PatientListEntity> patientPhoneList;
    private PopupWindow popPhoneWindow;
    private SelectPhoneAdapter popPhoneAdapter;
    private PopupWindow popNameWindow;
    private SelectNameAdapter popNameAdapter;
    /**
     * Set in showPhoneWindow and showNameWindow and reset by the dismiss listeners, so
     * showAsDropDown is not called on a popup that is already showing.
     */
    private boolean popPhoneShow=false;
    private boolean popNameShow=false;
    /**
     * Empty until a patient is prefilled, picked or registered. The next button registers a new
     * patient while it is empty.
     */
    private String patientId="";
    private String userId="";
    /**
     * When non-empty, the call is a follow-up: the follow-up section is shown, the old description
     * is trimmed, and a feedback option plus follow-up symptom text become required.
     */
    private String oldCallId="";
    /**
     * Comma-joined ids of the chosen departments, for example "3,7". Empty means none is chosen,
     * which keeps the next button disabled.
     */
    private String yikeIds="";

    /**
     * Optional prefill read from the "patient" intent extra. When it is null, the form starts
     * blank.
     */
    private CallPatientInfoEntity infoEntity;

    /**
     * The value 0 draws the man option as selected in setGender, and any other value draws the
     * woman option. nextAction sends it as its decimal string.
     */
    private int gender=0;
    /**
     * Selected feedback option: -1 means none, and 0 to 3 map to the four feedback texts written
     * in nextAction.
     */
    private int fuzhenPer=-1;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_patient_info_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initElements() {
        backBtn= (Button) findViewById(R.id.back_btn);
        nextBtn= (Button) findViewById(R.id.next_btn);
        surplusTv= (TextView) findViewById(R.id.edit_free_count);
        fuZhenSurplusTv= (TextView) findViewById(R.id.fuzhen_edit_free_count);

        phoneEdit= (EditText) findViewById(R.id.patient_phone);
        phoneBottomView=findViewById(R.id.phone_popup_root);
        nameBottomView=findViewById(R.id.name_popup_root);

        nameEdit= (EditText) findViewById(R.id.patient_name);
        ageEdit= (EditText) findViewById(R.id.patient_age);
        symptomEdit= (ScrollEditText) findViewById(R.id.edit_text);

        selectIcon= (ImageView) findViewById(R.id.name_same_down_arrow);
        choicePatientLayout= (RelativeLayout) findViewById(R.id.choice_patient_layout);
        selectNameLayout= (LinearLayout) findViewById(R.id.name_same_layout);

        genderManLayout= (LinearLayout) findViewById(R.id.gender_man_layout);
        genderWoManLayout= (LinearLayout) findViewById(R.id.gender_woman_layout);

        genderManIcon= (ImageView) findViewById(R.id.gender_man_icon);
        genderWoManIcon= (ImageView) findViewById(R.id.gender_woman_icon);
        genderManTv= (TextView) findViewById(R.id.gender_man_text);
        genderWoManTv= (TextView) findViewById(R.id.gender_woman_text);

        choiceYiKeLayout= (LinearLayout) findViewById(R.id.jiuzhenyike_layout);
        yikeValueTv= (TextView) findViewById(R.id.jiuzhenyike_value_tv);

        fuZhenRootLayout= (LinearLayout) findViewById(R.id.fuzhen_root_layout);

        noPerLayout= (LinearLayout) findViewById(R.id.no_per_layout);
        thirtyPerLayout= (LinearLayout) findViewById(R.id.c_30_per_layout);
        sixtyPerLayout= (LinearLayout) findViewById(R.id.c_60_per_layout);
        goodPerLayout= (LinearLayout) findViewById(R.id.c_100_per_layout);

        noPerIcon= (ImageView) findViewById(R.id.no_per_icon);
        thirtyPerIcon= (ImageView) findViewById(R.id.c_30_per_icon);
        sixtyPerIcon= (ImageView) findViewById(R.id.c_60_per_icon);
        goodPerIcon= (ImageView) findViewById(R.id.c_100_per_icon);

        noPerTv= (TextView) findViewById(R.id.no_per_tv);
        thirtyPerTv= (TextView) findViewById(R.id.c_30_per_tv);
        sixtyPerTv= (TextView) findViewById(R.id.c_60_per_tv);
        goodPerTv= (TextView) findViewById(R.id.c_100_per_tv);

        fuzhenSymptomEdit= (TextView) findViewById(R.id.fuzhen_edit_text);
        // Runs after every view is bound, so the default gender 0 draws the man option as selected
        // from the start.
        setGender();
    }

    @Override
    protected void initObject() {
        mContext=this;
        patientDao=new PatientDao(mContext,this);
        doctorDao=new DoctorDao(mContext,this);
        allList =new ArrayList<>();
        mCheckList =new ArrayList<>();
        patientList =new ArrayList<>();
        patientPhoneList=new ArrayList<>();
        // The popups are built after the lists above exist, because each adapter is constructed
        // from patientList or patientPhoneList.
        initPhoneWindow();
        initNameWindow();
    }

    @Override
    protected void initInterFace() {
        // The extra may be absent, so initData checks for null before prefilling.
        infoEntity= (CallPatientInfoEntity) getIntent().getSerializableExtra("patient");
        // Clears any call info UserData stored earlier. The back button and the back key clear it
        // again on leaving.
        UserData.getInstance(mContext).clearCallInfo();
    }

    @Override
    protected void initData() {
        // infoEntity is read in initInterFace, so this hook depends on that one having run first.
        if(infoEntity!=null) {
            setPatientInfo();
        }
    }

    /**
     * Redraws the two gender options from the gender field alone, so callers assign gender before
     * calling this.
     */
    private void setGender(){
        if(gender==0){
            genderManIcon.setImageResource(R.mipmap.check_select);
            genderWoManIcon.setImageResource(R.mipmap.check_normal);
            genderManTv.setTextColor(ContextCompat.getColor(this,R.color.m_content_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(this,R.color.m_description_text_color));
        }else{
            genderManIcon.setImageResource(R.mipmap.check_normal);
            genderWoManIcon.setImageResource(R.mipmap.check_select);
            genderManTv.setTextColor(ContextCompat.getColor(this,R.color.m_description_text_color));
            genderWoManTv.setTextColor(ContextCompat.getColor(this,R.color.m_content_text_color));
        }
    }
    /**
     * Fills the form from infoEntity, keeps the ids it carries, and locks phone, name and age
     * against typing.
     */
    private void setPatientInfo(){
        // With isFilter false, setting the phone text does not trigger a search from the phone
        // TextWatcher. It is turned back on before the age is set.
        isFilter=false;
        patientId=infoEntity.getPatientId();
        userId=infoEntity.getUserId();
        oldCallId=infoEntity.getOldCallId();
        nameEdit.setText(infoEntity.getPatientName());
        phoneEdit.setText(infoEntity.getPatientPhone());
        isFilter=true;
        // Setting the age fires the age watcher, which calls resertDisease and clears yikeIds. For
        // that reason, the department restore below has to come after this line.
        ageEdit.setText(""+infoEntity.getPatientAge());
        gender=infoEntity.getPatientSex();
        setGender();
        if(!XString.isEmpty(infoEntity.getDepartment())) {
            // Loads departments without opening the picker. The success callback maps infoEntity's
            // department ids back to entities and refills yikeIds.
            getAllDisease(false);
        }
        //处理患者描述
        String describe=infoEntity.getPatientDescribe();
        // In a follow-up, the stored description has earlier feedback or details appended.
        // Everything from one character before the first marker onward is cut, so
        // "头痛\n上次服药后的疗效反馈…" becomes "头痛". The feedback marker is checked before "【问诊详情】".
        if(!XString.isEmpty(oldCallId)){
            try{
                if(describe.contains("上次服药后的疗效反馈")){
                    describe=describe.substring(0,describe.indexOf("上次服药后的疗效反馈")-1);
                }else if(describe.contains("【问诊详情】")){
                    describe=describe.substring(0,describe.indexOf("【问诊详情】")-1);
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        symptomEdit.setText(describe);
        if(!XString.isEmpty(describe)){
            // The counter starts at the length of the restored text; a 12-character description
            // shows "12".
            surplusTv.setText(""+describe.length());
        }else{
            surplusTv.setText("0");
        }
        // Changing patients through the picker is then governed only by isCanModifyInfo, and
        // gender cannot be changed on this path.
        choicePatientLayout.setClickable(false);

        phoneEdit.setFocusable(false);
        phoneEdit.setFocusableInTouchMode(false);
        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);
        ageEdit.setFocusable(false);
        ageEdit.setFocusableInTouchMode(false);
        canModifyUser=infoEntity.isCanModifyInfo();
        canModifyGender=false;
        if(!XString.isEmpty(oldCallId)) {
            fuZhenRootLayout.setVisibility(View.VISIBLE);
        }
        // The department part may still be empty here. getAllDisease's callback calls checkNextBtn
        // again once yikeIds is restored.
        checkNextBtn();
    }
    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserData.getInstance(mContext).clearCallInfo();
                finish();
            }
        });
        choicePatientLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canModifyUser is false only when a prefilled entity forbids changes. Picking or
                // selecting a patient sets it back to true.
                if(canModifyUser) {
                    Intent intent = new Intent(mContext, ChoicePatientActivity.class);
                    intent.putExtra("desc", "请选择为谁呼叫名医");
                    startActivityForResult(intent, REQUEST_PATIENT_CODE);
                }
            }
        });

        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The button state is recomputed when the phone field loses focus, because the
                // phone watcher only searches and does not gate.
                if(!hasFocus){
                    checkNextBtn();
                }
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A search starts once the text has at least 3 characters, for example "138", and
                // each further keystroke starts another one. Programmatic setText calls turn
                // isFilter off to skip this.
                if(isFilter && s.length()>=3) {
                    filterPatient(s.toString());
                }
            }
        });
        selectNameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name row toggles the popup. It only opens when the same-user list
                // has entries.
                if(popNameShow){
                    popNameWindow.dismiss();
                }else{
                    if(patientPhoneList.size()>0){
                        showNameWindow();
                    }
                }
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the name disables the button here. checkNextBtn itself does not look at
                // the name, so a non-empty name defers to the other fields.
                if(!XString.isEmpty(s.toString().trim())){
                    checkNextBtn();
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every age change, including programmatic setText, clears the chosen departments,
                // because filterDisease decides from the age which departments are allowed.
                resertDisease();
                if(!XString.isEmpty(s.toString().trim())){
                    checkNextBtn();
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        genderManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A gender change clears the departments because filterDisease hides a different
                // department for each gender.
                if(canModifyGender) {
                    if (gender != 0) {
                        gender = 0;
                        setGender();
                        resertDisease();
                    }
                }
            }
        });
        genderWoManLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(canModifyGender) {
                    if (gender != 1) {
                        gender = 1;
                        setGender();
                        resertDisease();
                    }
                }
            }
        });

        symptomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!XString.isEmpty(s.toString().trim())){
                    checkNextBtn();
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count includes whitespace; only the gating check above trims the text.
                surplusTv.setText(""+s.length());
            }
        });

        choiceYiKeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With departments already loaded, the picker opens directly. Otherwise an age is
                // required first, because filterDisease needs it, and then the list is fetched
                // with the picker shown on success.
                if(allList.size()>0){
                    showChoiceYikeWindow();
                }else{
                    if(XString.isEmpty(ageEdit.getText().toString())){
                        showInfo("请输入患者年龄");
                    }else {
                        getAllDisease(true);
                    }
                }
            }
        });
        noPerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the option that is already selected clears the choice. Otherwise the
                // option is selected and the other three are greyed; the next three handlers
                // follow the same pattern for values 1, 2 and 3.
                if(fuzhenPer!=0){
                    fuzhenPer=0;
                    checkNextBtn();
                    noPerIcon.setImageResource(R.mipmap.no_per_select);
                    thirtyPerIcon.setImageResource(R.mipmap.c_30_per_normal);
                    sixtyPerIcon.setImageResource(R.mipmap.c_60_per_normal);
                    goodPerIcon.setImageResource(R.mipmap.c_100_per_normal);

                    noPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_content_text_color));
                    thirtyPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
                    sixtyPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
                    goodPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
                }else{
                    resetLiaoXiaoPerStatus();
                }
            }
        });
        thirtyPerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fuzhenPer!=1) {
                    fuzhenPer=1;
                    checkNextBtn();
                    noPerIcon.setImageResource(R.mipmap.no_per_normal);
                    thirtyPerIcon.setImageResource(R.mipmap.c_30_per_select);
                    sixtyPerIcon.setImageResource(R.mipmap.c_60_per_normal);
                    goodPerIcon.setImageResource(R.mipmap.c_100_per_normal);
                    noPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    thirtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                    sixtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    goodPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                }else{
                    resetLiaoXiaoPerStatus();
                }
            }
        });

        sixtyPerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fuzhenPer!=2) {
                    fuzhenPer=2;
                    checkNextBtn();
                    noPerIcon.setImageResource(R.mipmap.no_per_normal);
                    thirtyPerIcon.setImageResource(R.mipmap.c_30_per_normal);
                    sixtyPerIcon.setImageResource(R.mipmap.c_60_per_select);
                    goodPerIcon.setImageResource(R.mipmap.c_100_per_normal);
                    noPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    thirtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    sixtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                    goodPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                }else{
                    resetLiaoXiaoPerStatus();
                }
            }
        });
        goodPerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fuzhenPer!=3) {
                    fuzhenPer=3;
                    checkNextBtn();
                    noPerIcon.setImageResource(R.mipmap.no_per_normal);
                    thirtyPerIcon.setImageResource(R.mipmap.c_30_per_normal);
                    sixtyPerIcon.setImageResource(R.mipmap.c_60_per_normal);
                    goodPerIcon.setImageResource(R.mipmap.c_100_per_select);
                    noPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    thirtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    sixtyPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_description_text_color));
                    goodPerTv.setTextColor(ContextCompat.getColor(mContext, R.color.m_content_text_color));
                }else{
                    resetLiaoXiaoPerStatus();
                }
            }
        });

        fuzhenSymptomEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!XString.isEmpty(s.toString().trim())){
                    checkNextBtn();
                }else{
                    setSaveBtnState(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                fuZhenSurplusTv.setText(""+s.length());
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //没有患者id时先注册患者
                if(!XString.isEmpty(patientId)){
                    nextAction();
                }else{
                    registerPatient(phoneEdit.getText().toString(),nameEdit.getText().toString(),gender,ageEdit.getText().toString());
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // The back key clears stored call info and finishes without passing the event to super.
        // Other keys go through the normal handling.
        if(keyCode== KeyEvent.KEYCODE_BACK){
            UserData.getInstance(mContext).clearCallInfo();
            finish();
            b=true;
        }else{
            b=super.onKeyDown(keyCode, event);
        }
        return b;
    }

    /**
     * The button is enabled only when phone, age, symptom text and yikeIds are all non-empty. A
     * follow-up additionally needs follow-up symptom text and a feedback option other than -1.
     */
    private void checkNextBtn(){
        if(XString.isEmpty(phoneEdit.getText().toString().trim())
                || XString.isEmpty(ageEdit.getText().toString().trim()) || XString.isEmpty(yikeIds)
                || XString.isEmpty(symptomEdit.getText().toString().trim())){
            setSaveBtnState(false);
        }else{
            if(!XString.isEmpty(oldCallId)){
                if(XString.isEmpty(fuzhenSymptomEdit.getText().toString().trim()) || fuzhenPer==-1){
                    setSaveBtnState(false);
                }else{
                    setSaveBtnState(true);
                }
            }else{
                setSaveBtnState(true);
            }
        }
    }

    /**
     * Returns the feedback choice to none (-1), which disables the next button on a follow-up, and
     * greys all four options.
     */
    private void resetLiaoXiaoPerStatus(){
        fuzhenPer=-1;
        checkNextBtn();
        noPerIcon.setImageResource(R.mipmap.no_per_normal);
        thirtyPerIcon.setImageResource(R.mipmap.c_30_per_normal);
        sixtyPerIcon.setImageResource(R.mipmap.c_60_per_normal);
        goodPerIcon.setImageResource(R.mipmap.c_100_per_normal);
        noPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
        thirtyPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
        sixtyPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
        goodPerTv.setTextColor(ContextCompat.getColor(mContext,R.color.m_description_text_color));
    }

    /**
     * Builds a SaveCallInfoEntity from the current form, stores it through UserData, and opens
     * CallInquiryActivity with the inquiry type.
     */
    private void nextAction(){
        SaveCallInfoEntity entity=new SaveCallInfoEntity();
        entity.setPatientAge(ageEdit.getText().toString());
        entity.setPatientDescribe(symptomEdit.getText().toString());
        entity.setReviewDescription(fuzhenSymptomEdit.getText().toString());
        // With fuzhenPer at -1, no case matches and the feedback is left unset.
        switch(fuzhenPer){
            case 0:
                entity.setFeedback("无效");
                break;
            case 1:
                entity.setFeedback("30%有效");
                break;
            case 2:
                entity.setFeedback("60%有效");
                break;
            case 3:
                entity.setFeedback("100%有效");
                break;
        }
        entity.setPatientSex(""+gender);
        entity.setPatientName(nameEdit.getText().toString());
        entity.setPatientPhone(phoneEdit.getText().toString());
        entity.setUserId(userId);
        entity.setPatientId(patientId);

        entity.setDepartment(yikeIds);
        entity.setOldCallId(oldCallId);
        entity.setType(getInquiryType());

        // The stored entity is reused only when it matches on patientId, inquiry type and
        // department ids. Otherwise the freshly built entity replaces it; on reuse, only the
        // description, follow-up text and feedback change and the other stored fields stay as they
        // were.
        SaveCallInfoEntity saveCallInfoEntity=UserData.getInstance(mContext).getCallZhengInfo();
        if(saveCallInfoEntity==null || !saveCallInfoEntity.getPatientId().equals(patientId) || saveCallInfoEntity.getType()!=getInquiryType()
                || !saveCallInfoEntity.getDepartment().equals(yikeIds)){
            saveCallInfo(entity);
        }else{
            saveCallInfoEntity.setPatientDescribe(symptomEdit.getText().toString());
            saveCallInfoEntity.setReviewDescription(fuzhenSymptomEdit.getText().toString());
            // On the reuse path the feedback is stored as the same text set above.
            saveCallInfoEntity.setFeedback(entity.getFeedback());
            saveCallInfo(saveCallInfoEntity);
        }


        // This screen does not finish here. It only closes on the back actions or through a
        // REQUEST_CALL_CODE result with code 200.
        Intent intent=new Intent(mContext,CallInquiryActivity.class);
        intent.putExtra("type",getInquiryType());
        startActivity(intent);
    }

    private void saveCallInfo(SaveCallInfoEntity entity){
        // Serialised to JSON with fastjson and handed to UserData as a string.
        UserData.getInstance(mContext).saveCallZhengInfo(JSON.toJSONString(entity));
    }

    /**
     * Derives the type by priority from the chosen department names: 1 for 中医儿科, 2 for 中医妇科, 3 for
     * 中医男科, 5 if checkOnlyWaiKe holds, and 4 otherwise. For example, choosing 中医妇科 together with
     * 中医儿科 gives 1. With fewer than two distinct names, yikeIds equal to "-1" yields 4 before any
     * name is checked.
     */
    private int getInquiryType(){
        int type;
        Map<String,DiseaseEntity> checkMap= parseDisease();
        if(checkMap.size()>1){
            if(checkMap.containsKey("中医儿科")){
                type=1;
            }else if(checkMap.containsKey("中医妇科")){
                type=2;
            }else if(checkMap.containsKey("中医男科")){
                type=3;
            }else if(checkOnlyWaiKe()){
                type=5;
            }else{
                type=4;
            }
        }else{
            // With no department chosen, yikeIds is "" rather than "-1", so the checks fall
            // through to checkOnlyWaiKe, which returns true on an empty list, giving type 5.
            if(yikeIds.equals("-1")){
                type=4;
            }else if(checkMap.containsKey("中医儿科")){
                type=1;
            }else if(checkMap.containsKey("中医妇科")){
                type=2;
            }else if(checkMap.containsKey("中医男科")){
                type=3;
            }else if(checkOnlyWaiKe()){
                type=5;
            }else{
                type=4;
            }
        }
        return type;
    }
    /**
     * Returns true when every chosen department is one of the seven names tested below. The loop
     * stops at the first other name, and an empty mCheckList gives true.
     */
    private boolean checkOnlyWaiKe(){
        boolean flag=true;
        for(DiseaseEntity en:mCheckList){
            if(!en.getName().equals("中医全科") && !en.getName().equals("耳鼻喉科") && !en.getName().equals("中医眼科") &&
                    !en.getName().equals("中医骨科") && !en.getName().equals("中医外科") &&
                    !en.getName().equals("乳腺病科") && !en.getName().equals("皮肤病科")){
                flag=false;
                break;
            }
        }
        return flag;
    }

    /**
     * Registers through PatientDao, sending sex as a string so that 1 becomes "1". On success it
     * stores the new patient and user ids and continues to nextAction. A null bean stops without a
     * message, and server or HTTP failures show their message.
     */
    private void registerPatient(final String phone, final String name, final Integer sex, final String age){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(registerModel.getHttpSuccess()){
                    if(registerModel.getSuccess()){
                        if(registerModel.getBean()!=null) {
                            patientId=""+registerModel.getBean().getId();
                            userId=""+registerModel.getBean().getUserId();
                            nextAction();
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
                registerModel=patientDao.registerPatient(phone,name,""+String.valueOf(sex),age);
            }
        };
    }

    /**
     * Turned off around programmatic phone setText calls so the phone watcher does not start a
     * search.
     */
    private boolean isFilter=true;

    private void filterPatient(final String tel){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                // A failed request leaves the previous results and the popup untouched. A
                // successful empty result clears the list but does not show the popup.
                if(listModel.getHttpSuccess() && listModel.getSuccess()){
                    patientList.clear();
                    if(listModel.getListDatas()!=null && listModel.getListDatas().size()>0){
                        patientList.addAll(listModel.getListDatas());
                        showPhoneWindow();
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
     * Both popups are 200 by 122 dp and are dismissed when the user touches outside them.
     */
    private void initPhoneWindow(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.select_popupwindow_layout,null, false);
        ListView listView= (ListView) view.findViewById(R.id.select_popupWin_listView);
        int width= XSize.dp2Px(mContext,200);
        int height=XSize.dp2Px(mContext,122);
        popPhoneWindow=new PopupWindow(view,width,height);
        popPhoneWindow.setOutsideTouchable(true);
        popPhoneAdapter=new SelectPhoneAdapter(mContext,patientList,R.layout.select_phone_popup_item);
        listView.setAdapter(popPhoneAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a phone result hides the keyboard, fills the phone, and fetches every
                // patient under that result's userId.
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
        popPhoneAdapter.notifyDataSetChanged();
        if(!popPhoneShow) {
            popPhoneWindow.showAsDropDown(phoneBottomView);
        }
        popPhoneShow=true;
    }

    ////////////////////下面操作姓名/////////////////////
    private void initNameWindow(){
        View view= LayoutInflater.from(mContext).inflate(R.layout.select_popupwindow_layout,null, false);
        ListView listView= (ListView) view.findViewById(R.id.select_popupWin_listView);
        int width= XSize.dp2Px(mContext,200);
        int height=XSize.dp2Px(mContext,122);
        popNameWindow=new PopupWindow(view,width,height);
        popNameWindow.setOutsideTouchable(true);
        popNameAdapter=new SelectNameAdapter(mContext,patientPhoneList,R.layout.select_phone_popup_item);
        listView.setAdapter(popNameAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a name fills the whole form from that patient and keeps the name row
                // visible, so the user can switch again.
                initPatientByUserId(patientPhoneList.get(position),true);
                popNameWindow.dismiss();
            }
        });
        popNameWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popNameShow=false;
                // Turns the arrow back to its resting angle whenever the name popup closes,
                // including outside touches.
                rotateIcon(false);
            }
        });
    }
    /**
     * Refreshes the list, opens the popup if it is closed, and turns the arrow to 180 degrees.
     */
    private void showNameWindow(){
        popNameAdapter.notifyDataSetChanged();
        if(!popNameShow) {
            popNameWindow.showAsDropDown(nameBottomView);
            rotateIcon(true);
        }
        popNameShow=true;
    }

    /**
     * isFilter is turned back on right after the fetch starts, so only the synchronous setText is
     * shielded from starting a new search.
     */
    private void setPatientInfo(PatientListEntity entity){
        isFilter=false;
        phoneEdit.setText(entity.getTel());
        phoneEdit.setSelection(phoneEdit.getText().length());
        getPatients(entity.getUserId());
        isFilter=true;
    }
    /**
     * On success, replaces patientList's same-user list, reveals the name row and opens the name
     * popup. An empty or failed result leaves the row as it was.
     */
    private void getPatients(final long userId){
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(namesModel.getHttpSuccess() && namesModel.getSuccess()){
                    patientPhoneList.clear();
                    if(namesModel.getListDatas()!=null && namesModel.getListDatas().size()>0){
                        patientPhoneList.addAll(namesModel.getListDatas());
                        selectNameLayout.setVisibility(View.VISIBLE);
                        showNameWindow();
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
     * Copies the chosen patient into the form and ids, and locks name and age. The phone field
     * stays editable here, unlike in onActivityResult.
     */
    private void initPatientByUserId(PatientListEntity entity,boolean showNameSelect){
        isFilter=false;
        patientId=""+entity.getPatientId();
        nameEdit.setText(entity.getName());
        phoneEdit.setText(entity.getTel());
        // This setText fires the age watcher, so any chosen departments are cleared and must be
        // picked again.
        ageEdit.setText(""+entity.getAge());
        gender=entity.getSex();
        userId=""+entity.getUserId();
        setGender();

        nameEdit.setFocusable(false);
        nameEdit.setFocusableInTouchMode(false);
        ageEdit.setFocusable(false);
        ageEdit.setFocusableInTouchMode(false);

        canModifyUser=true;
        canModifyGender=false;

        selectNameLayout.setVisibility(showNameSelect?View.VISIBLE:View.GONE);
        checkNextBtn();
        isFilter=true;
    }

    /**
     * Empties the department choice in the ids, the label and mCheckList, and disables the next
     * button until departments are picked again.
     */
    private void resertDisease(){
        yikeIds="";
        yikeValueTv.setText("");
        mCheckList.clear();
        setSaveBtnState(false);
    }

    /**
     * Fetches all departments. When showChoiceWindow is true, a loading indicator is shown and the
     * picker opens on success. Otherwise the departments in infoEntity are restored and
     * checkNextBtn is re-run.
     */
    private void getAllDisease(final boolean showChoiceWindow){
        if(showChoiceWindow){
            showLoading();
        }
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                if(showChoiceWindow) {
                    closeLoading();
                }
                if(allModel.getHttpSuccess()) {
                    if(allModel.getSuccess()) {
                        if(allModel.getListDatas()!=null && allModel.getListDatas().size()>0) {
                            allList.clear();
                            allList.addAll(allModel.getListDatas());
                            if(showChoiceWindow){
                                showChoiceYikeWindow();
                            }else{
                                // Ids are matched in the order they appear in the department
                                // string, and an id with no matching entity is skipped. For "3,7",
                                // yikeIds grows to ",3,7" and the leading comma is then removed,
                                // giving "3,7".
                                if (!XString.isEmpty(infoEntity.getDepartment())) {
                                    String[] ids = infoEntity.getDepartment().split(",");
                                    String yikeValues = "";
                                    List<DiseaseEntity> checkList=new ArrayList<>();
                                    for (String id : ids) {
                                        for (DiseaseEntity en : allList) {
                                            if (String.valueOf(en.getId()).equals(id)) {
                                                checkList.add(en);
                                                yikeIds = yikeIds + "," + en.getId();
                                                yikeValues = yikeValues + "," + en.getName();
                                                break;
                                            }
                                        }
                                    }
                                    if(!XString.isEmpty(yikeIds)) {
                                        yikeIds = yikeIds.substring(1);
                                    }
                                    if(!XString.isEmpty(yikeValues)) {
                                        yikeValues = yikeValues.substring(1);
                                    }
                                    yikeValueTv.setText(yikeValues);
                                    mCheckList.addAll(checkList);
                                }
                                checkNextBtn();
                            }
                        }
                    }else{
                        showError(allModel.getMsg());
                    }
                }else{
                    showError(allModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                allModel= doctorDao.getAllDisease();
            }
        };
    }
    /**
     * Builds the departments the picker offers. The age is parsed as an integer, and an empty age
     * leaves the result empty. Then a department is removed according to gender.
     */
    private List<DiseaseEntity> filterDisease(){
        List<DiseaseEntity> result=new ArrayList<>();
        List<DiseaseEntity> list=new ArrayList<>();
        if(!XString.isEmpty(ageEdit.getText().toString())) {
            int age = Integer.parseInt(ageEdit.getText().toString());
            for (DiseaseEntity en : allList) {
                // At ages above 14, 中医儿科 is dropped, so 15 excludes it while 14 still keeps it.
                if(age>14) {
                    if (!en.getName().equals("中医儿科")) {
                        list.add(en);
                    }
                }else{
                    list.add(en);
                }
            }
        }
        for(DiseaseEntity en:list){
            // Gender 0 drops 中医妇科, and any other value drops 中医男科.
            if(gender==0){
                if(!en.getName().equals("中医妇科")){
                    result.add(en);
                }
            }else{
                if(!en.getName().equals("中医男科")){
                    result.add(en);
                }
            }
        }
        return result;
    }
    /**
     * Opens the department picker centred over the content root, with the current choice
     * pre-marked via parseDisease.
     */
    private void showChoiceYikeWindow(){
        ChoiceYiKeWindow popWin=new ChoiceYiKeWindow(mContext);
        popWin.initPopup(filterDisease(),parseDisease());
        popWin.showAtLocation(((ViewGroup)findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER,0,0);
        WindowManager.LayoutParams params=getWindow().getAttributes();
        // The activity window is dimmed to alpha 0.6 while the picker is open, and the dismiss
        // listener restores alpha 1 and removes the dim flag.
        params.alpha=0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        popWin.setOnDismissListener( new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams params=getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        popWin.setOnConfirmClickListener(new ChoiceYiKeWindow.OnConfirmClickListener() {
            @Override
            public void onClick(String ids, String showValue, List<DiseaseEntity> checkList) {
                // Confirming replaces the ids, the label and the checked list as a whole, then
                // recomputes the button state.
                yikeIds=ids;
                yikeValueTv.setText(showValue);
                mCheckList.clear();
                mCheckList.addAll(checkList);
                checkNextBtn();
            }
        });
    }
    /**
     * Keys the chosen departments by name in insertion order. Two entries with the same name
     * collapse into one, so getInquiryType's size test counts distinct names.
     */
    private Map<String,DiseaseEntity> parseDisease(){
        Map<String,DiseaseEntity> map=new LinkedHashMap<>();
        for(DiseaseEntity entity:mCheckList){
            map.put(entity.getName(),entity);
        }
        return map;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and non-null data are checked. A cancelled picker returns no data
        // and changes nothing.
        if(data!=null && requestCode==REQUEST_PATIENT_CODE){
                isFilter=false;
                PatientListEntity listEntity= (PatientListEntity) data.getSerializableExtra("patient");
                patientId=""+listEntity.getPatientId();
                userId=""+listEntity.getUserId();
                nameEdit.setText(listEntity.getName());
                phoneEdit.setText(listEntity.getTel());
                // Setting the age clears any chosen departments through the age watcher.
                ageEdit.setText(""+listEntity.getAge());
                gender=listEntity.getSex();
                setGender();
                isFilter=true;

                phoneEdit.setFocusable(false);
                phoneEdit.setFocusableInTouchMode(false);
                nameEdit.setFocusable(false);
                nameEdit.setFocusableInTouchMode(false);
                ageEdit.setFocusable(false);
                ageEdit.setFocusableInTouchMode(false);

                canModifyUser=true;
                canModifyGender=false;
                // The same-user name row is hidden because this patient came from the picker
                // rather than a phone search.
                selectNameLayout.setVisibility(View.GONE);
                checkNextBtn();
        }
        if(requestCode==REQUEST_CALL_CODE && resultCode==200){
              finish();
        }
    }

    /**
     * Sets both the background and the enabled flag, so the look of the button always matches
     * whether it can be tapped.
     */
    private void setSaveBtnState(boolean state){
        if(state){
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);
        }else{
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);
        }
    }

    /**
     * canModifyUser gates opening the patient picker, and canModifyGender gates the two gender
     * options. Each prefill or selection path sets canModifyGender to false.
     */
    private boolean canModifyUser=true;
    private boolean canModifyGender=true;

    /**
     * Start and end angles are equal and setFillAfter keeps the result, so the arrow jumps to 180
     * degrees when down is true and to 0 otherwise, instead of turning visibly.
     */
    private void rotateIcon(boolean down){
        RotateAnimation rotateAnimation=new RotateAnimation(down?180f:0f,down?180f:0f,
                Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setDuration(50);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        selectIcon.startAnimation(rotateAnimation);
    }

}
