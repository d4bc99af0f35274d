/*
 * Lets a doctor edit a notice in a rich-text editor and either save it or save and broadcast it.
 * When the screen opens, getDoctorInfo loads the current notice into the editor through DoctorDao.
 * The confirm button checks the editor's HTML, then commitInfo sends it through ClinicDao together
 * with a flag taken from isSlect. The check row flips isSlect, its icon and the button label
 * together. Each network call is an XTaskHelper whose doThread fills a model field that its
 * onSuccess then reads, and the editor's WebView-style lifecycle is forwarded in onResume, onPause
 * and onDestroy.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.ClinicDao;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.view.widget.RichEditor;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;

public class SendAllNoticeActivity extends MXBaseActivity {
    private TextView confirmTv;
    private LinearLayout selectLayout;
    private ImageView selectIcon;
    /**
     * Starts true, meaning save-and-broadcast; the check row keeps icon and button label in step
     * with it, and commitInfo sends it as "1" for true and "0" for false.
     */
    private boolean isSlect = true;
    private DoctorDao doctorDao;
    private ClinicDao clinicDao;
    /**
     * Response of the notice lookup, written in getDoctorInfo's doThread and read in its
     * onSuccess.
     */
    private Model<DoctorInfoEntity> infoModel;
    /**
     * Response of the last submit, written in commitInfo's doThread and read in its onSuccess.
     */
    private Model  commitModel;
    private RichEditor mEditor;
    /**
     * Latest text passed by the editor's change listener; it is used only to refresh the character
     * counter.
     */
    private String introduction = "";
    private TextView freeCountTv;
    private Context mContext;
    private Button backBtn;
    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_send_all_notice);
    }

    @Override
    protected void initElements() {
        backBtn = (Button)findViewById(R.id.back_btn);
        confirmTv = (TextView)findViewById(R.id.confirm_tv);
        selectLayout = (LinearLayout)findViewById(R.id.check_layout);
        selectIcon = (ImageView)findViewById(R.id.check_icon);
        freeCountTv = (TextView)findViewById(R.id.edit_free_count);
        // The editor must be found and configured here, before initEvent and getDoctorInfo use
        // mEditor.
        initEditor();
    }

    @Override
    protected void initObject() {
        mContext = this;
        // Both DAOs are built here and used later by getDoctorInfo and commitInfo, so this has to
        // run before initData.
        clinicDao = new ClinicDao(mContext,this);
        doctorDao = new DoctorDao(mContext,this);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        getDoctorInfo();

    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches apply the same rules, non-empty and at most 200 characters of
                // editor HTML, and differ only in wording: the messages mention broadcasting only
                // when isSlect is true.
                if(isSlect){
                    if(!XString.isEmpty(mEditor.getHtml())){
                        // The limit is measured on the editor's HTML string: 201 characters is
                        // rejected with a message and 200 passes on to commitInfo.
                        if(mEditor.getHtml().length()>200){
                            showInfo("群发公告内容长度最大为200，请删除多余的内容");
                        }else{
                            commitInfo();
                        }
                    }else{
                        showInfo("请输入要群发公告的内容");
                    }
                }else{
                    if(!XString.isEmpty(mEditor.getHtml())){
                        if(mEditor.getHtml().length()>200){
                            showInfo("公告内容长度最大为200，请删除多余的内容");
                        }else{
                            commitInfo();
                        }
                    }else{
                        showInfo("请输入公告的内容");
                    }
                }

            }
        });
        selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between save-only (unchecked icon, label "保存") and save-and-broadcast
                // (checked icon, label "保存并群发").
                if(isSlect){
                    isSlect = false;
                    selectIcon.setImageResource(R.mipmap.check_normal);
                    confirmTv.setText("保存");
                }else{
                    isSlect = true;
                    selectIcon.setImageResource(R.mipmap.check_select);
                    confirmTv.setText("保存并群发");
                }
            }
        });
    }

    /**
     * 获取医生信息
     */
    private void getDoctorInfo(){
        // The loading indicator is closed in onSuccess whatever the outcome.
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(infoModel.getHttpSuccess()){
                    if(infoModel.getSuccess()){
                        // A null bean leaves the editor untouched, without even the placeholder.
                        if(infoModel.getBean()!=null){
                           if(!XString.isEmpty(infoModel.getBean().getNotice())){
                               // A stored notice longer than 200 characters is cut to its first
                               // 199 before loading, so 250 characters become 199; the counter is
                               // then set from the editor's HTML.
                               if(infoModel.getBean().getNotice().length()>200){
                                   mEditor.setHtml(infoModel.getBean().getNotice().substring(0,199));
                                   freeCountTv.setText(mEditor.getHtml().length()+"");
                               }else{
                                   mEditor.setHtml(infoModel.getBean().getNotice());
                                   freeCountTv.setText(mEditor.getHtml().length()+"");
                               }
                           }else{
                               // An empty or missing notice shows the placeholder prompt instead
                               // of text.
                               mEditor.setPlaceholder("点此输入公告内容");
                           }
                        }
                    }else{
                        showError(infoModel.getMsg());
                    }
                }else{
                    showError(infoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                infoModel = doctorDao.getDoctorMainInfo();
            }
        };
    }

    private void initEditor() {
        mEditor = (RichEditor) findViewById(R.id.re_main_editor);
        mEditor.setEditorFontSize(14);
        mEditor.setEditorFontColor(Color.BLACK);
        mEditor.setEditorBackgroundColor(Color.WHITE);
        mEditor.setPadding(10, 10, 10, 10);
        // The counter follows each text change and counts the string the listener receives, while
        // the confirm check counts getHtml().
        mEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                introduction = text;
                freeCountTv.setText((introduction.length()) + "");
            }
        });
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onResume() {
        super.onResume();
        mEditor.onResume();
        // JavaScript is switched on at each resume; the suppression annotation above covers this
        // call.
        mEditor.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        mEditor.onPause();
        mEditor.getSettings().setLightTouchEnabled(false);
    }

    @Override
    public void onDestroy() {
        // The editor is torn down before the activity's own teardown; the null check covers a
        // destroy that happens before initElements set mEditor.
        if (mEditor != null) {
            mEditor.destroy();
        }
        super.onDestroy();
    }

    /**
     * 提交修改信息
     */
    private void commitInfo(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if(commitModel.getHttpSuccess()){
                    if(commitModel.getSuccess()){
                        // On success the message is shown and the screen closes only after an
                        // XDelay of 1200, so the message is seen first; on failure the screen
                        // stays open with an error.
                        showSuccess("修改成功");
                        new XDelay(1200){
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };

                    }else{
                        showError(commitModel.getMsg());
                    }
                }else{
                    showError(commitModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The content is read when the task runs, and isSlect is mapped to "1" for
                // save-and-broadcast or "0" for save-only.
                String content = mEditor.getHtml();
                commitModel = clinicDao.modifyDoctorNotice(content,isSlect?"1":"0");
            }
        };
    }
}
