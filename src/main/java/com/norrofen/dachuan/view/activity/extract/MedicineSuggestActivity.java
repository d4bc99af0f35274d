/*
 * Lets the user build the list of medicines for the order kept in UserData, shown in a list with a
 * search box and a horizontal results row in its footer. Typing non-blank text goes through
 * OptionSearch, which calls getKeyword, which calls queryMedicineList to fill list. Tapping a
 * result appends it to selectList, and importing a common or classic prescription merges that
 * prescription's medicines into selectList. saveInfo writes selectList back into the order before
 * this screen hands control to another screen or closes. The order's flag picks the dosage form:
 * value 2 (granules) sends 1 to the DAO calls and to the adapter, and every other value sends 0.
 */
package com.norrofen.dachuan.view.activity.extract;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.utils.KeyBoardUtils;
import com.norrofen.dachuan.utils.search.OptionSearch;
import com.norrofen.dachuan.view.adapter.SearchMedicineAdapter;
import com.norrofen.dachuan.view.adapter.SuggestAddMedicineAdapter;
import com.norrofen.dachuan.view.widget.dialog.MedicineMoreDialog;
import com.norrofen.dachuan.view.widget.dialog.SetCommonNameDialog;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XSize;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.norrofen.library.widget.adapter.RMCommandAdapter;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.woodys.tools.keyboard.KeyboardWatcher;
import com.woodys.tools.keyboard.callback.OnKeyboardStateChangeListener;

import java.util.ArrayList;
import java.util.List;

public class MedicineSuggestActivity extends MXBaseActivity implements OptionSearch.IFinishListener{
    private  static final String TAG = MedicineSuggestActivity.class.getSimpleName();
    /**
     * Request codes for the import screens and the decocting-type screen; onActivityResult uses
     * them to tell the results apart, and all three treat result code 200 as success.
     */
    public static final int IMPORT_COMMON_REQUEST_CODE  = 10010;
    public static final int IMPORT_CLASSIC_REQUEST_CODE = 10020;
    public static final int REQUEST_DECOCT_CODE = 10030;
    private Context mContext;
    private LayoutInflater inflater;
    private Button backBtn,nextBtn,saveBtn;
    private TextView importCommonTv,importClassicTv,clearTv,titleTv;
    private LRecyclerView medicineReclerView;
    private RecyclerView recyclerView;
    private View footView;
    private OptionSearch optionSearch;
    private EditText inputSearchEdit;
    private SearchMedicineAdapter adapter;
    private SuggestAddMedicineAdapter addMedicineAdapter;
    /**
     * list holds the current search results, which back adapter in the footer row; selectList
     * holds the chosen medicines, which back addMedicineAdapter, and it is what gets saved,
     * checked and sent.
     */
    private List<MedicineEntity> list,selectList;
    private MedicineDao medicineDao;
    private Model<MedicineEntity> listModel;
    private Model<MedicineEntity> modifyListModel;
    private Model saveModel;
    private SaveOrderEntity saveOrderEntity;
    /**
     * Dosage form read from the saved order in initOrder: 1 pills, 2 granules, 3 decoction, 4
     * seasonal paste.
     */
    private int flag;
    private LRecyclerViewAdapter lRecyclerViewAdapter;
    private KeyboardWatcher keyboardWatcher;
    private LinearLayout bottomLayout;
    /**
     * Set to false while the adapter's custom keyboard is open, so taps on search results and the
     * import links do nothing until the dose entry ends.
     */
    private boolean isCanAction =true;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_medicine_suggest_layout);
        isAutoVisibleKeyBord=false;
    }

    @Override
    protected void initElements() {
        mContext=this;
        inflater= LayoutInflater.from(mContext);
        backBtn= (Button) findViewById(R.id.back_btn);
        nextBtn= (Button) findViewById(R.id.next_btn);
        saveBtn= (Button) findViewById(R.id.add_common_btn);
        titleTv= (TextView) findViewById(R.id.title_tv);
        importCommonTv= (TextView) findViewById(R.id.import_common_tv);
        importClassicTv= (TextView) findViewById(R.id.import_classic_tv);
        clearTv= (TextView) findViewById(R.id.clear_tv);
        medicineReclerView= (LRecyclerView) findViewById(R.id.recycler_view);
        // The footer holds the search box and the horizontal results list, so search always sits
        // below the chosen medicines; its views are looked up inside footView, not the activity
        // layout.
        footView=inflater.inflate(R.layout.add_medicine_bottom_item,null,false);
        inputSearchEdit= (EditText) footView.findViewById(R.id.input_search_edit);
        recyclerView= (RecyclerView) footView.findViewById(R.id.recycler_view);
        bottomLayout= (LinearLayout) findViewById(R.id.bottom_btn_layout);
    }

    @Override
    protected void initObject() {
        optionSearch=new OptionSearch(getMainLooper());
        list=new ArrayList<MedicineEntity>();
        selectList=new ArrayList<MedicineEntity>();
        medicineDao=new MedicineDao(mContext,this);
        // Results adapter over list; list is updated in place and then notified, so it must stay
        // the same instance.
        adapter=new SearchMedicineAdapter(mContext,list, R.layout.adapter_add_medicine_item);
        LinearLayoutManager layoutManager= new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        addMedicineAdapter=new SuggestAddMedicineAdapter(mContext,selectList,R.layout.suggest_item_add_medicine_layout);
        // The wrapper adds a header and footer around the selected-medicines adapter, so its
        // positions are offset from selectList indexes (see the delete and update handlers).
        lRecyclerViewAdapter = new LRecyclerViewAdapter(addMedicineAdapter);

        medicineReclerView.setLayoutManager(new LinearLayoutManager(this));
        medicineReclerView.setAdapter(lRecyclerViewAdapter);
    }

    @Override
    protected void initInterFace() {
        medicineReclerView.setPullRefreshEnabled(false);
        medicineReclerView.setLoadMoreEnabled(false);
        // Search is reached only through this footer, which sits after the last selected medicine.
        lRecyclerViewAdapter.addFooterView(footView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The selected list is rebuilt from the stored order on each resume, including after
        // returning from an import or decocting screen.
        initOrder();
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves the list before leaving and reports 300 to the caller; the hardware back
                // key in onKeyDown saves too but sets no result.
                saveInfo();
                setResult(300);
                finish();
            }
        });

        // OptionSearch reports the keyword back through getKeyword, which starts the network
        // query.
        optionSearch.setListener(this);
        inputSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    // Position selectList.size()+1 is the footer: one past the last medicine in
                    // the wrapped adapter, so focusing the search box brings it into view.
                    medicineReclerView.scrollToPosition(selectList.size()+1);
                }
            }
        });
        inputSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text starts no search, so clearing the box after adding
                // a medicine leaves the results untouched until the code clears them itself.
                if (!XString.isEmpty(s.toString().trim())){
                    optionSearch.optionSearch(s.toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        adapter.setOnItemClickListener(new RMCommandAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // Ignored while dose entry is open; otherwise position indexes list, the current
                // results.
                if (isCanAction){
                    addMedicine(position);
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });

        importCommonTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanAction){
                    // The list is saved first because onResume reloads the selected medicines from
                    // the stored order when this screen comes back.
                    saveInfo();
                    Intent intent=new Intent(mContext,CommonPresciptionActivity.class);
                    intent.putExtra("flag",flag);
                    intent.putExtra("comeType",1);
                    startActivityForResult(intent,IMPORT_COMMON_REQUEST_CODE);
                }
            }
        });

        importClassicTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCanAction){
                    saveInfo();
                    Intent intent=new Intent(mContext,ClassicPresciptionActivity.class);
                    // The pill form gets the pill title and type 0; granules get type 1 and the
                    // classic title; the other forms get type 0.
                    intent.putExtra("title",flag==1? "导入丸剂药方":"导入经典药方");
                    intent.putExtra("type",flag==2? 1:0);
                    startActivityForResult(intent,IMPORT_CLASSIC_REQUEST_CODE);
                }
            }
        });

        clearTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectList.size()>0){
                    XConfirm confirm=new XConfirm(mContext,"确定要清空所选药材吗?"){
                        @Override
                        public void onClickOK() {
                            super.onClickOK();
                            // Clearing also resets isCanAction, since a dose editor that was open
                            // no longer has a row.
                            selectList.clear();
                            lRecyclerViewAdapter.notifyDataSetChanged();
                            isCanAction=true;
                            setSaveBtnState(false);
                        }
                    };
                    confirm.showDialog();
                }else {
                    showToast("还未选择药材");
                }
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SetCommonNameDialog dialog=new SetCommonNameDialog(mContext);
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        WindowManager.LayoutParams params=getWindow().getAttributes();
                        params.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                    }
                });
                // Dims this window to alpha 0.6 behind the dialog; the dismiss listener above
                // restores full alpha, so any close path undims.
                WindowManager.LayoutParams params =getWindow().getAttributes();
                params.alpha=0.6f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(params);
                dialog.show();
                dialog.setOnPrositiveClickListener(new SetCommonNameDialog.OnPrositiveClickListener() {
                    @Override
                    public void onConfirmClick(String name) {
                        dialog.dismiss();
                        savePrescription(name);
                    }
                });
                // Fixed dialog size of 270 by 186 dp, applied after show so the dialog window
                // already exists.
                WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
                lp.width=XSize.dp2Px(mContext,270f);
                lp.height=XSize.dp2Px(mContext,186f);
                dialog.getWindow().setAttributes(lp);
                // The XDelay block, given 300, moves the cursor to the end of the name field and
                // opens the soft keyboard once the dialog is up.
                new XDelay(300){
                    @Override
                    public void doThread() {
                        super.doThread();
                        dialog.getNameEdit().setSelection(dialog.getNameEdit().getText().length());
                        KeyBoardUtils.showKeyBoard(mContext,dialog.getNameEdit());
                    }
                };
            }
        });

        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In granule form, any medicine not marked as granule-capable blocks the next step
                // entirely; over-limit doses only warn.
                if (flag == 2 && checkGrain()){
                    showError("处方中有药物无法制成颗粒剂，请删除调整");
                }else {
                    // A non-empty message means at least one dose exceeds its limit; the dialog
                    // lists those items, and confirming still proceeds.
                    String msg=checkMedicineCount();
                    if (!XString.isEmpty(msg)){
                        MedicineMoreDialog dialog=new MedicineMoreDialog(mContext,overLimitList());
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                WindowManager.LayoutParams params=getWindow().getAttributes();
                                params.alpha = 1f;
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                getWindow().setAttributes(params);
                            }
                        });
                        WindowManager.LayoutParams params =getWindow().getAttributes();
                        params.alpha=0.6f;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(params);
                        dialog.show();

                        WindowManager.LayoutParams lp =dialog.getWindow().getAttributes();
                        lp.width=XSize.dp2Px(mContext,266f);
                        lp.height=WindowManager.LayoutParams.WRAP_CONTENT;
                        dialog.getWindow().setAttributes(lp);

                        dialog.setOnPrositiveClickListener(new MedicineMoreDialog.OnPrositiveClickListener() {
                            @Override
                            public void onConfirmClick() {
                                goToDecoctingType();
                            }
                        });
                    }else {
                        goToDecoctingType();
                    }

                }
            }
        });

        addMedicineAdapter.setOnDeleteListener(new SuggestAddMedicineAdapter.OnDeleteItemListener() {
            @Override
            public void onClick(int position) {
                // Adapter positions are one past the selectList index, matching
                // notifyItemInserted(selectList.size()) after an append; e.g. position 1 removes
                // the first medicine.
                selectList.remove(position-1);
                addMedicineAdapter.notifyDataSetChanged();
                setSaveBtnState(selectList.size()>0);
            }
        });

        addMedicineAdapter.setOnTextChangeListener(new SuggestAddMedicineAdapter.OnTextChangeListener() {
            @Override
            public void onCountChanged(int position, String value, EditText editText) {
                // A committed dose ends the custom keyboard session, so actions are re-enabled and
                // the buttons follow whether any medicine is selected.
                isCanAction=true;
                inputSearchEdit.setEnabled(true);
                updateSelectListCount(position,value);
                if (selectList.size()>0){
                    setSaveBtnState(true);
                }else {
                    setSaveBtnState(false);
                }
            }

            @Override
            public void onTypeChanged(int position, String value) {
                updateSelectListType(position,value);
            }

            @Override
            public void onStartAction() {
                isCanAction=true;
                inputSearchEdit.setEnabled(true);
                if (selectList.size()>0){
                    setSaveBtnState(true);
                }else {
                    setSaveBtnState(false);
                }
            }

            @Override
            public void onHideCustomKeyBoard() {
            }

            @Override
            public void onShowCustomKeyBoard(int position, EditText editText) {
                // While the custom keyboard is open, search, imports and both bottom buttons are
                // disabled, so no list change can happen mid-edit.
                isCanAction=false;
                inputSearchEdit.setEnabled(false);
                setSaveBtnState(false);
            }
        });

        keyboardWatcher = KeyboardWatcher.get()
                .init(this, getWindow().getDecorView(), new OnKeyboardStateChangeListener() {
                    @Override
                    public void onKeyboardStateChange(boolean isShow, int heightDifference) {
                        // The bottom buttons are hidden while the soft keyboard is up and shown
                        // again when it closes.
                        if (isShow) {
                            bottomLayout.setVisibility(View.GONE);
                        } else {
                            bottomLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    @Override
    public void getKeyword(String keyword) {
        // Callback from OptionSearch with the keyword to query.
        queryMedicineList(keyword);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Both import screens return a PrescriptionEntity under different keys; only its id is
        // used, to fetch that prescription's medicines.
        if (data!=null&&resultCode==200) {
            PrescriptionEntity choiceEntity = null;
            if (requestCode == IMPORT_COMMON_REQUEST_CODE) {
                choiceEntity = (PrescriptionEntity) data.getSerializableExtra("common");
            }
            if (requestCode == IMPORT_CLASSIC_REQUEST_CODE) {
                choiceEntity = (PrescriptionEntity) data.getSerializableExtra("classic");
            }

            if (choiceEntity != null) {
                getPresciptionMedicines(choiceEntity.getId());
            }
        }

        // A finished decocting step ends this screen too and passes 200 up to the caller.
        if (requestCode==REQUEST_DECOCT_CODE && resultCode==200){
            if (resultCode==200) {
                setResult(200);
                finish();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This local flag is the key-handled result and hides the order's dosage-form field.
        boolean flag;
        if(keyCode==KeyEvent.KEYCODE_BACK){
            saveInfo();
            finish();
            flag=true;
        }else {
            flag= super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the keyboard listener registered in initEvent.
        keyboardWatcher.release();
    }

    private void initOrder(){
        saveOrderEntity= UserData.getInstance(mContext).getOrder();
        // The dosage form drives the title, the granule filter sent to the server and the granule
        // check before the next step.
        flag=saveOrderEntity.getFlag();
        addMedicineAdapter.setGrainula(flag==2? 1:0);

        // A flag outside 1 to 4 leaves the title and import label unchanged.
        switch (flag){
            case 1:
                titleTv.setText("用药建议 (丸剂)");
                importClassicTv.setText("导入丸剂药方");
                break;
            case 2:
                titleTv.setText("用药建议 (颗粒剂)");
                importClassicTv.setText("导入经典药方");
                break;
            case 3:
                titleTv.setText("用药建议 (汤剂)");
                importClassicTv.setText("导入经典药方");
                break;
            case 4:
                titleTv.setText("用药建议 (四季膏方)");
                importClassicTv.setText("导入经典药方");
                break;
        }

        // Only a non-empty stored list replaces the selection; an empty or missing one leaves
        // selectList as it is.
        if (saveOrderEntity.getMedicineList()!=null&&saveOrderEntity.getMedicineList().size()>0){
            selectList.clear();
            mergeMedicines(saveOrderEntity.getMedicineList());
        }

    }

    private void saveInfo(){
        // The order holds the live selectList reference and is stored as a fastjson string.
        saveOrderEntity.setMedicineList(selectList);
        UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
    }

    private void goToDecoctingType(){
        saveInfo();
        // Saves first so the next screen works from the current selection.
        Intent intent=new Intent(mContext,DecoctingTypeActivity.class);
        startActivityForResult(intent,REQUEST_DECOCT_CODE);
    }

    /**
     * Returns true if any selected medicine has granula other than 1, e.g. values 1, 0, 1 give
     * true; an empty selection gives false. The loop does not stop at the first match.
     */
    private boolean checkGrain(){
        boolean flag=false;
        for (MedicineEntity entity:selectList) {
            if (entity.getGranula()!=1){
                flag=true;
            }
        }
        return flag;
    }

    private void addMedicine(int position){
        // The position indexes list, which holds the results currently on screen.
        mergeMedicine(list.get(position));
    }

    private void mergeMedicine(MedicineEntity entity){
        List<MedicineEntity> exchange =new ArrayList<MedicineEntity>();
        exchange.addAll(selectList);

        // A medicine already selected, matched by medicineId, is refused with an error and the
        // search stays as it was.
        if (checkSelectList(entity.getMedicineId())!=-1){
            showError("药物列表中已存在"+entity.getMedicinename());
        }else {
            // Clearing the text fires onTextChanged with blank input, which starts no search, so
            // the results are emptied here directly.
            inputSearchEdit.clearFocus();
            inputSearchEdit.setText("");
            list.clear();
            adapter.notifyDataSetChanged();

            selectList.add(entity);
            // The new item is at index size-1 in selectList, which is adapter position size after
            // the header offset.
            lRecyclerViewAdapter.notifyItemInserted(selectList.size());
        }
    }

    /**
     * Builds one warning per medicine whose dose (maximal) exceeds its limit (sybxl), e.g. dose 15
     * with limit 10 adds a line; an equal dose passes. Returns "" when none exceed.
     */
    private String checkMedicineCount(){
        String msg="";
        for (MedicineEntity medicineEntity:selectList) {
            if (medicineEntity.getMaximal()>medicineEntity.getSybxl()){
                msg+=medicineEntity.getMedicinename()+"超量，限量:"+medicineEntity.getSybxl()+"克。";
            }
        }

        return msg;
    }

    /**
     * 超过限量的药材（MedicineMoreDialog 列出它们）
     */
    private List<MedicineEntity> overLimitList(){
        // Same test as checkMedicineCount, so the dialog shows exactly the items named in that
        // message.
        List<MedicineEntity> list=new ArrayList<>();
        for (MedicineEntity medicineEntity:selectList) {
            if (medicineEntity.getMaximal()>medicineEntity.getSybxl()){
                list.add(medicineEntity);
            }
        }
        return list;
    }

    /**
     * Linear search by medicineId that returns the first matching index in selectList, or -1 when
     * there is none.
     */
    private int checkSelectList(long id){
        int flag=-1;
        for (int i=0;i<selectList.size();i++){
            if (id==selectList.get(i).getMedicineId()){
                flag=i;
                break;
            }
        }

        return flag;
    }

    private void updateSelectListCount(final int index, final String value){
        // Indexes outside the list are ignored, since the adapter may report a row that has since
        // been removed.
        if (index<=selectList.size()-1){
            MedicineEntity entity =selectList.get(index);
            // value must be a decimal integer string; Integer.parseInt throws on empty or
            // non-numeric text.
            entity.setMaximal(Integer.parseInt(value));
            selectList.set(index,entity);

            // The refresh is posted to run after the adapter callback that reported the change has
            // returned; getAdapterPosition maps the list index to the wrapped adapter's position.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lRecyclerViewAdapter.notifyItemChanged(lRecyclerViewAdapter.getAdapterPosition(false,index),"");
                }
            });
        }
    }

    private void updateSelectListType(final int index, final String value){
        if (index<=selectList.size()-1){
            MedicineEntity entity =selectList.get(index);
            // Stores the chosen preparation method and refreshes that row in the same way as the
            // dose update.
            entity.setMedicineMethod(value);
            selectList.set(index,entity);

            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    lRecyclerViewAdapter.notifyItemChanged(lRecyclerViewAdapter.getAdapterPosition(false,index),"");
                }
            });
        }
    }

    // Adds new medicines; for ones already selected, keeps the larger dose
    private void mergeMedicines(List<MedicineEntity> mergeList){
        // Changes are made on a copy and swapped in at the end, so selectList is only ever updated
        // as a whole.
        List<MedicineEntity> exchange =new ArrayList<MedicineEntity>();
        exchange.addAll(selectList);

        for (MedicineEntity entity:mergeList) {
            // Lookups run against selectList, not the copy, so only medicines selected before this
            // merge count as duplicates.
            int index=checkSelectList(entity.getMedicineId());
            if (index!=-1){
                // Example: selected A at 10 and imported A at 15 replace the entry with a fresh
                // copy at 15; imported A at 5 keeps 10. The copy holds only the seven fields set
                // here.
                if (entity.getMaximal()>selectList.get(index).getMaximal()){
                    MedicineEntity newEntity = new MedicineEntity();
                    newEntity.setId(entity.getId());
                    newEntity.setMaximal(entity.getMaximal());
                    newEntity.setMedicineId(entity.getMedicineId());
                    newEntity.setMedicineMethod(entity.getMedicineMethod());
                    newEntity.setMedicinename(entity.getMedicinename());
                    newEntity.setSybxl(entity.getSybxl());
                    newEntity.setGranula(entity.getGranula());

                    exchange.set(index,newEntity);
                }
            }else {
                exchange.add(entity);
            }
        }

        // Refills the existing list instead of assigning a new one, because both adapters and the
        // order hold this instance.
        selectList.clear();
        selectList.addAll(exchange);
        lRecyclerViewAdapter.notifyDataSetChanged();
        // Scrolls to the footer so the search box stays visible after the list grows.
        medicineReclerView.scrollToPosition(selectList.size()+1);
        if (selectList.size()>0){
            setSaveBtnState(true);
        }else {
            setSaveBtnState(false);
        }

    }

    /**
     * Serializes each selected medicine's name, id, dose, granula and method for the save request;
     * the limit and entity id are not sent.
     */
    private String getMedicines(){
        JSONArray array=new JSONArray();
        for (MedicineEntity entity:selectList) {
            JSONObject object=new JSONObject();
            object.put("medicinename",entity.getMedicinename());
            object.put("medicineId",entity.getMedicineId());
            object.put("maximal",entity.getMaximal());
            object.put("granula",entity.getGranula());
            object.put("medicineMethod",entity.getMedicineMethod());
            array.add(object);
        }

        return array.toString();
    }

    /**
     * Saves the current selection on the server as a common prescription under the given name; the
     * model is filled in doThread and read in onSuccess.
     */
    private void savePrescription(final String name){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                // Transport failure and a server-side refusal are reported separately, each with
                // its own message.
                if (saveModel.getHttpSuccess()){
                    if (saveModel.getSuccess()){
                        showSuccess("添加到常用方成功");
                    }else {
                        showError(saveModel.getMsg());
                    }
                }else {
                    showError(saveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The second argument is always 0 here; the third is 1 only for granule form.
                saveModel=medicineDao.savePrescription(name,0,flag==2? 1:0,getMedicines());
            }
        };
    }

    /**
     * Fetches the medicines of an imported prescription, filtered by granule form, and merges them
     * into the selection.
     */
    private void getPresciptionMedicines(final long id){
        showLoading();
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();

                if (modifyListModel.getHttpSuccess()){
                    if (modifyListModel.getSuccess()){
                        // An empty or missing result changes nothing and shows no message.
                        if (modifyListModel.getListDatas()!=null&&modifyListModel.getListDatas().size()>0){
                            mergeMedicines(modifyListModel.getListDatas());
                        }
                    }else {
                        showError(modifyListModel.getMsg());
                    }
                }else {
                    showError(modifyListModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                modifyListModel=medicineDao.getPresciptionMedicines(id,flag==2? 1:0);
            }
        };
    }

    /**
     * Runs the name search and replaces the footer's results; it shows no loading indicator,
     * unlike the save and import calls.
     */
    private void queryMedicineList(final String likeName) {
        new XTaskHelper(){
            @Override
            public void onSuccess() {
                super.onSuccess();

                if (listModel.getHttpSuccess()){
                    if (listModel.getSuccess()) {
                        // Results are replaced only on success; on failure the previous results
                        // stay on screen.
                        list.clear();
                        if (listModel.getListDatas()!=null&&listModel.getListDatas().size()>0){
                            list.addAll(listModel.getListDatas());
                        }
                        adapter.notifyDataSetChanged();
                    }else {
                        showError(listModel.getMsg());
                    }
                }else {
                    showError(listModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Same granule filter as the other DAO calls: 1 for granule form, else 0.
                listModel=medicineDao.getMedicine(likeName,flag==2? 1:0);
            }
        };
    }

    /**
     * Enables and styles the next and save buttons together; callers pass whether any medicine is
     * selected, or false while the custom keyboard is open.
     */
    private void setSaveBtnState(boolean state){
        if (state){
            nextBtn.setBackgroundResource(R.drawable.login_btn_select_corner);
            nextBtn.setEnabled(true);
            saveBtn.setBackgroundResource(R.drawable.import_classic_prescription_corner);
            saveBtn.setEnabled(true);
            saveBtn.setTextColor(ContextCompat.getColor(mContext,R.color.m_top_bar_bg_color));
        }else {
            nextBtn.setBackgroundResource(R.drawable.login_btn_normal_corner);
            nextBtn.setEnabled(false);
            saveBtn.setBackgroundResource(R.drawable.save_common_corner);
            saveBtn.setEnabled(false);
            saveBtn.setTextColor(ContextCompat.getColor(mContext,R.color.m_placeholder_color));
        }
    }

}
