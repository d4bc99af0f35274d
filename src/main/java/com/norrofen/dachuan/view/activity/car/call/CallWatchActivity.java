/*
 * Runs a questionnaire screen. Option groups read from a bundled JSON asset fill a recycler list,
 * and a footer holds two picture slots, a free-text box and a next button. Option taps are
 * recorded in mCheckMap, keyed by group name and then by option id. Each picked or photographed
 * image is compressed, shown in its slot and uploaded on a worker thread, and the result comes
 * back through handlerForSheTai. The text, the selections and the uploaded picture URLs are
 * written to UserData as JSON on back, on next and before a picker opens, and onResume reads them
 * back. checkMustChoice reruns after each selection, upload result, deletion and resume, and
 * enables next only when a picture URL exists and the required items have an option chosen.
 */
package com.norrofen.dachuan.view.activity.car.call;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MUri;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.car.CallZhengEntity;
import com.norrofen.dachuan.entity.car.CallZhengGroup;
import com.norrofen.dachuan.entity.car.CallZhengItem;
import com.norrofen.dachuan.entity.car.CallZhengItemOption;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.view.activity.system.GalleryActivity;
import com.norrofen.dachuan.view.adapter.CallInquiryAdapter;
import com.norrofen.dachuan.view.adapter.CallItemAdapter;
import com.norrofen.dachuan.view.widget.ScrollEditText;
import com.norrofen.library.util.ImageUtils;
import com.norrofen.library.util.UploadUtil;
import com.norrofen.library.util.XBitmap;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.batch.UploadModel;
import com.norrofen.library.util.img.XImageUtil;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.actionsheet.OptionButton;
import com.norrofen.library.widget.actionsheet.SheetOnClickListener;
import com.norrofen.library.widget.actionsheet.SheetPopWindow;
import com.norrofen.library.widget.adapter.DividerLine;
import com.norrofen.library.widget.gallery.PicModel;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.yanzhenjie.album.Action;
import com.yanzhenjie.album.Album;
import com.yanzhenjie.album.AlbumFile;
import com.yanzhenjie.album.api.widget.Widget;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CallWatchActivity extends MXBaseActivity {

    private static final String TAG = "CallWatchActivity";

    private Context mContext;

    //顶部标题栏返回按钮
    private Button backBtn;

    //列表及底部视图
    private LRecyclerView recyclerView;
    private LRecyclerViewAdapter adapter;
    private View footView;
    private RelativeLayout cerPicOneLayout;
    private RelativeLayout cerPicTwoLayout;
    private LinearLayout cerPicOneIconShowLayout;
    private LinearLayout cerPicTwoIconShowLayout;
    private ScrollEditText editText;
    private Button nextBtn;

    //适配器Adapter
    private CallInquiryAdapter callInquiryAdapter;

    //数据+缓存
    private List<CallZhengGroup> mList;
    /**
     * Selections per group name: the inner map holds the chosen option ids, each stored as both
     * key and value. All items of one group share a single inner map, and the whole structure is
     * saved and restored through callInfoEntity.
     */
    private Map<String, Map<String, String>> mCheckMap;
    /**
     * Last state read from or written to UserData; saveCallInfoData creates it when nothing was
     * stored.
     */
    private SaveCallInfoEntity callInfoEntity;//已经有的数据

    //文件传输
    private UploadUtil uploadUtil;
    /**
     * Path of the image most recently returned by the camera or album; compressPicture and the new
     * UploadModel both read it.
     */
    private String lastFileName = "";//上一次拍照或选择的文件路径
    /**
     * Which picture slot the current pick targets: 1 for the first slot, 2 for the second. The
     * slot click listeners set it before the sheet opens.
     */
    private int photoType;//图片的类型
    /**
     * Server URLs of the two slots once uploaded. An empty value means the slot has no uploaded
     * picture, and checkMustChoice, getSheTaiPicturePath and the gallery click all test for that.
     */
    private String cerOne = "";
    private String cerTwo = "";

    /**
     * Receives upload results on the thread that built the activity, since a no-argument Handler
     * binds to the current looper. Uploads start on a worker thread, so their results are posted
     * here before any view is touched. msg.arg1 carries the slot number and msg.obj the
     * UploadModel.
     */
    @SuppressLint("HandlerLeak")
    private Handler handlerForSheTai = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                UploadModel uploadModel = (UploadModel) msg.obj;
                switch (msg.arg1) {
                    case 1:
                        // The slot's tag is the model currently shown there. A result for a model
                        // that was replaced or deleted after its upload began no longer matches,
                        // so it is dropped. On failure the model gets no new URL, so the slot
                        // takes whatever URL the model already holds.
                        if (cerPicOneIconShowLayout.getTag() != uploadModel) break;
                        cerOne = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, cerPicOneIconShowLayout, uploadModel);
                        checkMustChoice();
                        break;
                    case 2:
                        if (cerPicTwoIconShowLayout.getTag() != uploadModel) break;
                        cerTwo = uploadModel.getFileUrl();
                        showPageImage(msg.arg1, cerPicTwoIconShowLayout, uploadModel);
                        checkMustChoice();
                        break;
                }
            }
        }
    };

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_call_watch_layout);
    }

    @Override
    protected boolean enableSliding() {
        return false;
    }

    /**
     * Looks up views only; initObject, initInterFace and initEvent use these fields, so this must
     * run before them.
     */
    @Override
    protected void initElements() {
        mContext = this;
        backBtn = (Button) findViewById(R.id.back_btn);
        recyclerView = (LRecyclerView) findViewById(R.id.recyclerView);
        // Inflated with no parent so the recycler adapter can attach it as a footer. For that
        // reason its child views are found through footView and not through the activity.
        footView = LayoutInflater.from(mContext).inflate(R.layout.call_watch_foot_layout, null, false);
        cerPicOneLayout = (RelativeLayout) footView.findViewById(R.id.certificate_one);
        cerPicTwoLayout = (RelativeLayout) footView.findViewById(R.id.certificate_two);
        cerPicOneIconShowLayout = (LinearLayout) footView.findViewById(R.id.cer_one_photo_layout);
        cerPicTwoIconShowLayout = (LinearLayout) footView.findViewById(R.id.cer_two_photo_layout);
        editText = (ScrollEditText) footView.findViewById(R.id.edit_text);
        nextBtn = (Button) footView.findViewById(R.id.next_btn);
    }

    @Override
    protected void initObject() {
        mCheckMap = new LinkedHashMap<>();
        mList = new ArrayList<>();
        // The inner adapter and this activity share mList, so parseJsonData can fill the list in
        // place and then notify the wrapper.
        callInquiryAdapter = new CallInquiryAdapter(mContext, mList, R.layout.call_inquiry_group_item_layout);
        adapter = new LRecyclerViewAdapter(callInquiryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(DividerLine.getLine(this, 10, R.color.split_line_color));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
        // With refresh and load-more off, the list only scrolls. The footer with the slots, the
        // text and the next button sits after the last group.
        adapter.addFooterView(footView);
    }

    @Override
    protected void initData() {
        parseJsonData();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves before finishing, so getCallInfoData restores this state the next time the
                // screen resumes.
                saveCallInfoData();
                finish();
            }
        });
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before leaving, so the answers are already in UserData when
                // CallPulseActivity opens and are restored when this screen resumes.
                saveCallInfoData();
                Intent intent = new Intent(mContext, CallPulseActivity.class);
                startActivity(intent);
            }
        });
        cerPicOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot number is stored first because compressPicture reads photoType later to
                // choose the slot.
                photoType = 1;
                showPopupWindowForSheTai();
            }
        });
        cerPicTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoType = 2;
                showPopupWindowForSheTai();
            }
        });
        // Handles a tap on one option, given by group, item and option positions.
        callInquiryAdapter.setListener(new CallItemAdapter.OnItemListener() {
            @Override
            public void onClick(int groupPosition, int itemPosition, int position) {
                // groupPosition is one above the index into mList, so one is subtracted here and
                // again for notifyItemChanged.
                CallZhengGroup group = mList.get(groupPosition - 1);
                CallZhengItem item = group.getGroupValue().get(itemPosition);
                CallZhengItemOption option = item.getTitleOptions().get(position);
                if (mCheckMap.containsKey(group.getGroupName())) {
                    // Tapping an already chosen option clears it, whatever the item's choice mode.
                    if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        map.remove(option.getOptionId());
                        mCheckMap.put(group.getGroupName(), map);
                    } else {
                        Map<String, String> map = mCheckMap.get(group.getGroupName());
                        // isSingle 0 keeps one option per item: the item's other options are
                        // removed from the group map before the new one is added. For options A
                        // and B with A chosen, tapping B leaves only B. Any other value lets
                        // options accumulate.
                        if (item.getIsSingle() == 0) {
                            if (map.containsKey(option.getOptionId())) {
                                map.remove(option.getOptionId());
                            } else {
                                for (CallZhengItemOption op : item.getTitleOptions()) {
                                    if (map.containsKey(op.getOptionId())) {
                                        map.remove(op.getOptionId());
                                    }
                                }
                                map.put(option.getOptionId(), option.getOptionId());
                            }
                        } else {
                            map.put(option.getOptionId(), option.getOptionId());
                        }
                        mCheckMap.put(group.getGroupName(), map);
                    }
                } else {
                    // The first choice in a group creates that group's map; LinkedHashMap keeps
                    // the options in tap order.
                    Map<String, String> map = new LinkedHashMap<>();
                    map.put(option.getOptionId(), option.getOptionId());
                    mCheckMap.put(group.getGroupName(), map);
                }
                // The adapter is handed the map again and only the tapped group is redrawn. The
                // button is then rechecked, since a must item may have changed.
                callInquiryAdapter.initCheckMap(mCheckMap);
                callInquiryAdapter.notifyItemChanged(groupPosition - 1);
                checkMustChoice();
            }
        });
    }

    /**
     * Reloads saved answers each time the screen becomes visible, then re-evaluates the next
     * button.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getCallInfoData();
        checkMustChoice();
    }

    /**
     * Background and enabled state always change together, so the look of next matches whether it
     * responds.
     */
    private void setSaveBtnState(boolean state) {
        if (state) {
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);
        } else {
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag;
        // Hardware back does the same save-and-finish as the title back button and consumes the
        // key; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击后退按钮
            saveCallInfoData();
            finish();
            flag = true;
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    /**
     * Collects the text, the selection map and the comma-joined picture URLs into callInfoEntity
     * and stores it as a fastjson string. Saving before a picker opens matters because onResume
     * reloads from storage and would otherwise replace unsaved text and choices with older ones.
     */
    private void saveCallInfoData() {
        if (callInfoEntity == null) {
            callInfoEntity = new SaveCallInfoEntity();
        }
        callInfoEntity.setExaminationDescription(editText.getText().toString());
        callInfoEntity.setExaminationOptionsMap(mCheckMap);
        callInfoEntity.setPatientFurPic(getSheTaiPicturePath());
        UserData.getInstance(mContext).saveCallZhengInfo(JSON.toJSONString(callInfoEntity));
    }

    /**
     * Restores saved state into the screen. putAll replaces the inner map of each saved group but
     * keeps any group that exists only in memory.
     */
    private void getCallInfoData() {
        callInfoEntity = UserData.getInstance(mContext).getCallZhengInfo();
        if (callInfoEntity != null) {
            mCheckMap.putAll(callInfoEntity.getExaminationOptionsMap());
            callInquiryAdapter.initCheckMap(mCheckMap);
            callInquiryAdapter.notifyDataSetChanged();
            editText.setText(callInfoEntity.getExaminationDescription());
            if (!XString.isEmpty(callInfoEntity.getPatientFurPic())) {
                String[] pic = callInfoEntity.getPatientFurPic().split(",");
                // Two parts fill both slots and a single part goes to slot one; parts past the
                // second are not used. Each is wrapped as a finished server image with Is_Http 1,
                // so showPageImage loads it by URL. cerOne and cerTwo are set so the button check
                // sees the pictures.
                if (pic.length > 1) {
                    UploadModel uploadModel = new UploadModel();
                    uploadModel.setFileUrl(pic[0]);
                    uploadModel.setIsSuccess(true);
                    uploadModel.setIsload(false);
                    uploadModel.setIsUploading(false);
                    uploadModel.setIs_Http(1);
                    showPageImage(1, cerPicOneIconShowLayout, uploadModel);
                    cerOne = pic[0];
                    UploadModel uploadModel2 = new UploadModel();
                    uploadModel2.setFileUrl(pic[1]);
                    uploadModel2.setIsSuccess(true);
                    uploadModel2.setIsload(false);
                    uploadModel2.setIsUploading(false);
                    uploadModel2.setIs_Http(1);
                    showPageImage(2, cerPicTwoIconShowLayout, uploadModel2);
                    cerTwo = pic[1];
                } else if (pic.length == 1) {
                    UploadModel uploadModel = new UploadModel();
                    uploadModel.setFileUrl(pic[0]);
                    uploadModel.setIsSuccess(true);
                    uploadModel.setIsload(false);
                    uploadModel.setIsUploading(false);
                    uploadModel.setIs_Http(1);
                    showPageImage(1, cerPicOneIconShowLayout, uploadModel);
                    cerOne = pic[0];
                }
            }
        }
    }

    /**
     * Parsed asset section; parseJsonData copies its group list into mList.
     */
    private CallZhengEntity entity;

    /**
     * Fills mList from the group data under key "6" of the bzct_data.json string. Any read or
     * parse failure is printed and leaves the list as it was.
     */
    private void parseJsonData() {
        try {
            //string转jsonobject
            String jsonStr = XString.getJson("bzct_data.json", this);
            JSONObject jsonObject = new JSONObject(jsonStr);
            //通过key取value
            JSONObject data = jsonObject.getJSONObject(String.valueOf(6));

            // fastjson maps the selected object onto CallZhengEntity; its group list is appended
            // to the shared mList and the wrapper adapter redraws.
            entity = JSON.parseObject(data.toString(), CallZhengEntity.class);
            mList.addAll(entity.getTableTitleGroupMap());
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins the slot URLs for storage: both present gives "one,two" and none gives an empty
     * string. With only one present it is stored alone without a comma, and getCallInfoData then
     * shows that lone URL in slot one, whichever slot it came from.
     */
    private String getSheTaiPicturePath() {
        String path = "";
        if (!XString.isEmpty(cerOne) && !XString.isEmpty(cerTwo)) {
            path = cerOne + "," + cerTwo;
        } else {
            if (!XString.isEmpty(cerOne)) {
                path = cerOne;
            }
            if (!XString.isEmpty(cerTwo)) {
                path = cerTwo;
            }
        }
        return path;
    }

    /**
     * Builds a two-entry action sheet. Its indexes follow the order in which buttons are added, so
     * 0 opens the album and 1 the camera; both save state first.
     */
    private void showPopupWindowForSheTai() {
        SheetPopWindow popWindow = new SheetPopWindow(this);
        OptionButton photo = new OptionButton(mContext);
        photo.initView("相册");
        OptionButton camera = new OptionButton(mContext);
        camera.initView("拍照");
        popWindow.addChildren(photo);
        popWindow.addChildren(camera);
        popWindow.setOnSheetClickListener(new SheetOnClickListener() {
            @Override
            public void onClick(View v, int index) {
                switch (index) {
                    case 0:
                        saveCallInfoData();
                        albumImageForSheTai();
                        break;
                    case 1:
                        saveCallInfoData();
                        albumCameraForSheTai();
                        break;
                }
            }
        });
        popWindow.showSheet();
    }

    /**
     * Camera capture with request code 2. The returned path becomes lastFileName and goes through
     * the same compress, show and upload steps as an album pick. Cancelling does nothing, so the
     * slot keeps its previous picture.
     */
    private void albumCameraForSheTai() {
        Album.camera(this)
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
     * Album pick in multiple-choice mode but capped at one file by selectCount(1), so
     * result.get(0) is the only selection. The in-album camera is off and the grid has two
     * columns.
     */
    private void albumImageForSheTai() {
        Album.image(this)
                .multipleChoice()
                .widget(
                        Widget.newDarkBuilder(mContext)
                                .title("图片选择")
                                .statusBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .toolBarColor(ContextCompat.getColor(mContext, R.color.colorPrimaryDark))
                                .mediaItemCheckSelector(Color.WHITE, ContextCompat.getColor(mContext, R.color.album_ColorPrimary))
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
     * Processes lastFileName through ImageUtils and continues in compressSuccess. On success a
     * local UploadModel marked as uploading is shown in the slot photoType selects, and then
     * uploaded. Showing first sets the slot's tag to this model, which handlerForSheTai requires
     * before it accepts the result. On failure a toast asks for a new photo and the slot is left
     * unchanged.
     */
    private void compressPicture() {
        new ImageUtils() {
            @Override
            public void compressSuccess(Boolean success) {
                super.compressSuccess(success);
                closeLoading();
                if (success) {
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
                    }
                    uploadPicToService(photoType, uploadModel);
                } else {
                    showToast("图片处理失败，请重新拍摄");
                }
            }
        }.handleImage(lastFileName);
    }

    /**
     * Uploads on a new thread each time and replaces uploadUtil with a fresh instance. Both
     * callbacks update the same UploadModel the slot shows and post message 0 with the slot
     * number, so the handler redraws that slot on success or failure. The file at the model's
     * local path is sent with the user id from UserData.
     */
    private void uploadPicToService(final int type, final UploadModel uploadModel) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                uploadUtil = new UploadUtil() {
                    @Override
                    public void onSuccess(String data) {
                        super.onSuccess(data);
                        // Only success stores the server URL on the model; the handler then copies
                        // it into cerOne or cerTwo.
                        uploadModel.setFileUrl(data);
                        uploadModel.setIsUploading(false);
                        uploadModel.setIsSuccess(true);
                        Message message = new Message();
                        message.what = 0;
                        message.obj = uploadModel;
                        message.arg1 = type;
                        handlerForSheTai.sendMessage(message);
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
                        handlerForSheTai.sendMessage(message);
                    }
                };
                uploadUtil.uploadFile(MUri.IMAGE_UPLOAD_URL, UserData.getInstance(mContext).getUid(), uploadModel.getLocalFilePath(), 1);
            }
        }.start();
    }

    //重试上传
    protected void retryUpload(int uploadType, UploadModel model) {
        // Retries only a model that has neither succeeded nor been flagged isload, marking it
        // uploading before the new upload starts. The same model is still the slot's tag, so the
        // handler accepts its result.
        if (!model.getIsSuccess()
                && !model.getIsload()) {
            model.setIsUploading(true);
            uploadPicToService(uploadType, model);
        }
    }

    //图片展示
    protected void showPageImage(final int uploadType, final LinearLayout contentLayout, final UploadModel ent) {
        // Each slot shows at most one picture: the old view is removed before the new one is
        // added.
        if (contentLayout.getChildCount() > 0) {
            contentLayout.removeAllViews();
        }
        View view = LayoutInflater.from(this.getApplicationContext()).inflate(R.layout.z_control_pic_item_layout, null);
        final ImageView delImageView = (ImageView) view.findViewById(R.id.del_photo_view);
        final ImageView img = (ImageView) view.findViewById(R.id.show_photo_view);
        final ImageView attenImageView = (ImageView) view.findViewById(R.id.publish_repair_gallery_item_attention);
        final ProgressBar loadBar = (ProgressBar) view.findViewById(R.id.publish_repair_gallery_item_loadingbar);
        img.setBackgroundColor(ContextCompat.getColor(mContext, R.color.m_transparent));
        delImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XConfirm confirm = new XConfirm(mContext, "提示", "确定要删除吗？") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        // Server and local pictures both only clear their slot. The file at the
                        // path the album or camera returned is left on the device.
                        removeDelete(uploadType, contentLayout);
                    }
                };
                confirm.showDialog();
            }
        });
        // Opens the gallery with only the slots that have an uploaded URL, so a picture that is
        // still uploading or has failed is left out. With both present, slot 2 opens at index 1.
        // With one present the index stays 0, which shows that picture whichever slot was tapped.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PicModel> list = new ArrayList<>();
                int current = 0;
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
                if (list.size() == 2) {
                    if (uploadType == 1) {
                        current = 0;
                    }
                    if (uploadType == 2) {
                        current = 1;
                    }
                }
                Intent intent = new Intent(getApplicationContext(), GalleryActivity.class);
                intent.putExtra("curindex", current);
                intent.putExtra("gallery", (Serializable) list);
                startActivity(intent);
            }
        });
        // Is_Http 1 marks a server image: Glide loads it by URL, and neither progress nor the
        // retry icon is shown.
        if (ent.getIs_Http() == 1) {
            Glide.with(mContext).load(ent.getFileUrl()).into(img);
            loadBar.setVisibility(View.GONE);
            attenImageView.setVisibility(View.GONE);
            delImageView.setVisibility(View.VISIBLE);
        } else {
            // For a local file, size is what XSize.dp2Px returns for 80. The file is decoded
            // against bounds of twice that value and then cut to a size-by-size thumbnail.
            int size = XSize.dp2Px(mContext, 80);
            Bitmap bitmap = XBitmap.compressBitmap2(ent.getLocalFilePath(), size * 2, size * 2, 1024, 50);
            bitmap = XImageUtil.getCutBitmap(bitmap, size, size);
            img.setImageBitmap(bitmap);
            // While uploading, progress shows; after success the plain picture shows. Otherwise
            // the attention icon appears, and tapping it shows progress and retries the same
            // model. Delete stays visible in all three states.
            if (ent.getIsUploading()) {
                loadBar.setVisibility(View.VISIBLE);
                delImageView.setVisibility(View.VISIBLE);
                attenImageView.setVisibility(View.GONE);
            } else if (ent.getIsSuccess()) {
                loadBar.setVisibility(View.GONE);
                attenImageView.setVisibility(View.GONE);
                delImageView.setVisibility(View.VISIBLE);
            } else {
                delImageView.setVisibility(View.VISIBLE);
                loadBar.setVisibility(View.GONE);
                attenImageView.setVisibility(View.VISIBLE);
                attenImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadBar.setVisibility(View.VISIBLE);
                        retryUpload(uploadType, ent);
                    }
                });
            }
        }
        contentLayout.addView(view);
        // handlerForSheTai compares the model it receives against this tag by identity, to drop
        // stale upload results.
        contentLayout.setTag(ent);
        contentLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the slot's URL and view. With the tag set to null, a pending upload for the removed
     * picture no longer matches in handlerForSheTai, so its late result cannot bring the picture
     * back.
     */
    private void removeDelete(int type, LinearLayout contentLayout) {
        if (type == 1) {
            cerOne = "";
        }
        if (type == 2) {
            cerTwo = "";
        }
        contentLayout.removeAllViews();
        contentLayout.setTag(null);
        contentLayout.setVisibility(View.GONE);
        checkMustChoice();
    }

    /**
     * Decides whether next is enabled. With no uploaded URL in either slot it disables the button
     * and stops. Otherwise each item with isMust 1 needs at least one of its option ids in its
     * group's map. Each passing item enables the button, and the first failing one disables it and
     * returns. Example: a picture in slot one, plus group G with a must item offering X and Y and
     * mCheckMap {G: {Y}}, leaves next enabled.
     */
    private void checkMustChoice() {
        if (XString.isEmpty(cerOne) && XString.isEmpty(cerTwo)) {
            setSaveBtnState(false);
            return;
        }
        for (CallZhengGroup group : mList) {
            for (CallZhengItem item : group.getGroupValue()) {
                if (item.getIsMust() == 1) {
                    // A group with no map yet has nothing chosen, so a must item in it fails.
                    if (mCheckMap.containsKey(group.getGroupName())) {
                        boolean isCheck = false;
                        for (CallZhengItemOption option : item.getTitleOptions()) {
                            if (mCheckMap.get(group.getGroupName()).containsKey(option.getOptionId())) {
                                isCheck = true;
                                break;
                            }
                        }
                        setSaveBtnState(isCheck);
                        if (!isCheck) {
                            return;
                        }
                    } else {
                        setSaveBtnState(false);
                        return;
                    }
                }
            }
        }
    }
}
