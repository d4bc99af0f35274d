/*
 * Runs the app's main screen: four tab fragments under a bottom bar, a fifth prescribing button,
 * badge dots, push-message routing and an in-app update that ends in an APK install. The fragments
 * list and currIndex are the shared state that every tab switch reads and writes, and the
 * bottom-bar icons are redrawn from currIndex. MainPresenter does the remote work and answers
 * through the IMainView callbacks, which toggle badges, pass factory lists into the prescription
 * dialogs and pass update info to parseUpdate. Updates run along one chain: a broadcast to
 * UpdateReceiver, then presenter.initUpdate, initUpdate, parseUpdate, the dialog, download,
 * checkInstallUnKnowApp and installApp, which only installs an APK whose signatures match this
 * app's.
 */
package com.norrofen.dachuan.view.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MApplication;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.utils.DownloadUtil;
import com.norrofen.dachuan.view.activity.extract.DiagnosisExtractActivity;
import com.norrofen.dachuan.view.activity.inquiry.PatientChatActivity;
import com.norrofen.dachuan.view.activity.inquiry.ZhuLiChatActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationActivity;
import com.norrofen.dachuan.view.activity.mine.AttestationStateActivity;
import com.norrofen.dachuan.view.activity.mine.InvitePeersLayout;
import com.norrofen.dachuan.view.activity.patient.NewPatientActivity;
import com.norrofen.dachuan.view.activity.system.MessageCenterActivity;
import com.norrofen.dachuan.view.activity.user.LoginActivity;
import com.norrofen.dachuan.view.api.IMainView;
import com.norrofen.dachuan.view.fragment.DiscoverFragment;
import com.norrofen.dachuan.view.fragment.InquiryFragment;
import com.norrofen.dachuan.view.fragment.MineFragment;
import com.norrofen.dachuan.view.fragment.PatientFragment;
import com.norrofen.dachuan.view.presenter.MainPresenter;
import com.norrofen.dachuan.view.widget.dialog.AttestationDialog;
import com.norrofen.dachuan.view.widget.dialog.CreamInfoDialog;
import com.norrofen.dachuan.view.widget.dialog.HasNoFinishExtractDialog;
import com.norrofen.dachuan.view.widget.dialog.InvitePeersDialog;
import com.norrofen.dachuan.view.widget.dialog.MedicineFactoryChoiceDialog;
import com.norrofen.dachuan.view.widget.dialog.UpdateDialog;
import com.norrofen.dachuan.view.widget.popupwindow.ExtractPopupWindow;
import com.norrofen.library.base.mvp.view.BaseActivity;
import com.norrofen.library.util.XApp;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XNetWork;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.umeng.socialize.UMShareAPI;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends BaseActivity<IMainView,MainPresenter> implements IMainView, InquiryFragment.InquiryListener, PatientFragment.NewPatientListener, DiscoverFragment.DiscoverListener,EasyPermissions.PermissionCallbacks{

    private static final String TAG= "MainActivity";
    /**
     * Same string as Settings.ACTION_APPLICATION_DETAILS_SETTINGS; showNotificationDialog uses it
     * as the fallback screen below API 21.
     */
    public static final String SETTINGS_ACTION = "android.settings.APPLICATION_DETAILS_SETTINGS";
    /**
     * Request code for the unknown-sources settings screen; onActivityResult calls installApp
     * again when that screen returns RESULT_OK.
     */
    public static final int INSTALL_PERMISS_CODE = 3000;

    protected TextView tabsATextView;
    protected TextView tabsBTextView;
    protected TextView tabsCTextView;
    protected TextView tabsDTextView;
    protected TextView tabsETextView;
    protected ImageView tabsAimg;
    protected ImageView tabsBimg;
    protected ImageView tabsCimg;
    protected ImageView tabsDimg;
    protected ImageView tabsEimg;
    protected RelativeLayout tabsALayout;
    protected RelativeLayout tabsBLayout;
    protected RelativeLayout tabsCLayout;
    protected RelativeLayout tabsDLayout;
    protected RelativeLayout tabsELayout;
    /**
     * Container view into which every tab fragment is added; assigned in initElements and read by
     * initInterFace and selectChanged.
     */
    protected int contailId;//内容Id

    /**
     * Time in milliseconds of the last back press that showed the toast; starting at 0 makes the
     * first press always show it, because the gap is far above 2000.
     */
    protected long exitTime = 0;//按两次退出
    /**
     * Index into fragments of the visible tab, 0 to 3. showTab writes it last, so
     * obtainFragmentTransaction can still compare the target index against the old value.
     */
    protected int currIndex = 0;//当前显示的Fragment位置
    /**
     * Order is fixed by initObject: 0 inquiry, 1 patient, 2 discover, 3 mine. This matches tabs A
     * to D and the index 2 used for message type -2.
     */
    protected List<Fragment> fragments; //子Fragment队列

    /**
     * These may already be set by onAttachFragment before initObject runs; initObject then reuses
     * them instead of building a second copy.
     */
    private InquiryFragment inquiryFragment;
    private PatientFragment patientFragment;
    private DiscoverFragment discoverFragment;
    private MineFragment mineFragment;

    public boolean showInviteDialog=true;
    /**
     * Non-null while an update dialog exists. initUpdate tests it to avoid stacking dialogs, and
     * the download callbacks set it back to null.
     */
    private UpdateDialog upDateDialog;
    /**
     * Created afresh in showKaiFangWindow, then filled with the chosen flag and factory and saved
     * to UserData as JSON. medicineFactoryList and the cancel path of showNoFinishDiglog need it
     * to be non-null.
     */
    private SaveOrderEntity saveOrderEntity;

    /**
     * Badge dots for the tabs; the presenter callbacks toggle A, B and C between VISIBLE and GONE.
     */
    private View tabsABadge;
    private View tabsBBadge;
    private View tabsCBadge;
    private View tabsDBadge;

    /**
     * Registered in initObject and unregistered in onDestroy; the filter only matches the
     * APPLICATION.COME.TO.RESUME action.
     */
    private UpdateReceiver updateReceiver;
    private IntentFilter updateFilter;

    @Override
    protected boolean enableSliding() {
        return false;
    }

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main_layout);
    }

    @Override
    public MainPresenter initPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void initElements() {
        // Every tab view is bound here, so initEvent and changeBottomBarState depend on this
        // running before them.
        contailId=R.id.main_tabs_content;
        tabsALayout=(RelativeLayout)findViewById(R.id.main_tabs_a);
        tabsBLayout=(RelativeLayout)findViewById(R.id.main_tabs_b);
        tabsCLayout=(RelativeLayout)findViewById(R.id.main_tabs_c);
        tabsDLayout=(RelativeLayout)findViewById(R.id.main_tabs_d);
        tabsELayout=(RelativeLayout)findViewById(R.id.main_tabs_e);
        tabsAimg=(ImageView)findViewById(R.id.main_tabs_image_a);
        tabsBimg=(ImageView)findViewById(R.id.main_tabs_image_b);
        tabsCimg=(ImageView)findViewById(R.id.main_tabs_image_c);
        tabsDimg=(ImageView)findViewById(R.id.main_tabs_image_d);
        tabsEimg=(ImageView)findViewById(R.id.main_tabs_image_e);

        tabsATextView=(TextView)findViewById(R.id.main_tabs_text_a);
        tabsBTextView=(TextView)findViewById(R.id.main_tabs_text_b);
        tabsCTextView=(TextView)findViewById(R.id.main_tabs_text_c);
        tabsDTextView=(TextView)findViewById(R.id.main_tabs_text_d);
        tabsETextView=(TextView)findViewById(R.id.main_tabs_text_e);

        tabsABadge = findViewById(R.id.tabs_a_badge);
        tabsBBadge = findViewById(R.id.tabs_b_badge);
        tabsCBadge = findViewById(R.id.tabs_c_badge);
        tabsDBadge = findViewById(R.id.tabs_d_badge);
    }

    /**
     * The fragment manager reports each attached fragment here. Only the first instance of each
     * type is stored, so a fragment restored by the manager is the one later placed in fragments.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        if (inquiryFragment == null && fragment instanceof InquiryFragment)
            this.inquiryFragment = (InquiryFragment) fragment;
        if (patientFragment == null && fragment instanceof PatientFragment)
            this.patientFragment = (PatientFragment) fragment;
        if (discoverFragment == null && fragment instanceof DiscoverFragment)
            this.discoverFragment = (DiscoverFragment) fragment;
        if (mineFragment == null && fragment instanceof MineFragment)
            this.mineFragment = (MineFragment) fragment;
    }

    @Override
    protected void initObject() {
        // The add order below defines the tab indices used everywhere else.
        fragments=new ArrayList<Fragment>();
        if (inquiryFragment == null) inquiryFragment = new InquiryFragment();
        if (patientFragment == null) patientFragment = new PatientFragment();
        if (discoverFragment == null) discoverFragment = new DiscoverFragment();
        if (mineFragment == null) mineFragment=new MineFragment();
        fragments.add(inquiryFragment);
        fragments.add(patientFragment);
        fragments.add(discoverFragment);
        fragments.add(mineFragment);
        // Runtime permission requests only exist from API 23, so older devices skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            requestPermissions();
        // When the app's notifications are turned off, the user is prompted once per creation to
        // open the settings.
        if(!NotificationManagerCompat.from(this).areNotificationsEnabled()){
            showNotificationDialog();
        }
        // Each broadcast with this action makes the presenter fetch update info again. onDestroy
        // also removes a sticky broadcast with the same action.
        updateReceiver = new UpdateReceiver();
        updateFilter = new IntentFilter("APPLICATION.COME.TO.RESUME");
        registerReceiver(updateReceiver, updateFilter);
    }

    @Override
    protected void initInterFace() {
        // On a first start fragment 0 is not yet in the manager, so only it is added and the
        // others wait until selectChanged. After a restore it is already added, so showTab(0)
        // shows it and hides the rest.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();//调用fragment管理器的事务
        if(!fragments.get(0).isAdded()){
            transaction.add(contailId,fragments.get(0));//增加显示项
            transaction.commit(); //提交事务
        }else{
            showTab(0);
        }
        // Reset to the first tab in both branches, because showTab is not called on the add
        // branch.
        currIndex=0;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counts are requested only for a logged-in user; a logged-out resume makes no presenter
        // call.
        if (UserData.getInstance(MainActivity.this).getLogined()) {
            presenter.getDisCount();
            presenter.getNewPatients();
        }
    }

    @Override
    protected void initEvent() {
        // Tabs A to D share one pattern: a tap on the current tab is ignored, and a logged-out tap
        // opens LoginActivity without switching. selectChanged must come before
        // changeBottomBarState, because showTab inside it sets the currIndex that the icons are
        // drawn from.
        tabsALayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currIndex!=0){
                    if(UserData.getInstance(MainActivity.this).getLogined()){
                        selectChanged(0);
                        changeBottomBarState();
                    }else{
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    }
                }
            }
        });
        tabsBLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currIndex!=1) {
                    if(UserData.getInstance(MainActivity.this).getLogined()){
                        selectChanged(1);
                        changeBottomBarState();
                    }else{
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    }
                }
            }
        });
        tabsCLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currIndex!=2){
                    if(UserData.getInstance(MainActivity.this).getLogined()){
                        selectChanged(2);
                        changeBottomBarState();
                    }else{
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    }
                }

            }
        });
        tabsDLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(currIndex!=3) {
                    if(UserData.getInstance(MainActivity.this).getLogined()){
                        selectChanged(3);
                        changeBottomBarState();
                    }else{
                        startActivity(new Intent(MainActivity.this,LoginActivity.class));
                    }
                }
            }
        });

        // Tab E branches on the stored audit status. With 0 the attestation dialog opens. With 3,
        // a famous doctor gets the prescribing popup at once and any other doctor waits on
        // presenter.checkCanCallStatus. Any other status, for example 1, opens
        // AttestationStateActivity.
        tabsELayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserData.getInstance(MainActivity.this).getLogined()) {
                    if (UserData.getInstance(MainActivity.this).getAuditStatus() == 0) {
                        showAttestationDialog();
                    } else if (UserData.getInstance(MainActivity.this).getAuditStatus() == 3) {
                        if (UserData.getInstance(MainActivity.this).isFamous()) {
                            showKaiFangWindow();
                        } else {
                            presenter.checkCanCallStatus();
                        }
                    } else {
                        startActivity(new Intent(MainActivity.this, AttestationStateActivity.class));
                    }
                }else{
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver from initObject. Removing the sticky intent stops the next
        // receiver registered for this action from getting the old one at once.
        unregisterReceiver(updateReceiver);
        removeStickyBroadcast(new Intent("APPLICATION.COME.TO.RESUME"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so its share and login flows can finish.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        // Only a return from the unknown-sources screen with RESULT_OK retries the install;
        // installApp checks the file and signature again.
        if(resultCode==Activity.RESULT_OK&&requestCode==INSTALL_PERMISS_CODE){
            installApp();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents with a non-empty "msg" extra are routed; any other new intent is ignored
        // here.
        if(!XString.isEmpty(intent.getStringExtra("msg"))){
            getNotificationInfo(intent);
        }
    }

    /**
     * Expects msg to be a JSON object whose integer field "t" picks the target. Types not listed
     * in the switch do nothing.
     */
    private void getNotificationInfo(Intent getintent){
        String msg=getintent.getStringExtra("msg");
        JSONObject jObject= JSON.parseObject(msg);
        int messageType=jObject.getInteger("t");
        switch (messageType){
            case -3:
                Intent intent=new Intent(this, MessageCenterActivity.class);
                this.startActivity(intent);
                break;
            case -2:
                // Switches to the discover tab, index 2, from the XDelay(500) callback instead of
                // at once.
                new XDelay(500){
                    @Override
                    public void doThread() {
                        super.doThread();
                        selectChanged(2);
                        changeBottomBarState();
                    }
                };
                break;
            case -1:
                //新患者
                Intent intent1=new Intent(this, NewPatientActivity.class);
                this.startActivity(intent1);
                break;
            case 1:
                // The chat partner is whichever side is not this doctor. With uid 42 and
                // receiveUserId "42", patientId becomes sendUserId; otherwise it becomes
                // receiveUserId.
                String doctorId = String.valueOf(UserData.getInstance(this).getUid());
                boolean sendIsPatient = jObject.getString("receiveUserId").equals(doctorId);
                String patientId ="";
                if(sendIsPatient){
                    patientId = jObject.getString("sendUserId");
                }else{
                    patientId = jObject.getString("receiveUserId");
                }
                // A partner equal to MUri.ZHU_LI_ID gets its own chat screen; any other id goes to
                // PatientChatActivity with that id as an extra.
                if(patientId.equals(MUri.ZHU_LI_ID)){
                    Intent intent2=new Intent(this, ZhuLiChatActivity.class);
                    this.startActivity(intent2);
                }else{
                    Intent intent3=new Intent(this, PatientChatActivity.class);
                    intent3.putExtra("patientId",patientId);
                    this.startActivity(intent3);
                }
                break;
            // The first getCalllInfo argument is 1 for doctors that are not famous and 2 for
            // famous ones, followed by the call id and the other party's id. Type 10 is handled
            // only for doctors that are not famous, and always passes sendUserId.
            case 10:
                if(!UserData.getInstance(this).isFamous()){
                    presenter.getCalllInfo(1,jObject.getString("callId"),jObject.getString("sendUserId"));
                }
                break;
            case 11:
                // As in case 1, the counterpart is receiveUserId when this doctor sent the message
                // and sendUserId when it did not.
                if(UserData.getInstance(this).isFamous()){
                    if(jObject.getString("sendUserId").equals(String.valueOf(UserData.getInstance(this).getUid()))){
                        presenter.getCalllInfo(2,jObject.getString("callId"),jObject.getString("receiveUserId"));
                    }else {
                        presenter.getCalllInfo(2,jObject.getString("callId"),jObject.getString("sendUserId"));
                    }

                }else{
                    if(jObject.getString("sendUserId").equals(String.valueOf(UserData.getInstance(this).getUid()))){
                        presenter.getCalllInfo(1,jObject.getString("callId"),jObject.getString("receiveUserId"));
                    }else {
                        presenter.getCalllInfo(1,jObject.getString("callId"),jObject.getString("sendUserId"));
                    }
                }
                break;
        }
    }

    /**
     * Switches tab E between two backgrounds; for a famous doctor the icon and label are hidden.
     */
    public void initDoctor(){

        if(UserData.getInstance(this).isFamous()) {
            tabsELayout.setBackgroundResource(R.mipmap.home_kaifang_bg);
            tabsEimg.setVisibility(View.GONE);
            tabsETextView.setVisibility(View.GONE);
        }else{
            tabsELayout.setBackgroundResource(R.mipmap.home_kaifang_pg);
            tabsEimg.setVisibility(View.VISIBLE);
            tabsETextView.setVisibility(View.VISIBLE);
        }

    }
    /**
     * Offered when a stored, unfinished order exists. Confirm keeps the stored order and opens
     * DiagnosisExtractActivity; cancel overwrites it with a new order built from flag and
     * factoryEntity, then opens the same screen.
     */
    private void showNoFinishDiglog(String desc, final int flag, MedicineFactoryEntity factoryEntity){
        HasNoFinishExtractDialog dialog=new HasNoFinishExtractDialog(this,desc);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params =getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        // Dims the activity to alpha 0.6 while the dialog is up; the dismiss listener above sets
        // alpha back to 1 and clears FLAG_DIM_BEHIND.
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.alpha=0.6f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        // The size is set after show(); the width is the screen width less dp2Px(this, 80). For
        // example, a 1080 px screen where dp2Px gives 240 yields 840 px.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.screenWidth(this) - XSize.dp2Px(this, 80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);

        dialog.setOnPrositiveClickListener(new HasNoFinishExtractDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                Intent intent=new Intent(MainActivity.this, DiagnosisExtractActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });

        dialog.setCancelClickListener(new HasNoFinishExtractDialog.OnCancelClickListener() {
            @Override
            public void onCancelClick() {
                saveOrderEntity.setFlag(flag);
                saveOrderEntity.setCanModify(true);
                saveOrderEntity.setGranula(factoryEntity.getGranula());
                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                saveOrderEntity.setUrl(factoryEntity.getUrl());
                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                UserData.getInstance(MainActivity.this).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                Intent intent=new Intent(MainActivity.this, DiagnosisExtractActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    private void showKaiFangWindow(){
        // A new entity each time, so fields from an earlier prescribing attempt are not carried
        // over.
        saveOrderEntity=new SaveOrderEntity();
        final ExtractPopupWindow popWin = new ExtractPopupWindow(this);
        // Anchored to the first child of the content view and centred on the screen.
        popWin.showAtLocation(((ViewGroup) findViewById(android.R.id.content)).getChildAt(0), Gravity.CENTER, 0, 0);
        popWin.setOnItemClickListener(new ExtractPopupWindow.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // Maps popup positions to presenter (type, flag) pairs: 1 to (3,1), 2 to (2,2), 3
                // to (1,3), 4 to (5,5), 5 to (4,4). Any other position leaves both at 0. The same
                // flag comes back in medicineFactoryList.
                int flag = 0,type = 0;
                switch (position){
                    case 1:
                        type = 3;
                        flag = 1;
                        break;
                    case 2:
                        type = 2;
                        flag = 2;
                        break;
                    case 3:
                        type = 1;
                        flag = 3;
                        break;
                    case 4:
                        type = 5;
                        flag = 5;
                        break;
                    case 5:
                        type = 4;
                        flag = 4;
                        break;
                }
                popWin.dismiss();
                presenter.getFactoryInfo(type,flag);
            }
        });
    }

    /**
     * Shows the factory picker with the given confirm listener, dimming to alpha 0.5 until it is
     * dismissed. The width rule is the same as in showNoFinishDiglog.
     */
    private void showChoiceMedicineFactoryWindow(MedicineFactoryChoiceDialog.OnPrositiveClickListener listener,List<MedicineFactoryEntity> list){
        MedicineFactoryChoiceDialog dialog=new MedicineFactoryChoiceDialog(this,list);
        dialog.setOnPrositiveClickListener(listener);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params =getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.alpha=0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = XSize.screenWidth(this) - XSize.dp2Px(this,80);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
    }

    public void showNotificationDialog(){
        XConfirm xConfirm= new XConfirm(this, "提示", "检测到您还未打开通知权限", "去设置","取消") {

            @Override
            public void onClickOK() {
                super.onClickOK();
                Intent intent =  new Intent();
                // The settings target depends on the API level. From 26 it uses EXTRA_APP_PACKAGE;
                // from 21 to 25 it uses the same action with "app_package" and "app_uid" extras;
                // below 21 it opens the app's details page.
                if (Build.VERSION.SDK_INT >= 26) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                } else {
                    intent.setAction(SETTINGS_ACTION);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                }
                // NEW_TASK lets the settings screen open as its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        };
        xConfirm.showDialog();
    }

    /**
     * Confirm closes the dialog and opens AttestationActivity. The window stays dimmed to 0.5
     * until the dialog is dismissed.
     */
    public void showAttestationDialog(){
        final AttestationDialog dialog=new AttestationDialog(this);
        dialog.setOnPrositiveClickListener(new AttestationDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick() {
                dialog.dismiss();
                Intent intent=new Intent(MainActivity.this,AttestationActivity.class);
                MainActivity.this.startActivity(intent);

            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params =getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.alpha=0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
    }

    public void showInvitePeersDialog(){
        final InvitePeersDialog dialog=new InvitePeersDialog(this);
        dialog.setOnPrositiveClickListener(new InvitePeersDialog.OnPrositiveClickListener() {
            @Override
            public void onConfirmClick(boolean isSelect) {
                dialog.dismiss();
                // The checkbox value is stored inverted, so ticking it turns the invite prompt off
                // from then on. The same happens on cancel.
                UserData.getInstance(MainActivity.this).setShowInviteDialog(!isSelect);
                Intent intent=new Intent(MainActivity.this, InvitePeersLayout.class);
                MainActivity.this.startActivity(intent);

            }

            @Override
            public void onCancelClick(boolean isSelect) {
                UserData.getInstance(MainActivity.this).setShowInviteDialog(!isSelect);
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams params =getWindow().getAttributes();
                params.alpha=1f;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
            }
        });
        WindowManager.LayoutParams params =getWindow().getAttributes();
        params.alpha=0.5f;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().setAttributes(params);
        dialog.show();
    }

    /**
     * Redraws only tabs A to D from currIndex; tab E keeps its own look. A currIndex outside 0 to
     * 3 changes nothing.
     */
    private void changeBottomBarState(){

        if(currIndex==0){
            tabsAimg.setImageResource(R.mipmap.main_a_sel);
            tabsATextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_select_color));
            tabsBimg.setImageResource(R.mipmap.main_b_nor);
            tabsBTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsCimg.setImageResource(R.mipmap.main_c_nor);
            tabsCTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsDimg.setImageResource(R.mipmap.main_d_nor);
            tabsDTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
        }else if(currIndex==1){
            tabsAimg.setImageResource(R.mipmap.main_a_nor);
            tabsATextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsBimg.setImageResource(R.mipmap.main_b_sel);
            tabsBTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_select_color));
            tabsCimg.setImageResource(R.mipmap.main_c_nor);
            tabsCTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsDimg.setImageResource(R.mipmap.main_d_nor);
            tabsDTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
        }else if(currIndex==2){
            tabsAimg.setImageResource(R.mipmap.main_a_nor);
            tabsATextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsBimg.setImageResource(R.mipmap.main_b_nor);
            tabsBTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsCimg.setImageResource(R.mipmap.main_c_sel);
            tabsCTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_select_color));
            tabsDimg.setImageResource(R.mipmap.main_d_nor);
            tabsDTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
        }else if(currIndex==3){
            tabsAimg.setImageResource(R.mipmap.main_a_nor);
            tabsATextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsBimg.setImageResource(R.mipmap.main_b_nor);
            tabsBTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsCimg.setImageResource(R.mipmap.main_c_nor);
            tabsCTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_normal_color));
            tabsDimg.setImageResource(R.mipmap.main_d_sel);
            tabsDTextView.setTextColor(ContextCompat.getColor(this,R.color.main_tab_text_select_color));
        }
    }

    private FragmentTransaction obtainFragmentTransaction(int index){
        // 设置切换动画;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // Must run before currIndex changes. Moving to a higher index, for example 0 to 2, uses
        // the left-slide pair; moving to the same or a lower index uses the right-slide pair.
        if (index > currIndex) {
            ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        } else {
            ft.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
        }
        return ft;
    }

    /**
     * Order matters here. The transaction is built while currIndex is still the old tab, the
     * current tab is paused, and the target is resumed if already added or queued for adding.
     * showTab then commits its own show and hide transactions and moves currIndex, and the add is
     * committed last.
     */
    public void selectChanged(int index){
        Fragment fragment = fragments.get(index);
        FragmentTransaction ft = obtainFragmentTransaction(index);

        getCurrentFragment().onPause(); // 暂停当前tab
        if(fragment.isAdded()){
            fragment.onResume(); // 启动目标tab的onResume()
        }else{
            ft.add(contailId, fragment);
        }
        showTab(index); // 显示目标tab
        ft.commit();
    }

    /**
     * Commits one transaction per fragment, each with the animation chosen against the old
     * currIndex. Going from 3 to 1, for example, every transaction gets the right-slide pair.
     * currIndex is updated only after the loop.
     */
    protected void showTab(int idx) {
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            FragmentTransaction ft = obtainFragmentTransaction(idx);
            if(idx == i){
                ft.show(fragment);
            }else{
                ft.hide(fragment);
            }
            ft.commit();
        }
        currIndex=idx;
    }

    public Fragment getCurrentFragment() {
        return fragments.get(currIndex);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Two back presses within 2000 ms exit the app. A press at 10000 ms shows the toast;
            // one at 11500 ms has a gap of 1500, so exit is scheduled 500 ms later through
            // MApplication.
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.main_press_back_tips), Toast.LENGTH_SHORT)
                        .show();
                exitTime = System.currentTimeMillis();
            } else {
                try {
                    new XDelay(500) {
                        @Override
                        public void doThread() {
                            super.doThread();
                            MApplication.getInstance().Exit();
                        }
                    };
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The back key is always consumed, so the default handling never finishes this
            // activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * All of these are requested together with request code 111 whenever any one of them is
     * missing.
     */
    private String[] perms = {Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE
            ,Manifest.permission.CALL_PHONE,Manifest.permission.READ_CONTACTS,Manifest.permission.READ_PHONE_STATE};
    private static final int RC_CAMERA_AND_LOCATION_AND_SDCARD = 111;

    private void requestPermissions() {
        // hasPermissions is false as soon as one permission is not granted; the request then shows
        // the get_permissions rationale.
        if (!EasyPermissions.hasPermissions(this, perms)) {
            EasyPermissions.requestPermissions(this, getString(R.string.get_permissions), RC_CAMERA_AND_LOCATION_AND_SDCARD, perms);
        }
    }

    /**
     * EasyPermissions dispatches the result to onPermissionsGranted or onPermissionsDenied, which
     * both do nothing here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

    }

    /**
     * The init and show variants for tab B, and for tab C below, have the same effect: true shows
     * the badge and false hides it with GONE.
     */
    @Override
    public void initNewPatientRedot(boolean show) {
        if(show){
            tabsBBadge.setVisibility(View.VISIBLE);
        }else{
            tabsBBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPatientRedDot(boolean show) {
        if(show) {
            tabsBBadge.setVisibility(View.VISIBLE);
        }else{
            tabsBBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void showDiscoverRedDot(boolean show) {
        if(show){
            tabsCBadge.setVisibility(View.VISIBLE);
        }else{
            tabsCBadge.setVisibility(View.GONE);
        }
    }

    @Override
    public void initDiscoverRedot(boolean show) {
        if(show) {
            tabsCBadge.setVisibility(View.VISIBLE);
        }else{
            tabsCBadge.setVisibility(View.GONE);
        }
    }

    /**
     * Parses only while no update dialog exists, so repeated broadcasts cannot stack dialogs.
     */
    @Override
    public void initUpdate(InitConnectEntity entity) {
        if(upDateDialog==null){
            parseUpdate(entity);
        }
    }

    @Override
    public void medicineFactoryList(List<MedicineFactoryEntity> list, int flag) {
        // A single factory is used directly. Several open the picker, and the chosen position
        // indexes the same list.
        if(list.size()<=1){
            MedicineFactoryEntity factoryEntity = list.get(0);
            SaveOrderEntity entity = UserData.getInstance(this).getOrder();
            // A stored order counts as unfinished when it has a non-empty patient id and is not of
            // the isJianYiFang kind; the user is then asked before it is replaced.
            if(entity!=null && !XString.isEmpty(entity.getHuanzheid()) && !entity.isJianYiFang()){
                showNoFinishDiglog("你给"+ entity.getName()+"患者的诊断开方还未完成，是否继续？",flag,factoryEntity);
            }else{
                // The fresh saveOrderEntity from showKaiFangWindow gets the flag and the factory's
                // fields and is saved as JSON before DiagnosisExtractActivity opens.
                saveOrderEntity.setFlag(flag);
                saveOrderEntity.setCanModify(true);
                saveOrderEntity.setGranula(factoryEntity.getGranula());
                saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                saveOrderEntity.setUrl(factoryEntity.getUrl());
                saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                UserData.getInstance(this).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                final Intent intent=new Intent(this, DiagnosisExtractActivity.class);
                startActivity(intent);
            }
        }else{
            showChoiceMedicineFactoryWindow(new MedicineFactoryChoiceDialog.OnPrositiveClickListener() {
                @Override
                public void onConfirmClick(int position) {
                    final MedicineFactoryEntity factoryEntity = list.get(position);
                    SaveOrderEntity entity = UserData.getInstance(MainActivity.this).getOrder();
                    if(entity!=null && !XString.isEmpty(entity.getHuanzheid()) && !entity.isJianYiFang()){
                        showNoFinishDiglog("你给"+ entity.getName()+"患者的诊断开方还未完成，是否继续？",flag,factoryEntity);
                    }else{
                        saveOrderEntity.setFlag(flag);
                        saveOrderEntity.setCanModify(true);
                        saveOrderEntity.setGranula(factoryEntity.getGranula());
                        saveOrderEntity.setAutographPic(factoryEntity.getAutographPic());
                        saveOrderEntity.setUrl(factoryEntity.getUrl());
                        saveOrderEntity.setFactoryName(factoryEntity.getFactoryName());
                        UserData.getInstance(MainActivity.this).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
                        final Intent intent=new Intent(MainActivity.this, DiagnosisExtractActivity.class);
                        startActivity(intent);
                    }
                }
            },list);
        }

    }

    private void parseUpdate(InitConnectEntity entity) {
        // Without a server version or either storage permission nothing happens, and upDateDialog
        // stays null for the next try.
        if(!XString.isEmpty(entity.getAppVersion()) && EasyPermissions.hasPermissions(this,Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)){
            // Versions are compared component by component as numbers, e.g. "2.1.10" is newer
            // than "2.1.9". Only the leading digits of each component count.
            // Equal or older server versions return early without creating a dialog, so
            // upDateDialog stays null and a later broadcast can check again.
            if(compareVersion(entity.getAppVersion(), XApp.versionName(this))<=0) return;
            // Only getIsMust() == 1 marks the update as forced; the upgrade text is shown with its
            // HTML tags removed.
            boolean isMustUpdate = entity.getIsMust() == 1;
            upDateDialog=new UpdateDialog(this, XString.deleteAllHTMLTag(entity.getUpgradeContent()),isMustUpdate);
            upDateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    WindowManager.LayoutParams params =getWindow().getAttributes();
                    params.alpha=1f;
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    getWindow().setAttributes(params);
                }
            });
            // Dims the window to alpha 0.6 and sizes the dialog to the screen width less
            // dp2Px(this, 100), after show() as in the other dialogs.
            WindowManager.LayoutParams params =getWindow().getAttributes();
            params.alpha=0.6f;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            getWindow().setAttributes(params);
            upDateDialog.show();
            WindowManager.LayoutParams lp = upDateDialog.getWindow().getAttributes();
            lp.width = XSize.screenWidth(this) - XSize.dp2Px(this,100);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            upDateDialog.getWindow().setAttributes(lp);

            upDateDialog.setOnPrositiveClickListener(new CreamInfoDialog.OnPrositiveClickListener() {
                @Override
                public void onConfirmClick() {
                    // Off WiFi a second confirmation is required before downloading; on WiFi the
                    // download starts at once.
                    if (!XNetWork.IsWiFi(MainActivity.this)) {
                        XConfirm confirm = new XConfirm(MainActivity.this, "提示", "在移动网络环境更新，会产生手机流量，确定继续？", "继续", "取消") {
                            @Override
                            public void onClickOK() {
                                super.onClickOK();
                                download();
                            }
                        };
                        confirm.showDialog();
                    } else {
                        download();
                    }
                }
            });
        }
    }

    /**
     * Returns a negative value, zero or a positive value. Callers only test the sign, because
     * equal-length components return String.compareTo directly. Example: "2.1.10" against "2.1.9"
     * reaches "10" and "9", whose lengths 2 and 1 give 1. "2.1" against "2.1.0" gives 0, because
     * the missing part and the stripped "0" are both "".
     */
    private static int compareVersion(String a, String b){
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? versionDigits(x[i]) : "";
            String q = i < y.length ? versionDigits(y[i]) : "";
            // After leading zeros are stripped, a longer digit string is the larger number, and
            // digit strings of equal length order the same way as text. No integer parsing is
            // done, so large components cannot overflow.
            if (p.length() != q.length()) return p.length() < q.length() ? -1 : 1;
            int c = p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }

    /**
     * Keeps the leading run of digits and drops its leading zeros: "3rc1" gives "3", "007" gives
     * "7", and both "0" and "beta" give "".
     */
    private static String versionDigits(String s){
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) end++;
        int start = 0;
        while (start < end && s.charAt(start) == '0') start++;
        return s.substring(start, end);
    }

    private void download(){
        // The APK is saved to bzct/bzct.apk under external storage, the same path installApp
        // reads.
        DownloadUtil.get().download("http://downloads.example/upload/apk/android/pro.apk", Environment.getExternalStorageDirectory().getAbsolutePath() + "/bzct",
                "bzct.apk", new DownloadUtil.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess(File file) {
                        // Clearing the dialog reference lets a later update broadcast build a new
                        // dialog.
                        if(upDateDialog!=null) {
                            upDateDialog.dismiss();
                            upDateDialog=null;
                        }
                        checkInstallUnKnowApp();
                    }

                    @Override
                    public void onDownloading(int progress) {
                        upDateDialog.upDateProfress(progress);
                    }

                    @Override
                    public void onDownloadFailed(Exception e) {
                        // On failure the dialog is closed and cleared, so the update can be
                        // offered again on the next broadcast.
                        if(upDateDialog!=null) {
                            upDateDialog.dismiss();
                            upDateDialog=null;
                        }
                    }
                });
    }

    private void checkInstallUnKnowApp(){
        // From API 26 each app needs its own permission to install packages. Without it, the
        // settings screen opens for a result, and onActivityResult continues the install.
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = getPackageManager().canRequestPackageInstalls();
            if (b) {
                installApp();
            } else {
                Uri packageURI = Uri.parse("package:"+getPackageName());
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent,INSTALL_PERMISS_CODE);
            }
        } else {
            installApp();
        }
    }

    private void installApp(){
        File file=new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bzct", "bzct.apk");
        // Installs only an existing file whose package name and signatures match this app;
        // otherwise it returns silently.
        if(file!=null && file.exists() && isSignedLikeThisApp(file)){
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // FileProvider7 fills in the intent's data and the APK MIME type for the file before
            // the installer is started.
            FileProvider7.setIntentDataAndType(this, install, "application/vnd.android.package-archive", file, true);
            startActivity(install);
        }
    }

    private boolean isSignedLikeThisApp(File apk){
        try {
            PackageManager pm = getPackageManager();
            // Returns false when the archive cannot be read, carries no signatures, or belongs to
            // another package name.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            // The installed app must have at least one signature, and the two arrays must be equal
            // element by element, in the same order and of the same length.
            return installed.signatures != null && installed.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package info cannot be found, the check fails.
            return false;
        }
    }

    /**
     * Shows or hides the badge on tab A, the inquiry tab.
     */
    @Override
    public void showInquiryRedDot(boolean show) {
        if(show) {
            tabsABadge.setVisibility(View.VISIBLE);
        }else{
            tabsABadge.setVisibility(View.GONE);
        }
    }

    /**
     * An inner class, so it can reach this activity's presenter. Each matching broadcast re-runs
     * the update check, which ends in initUpdate.
     */
    public class UpdateReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            presenter.initUpdate();
        }
    }

}
