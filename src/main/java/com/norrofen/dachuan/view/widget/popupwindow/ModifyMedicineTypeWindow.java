/*
 * Shows a full-screen bottom sheet for moving a saved prescription order to another preparation
 * type and supplier. Picking one of the five types on the left runs a background query for that
 * type's options and fills the right-hand list. Picking an option runs a second query that maps
 * each medicine to its counterpart, then rewrites saveOrderEntity, stores it as JSON through
 * UserData, dismisses the window and calls the listener. leftIndex, mPiece, typeList and model are
 * shared between these steps, so the mapping query must finish before setParams reads model.
 */
package com.norrofen.dachuan.view.widget.popupwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.entity.ChoiceFactoryTypeEntity;
import com.norrofen.dachuan.entity.ChoiceMedicineItemEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.dachuan.view.adapter.ModifyChoiceFactoryAdapter;
import com.norrofen.dachuan.view.adapter.ModifyChoiceNameAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class ModifyMedicineTypeWindow extends PopupWindow {

    private Context mContext;
    private LayoutInflater inflater;
    private View view;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ListView listView;
    private TextView cancelBtn;
    private TextView daiJIanTv;//待煎表示
    /**
     * Sent unchanged with every option query in modifyMedicineType.
     */
    private String medicines;
    /**
     * Sent with each option query; it starts as the caller's value and is reset to "1" for type 4
     * or "7" for any other type when the user picks a type.
     */
    private String mPiece;
    private SaveOrderEntity saveOrderEntity;
    private int leftIndex;//煎药方式左面的ListView选项
    private LRecyclerView recyclerView;
    private List<ChoiceFactoryTypeEntity> typeList;
    private List<String> mList;
    private ModifyChoiceNameAdapter adapter;
    private String[] types = {"中药饮片", "配方颗粒", "浓缩水丸", "膏方", "粉剂"};
    private ModifyChoiceFactoryAdapter modifyChoiceFactoryAdapter;
    private LRecyclerViewAdapter recyclerViewAdapter;
    /**
     * The type the window opened with; initRecyclerView marks the order's current option only
     * while leftIndex still equals it.
     */
    private int initLeftIndex;
    private OnConfirmClickListener mListener;
    private Model<ChoiceFactoryTypeEntity> listModel;
    private MedicineDao medicineDao;
    private boolean isJianYi;
    /**
     * Result of the latest mapping query, written in getModifyAfterParams and read by
     * modifyMedicine through setParams.
     */
    private Model<ChoiceMedicineItemEntity> model;

    @SuppressLint("ClickableViewAccessibility")
    public ModifyMedicineTypeWindow(Context context, MedicineDao medicineDao, int type, String medicines, String piece, OnConfirmClickListener listener, SaveOrderEntity saveOrderEntity, boolean isJianYi) {
        this.mContext = context;
        this.medicineDao = medicineDao;
        // type is one-based, matching the left row position plus one used in onSelect, so 1 is the
        // first label in types.
        this.leftIndex = type;
        this.initLeftIndex = type;
        this.medicines = medicines;
        this.mPiece = piece;
        this.mListener = listener;
        this.saveOrderEntity = saveOrderEntity;
        this.isJianYi = isJianYi;

        inflater = LayoutInflater.from(mContext);
        view = inflater.inflate(R.layout.modify_medicine_type_popupwindow_layout, null, false);

        rootLayout = view.findViewById(R.id.pop_root_layout);
        contentLayout = view.findViewById(R.id.content_layout);
        cancelBtn = view.findViewById(R.id.cancel_tv);
        listView = view.findViewById(R.id.item_listview);
        daiJIanTv = view.findViewById(R.id.ddaijain_tv);
        daiJIanTv.setVisibility(leftIndex == 1 ? View.VISIBLE : View.GONE);

        recyclerView = view.findViewById(R.id.recycler_view);
        mList = new ArrayList<>();
        typeList = new ArrayList<>();
        for (String str : types) {
            mList.add(str);
        }

        adapter = new ModifyChoiceNameAdapter(mContext, mList, R.layout.adapter_medicine_type_name_item, leftIndex);
        listView.setAdapter(adapter);

        modifyChoiceFactoryAdapter = new ModifyChoiceFactoryAdapter(mContext, typeList, R.layout.adapter_choice_medicine_type_layout);
        recyclerViewAdapter = new LRecyclerViewAdapter(modifyChoiceFactoryAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setAdapter(recyclerViewAdapter);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);

        modifyChoiceFactoryAdapter.setListener(new ModifyChoiceFactoryAdapter.OnChoiceItemClickListener() {
            @Override
            public void onShowInfo(String errorInfo) {
                mListener.onShowInfo(errorInfo);
            }

            @Override
            public void onClick(int position) {
                // position indexes typeList directly, and the tapped option's granula becomes the
                // target of the mapping query.
                getModifyAfterParams(position, typeList.get(position).getGranula());
            }

            @Override
            public void onCancel() {
                dismiss();
            }
        });

        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window fills the screen while its content sticks to the bottom, leaving the rest of
        // rootLayout as the area that dismisses on touch.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        contentLayout.setLayoutParams(params);

        this.setOutsideTouchable(true);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.Show_Popupwindow_anim);

        // The root view must be focusable to receive the back key in the key listener below.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();

                return false;
            }
        });

        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isBool = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    isBool = true;
                }

                return isBool;
            }
        });

        adapter.setListener(new ModifyChoiceNameAdapter.OnSelectFactoryListener() {
            @Override
            public void onSelect(int position) {
                // position is zero-based, so the first row becomes type 1; for example row 3 gives
                // leftIndex 4 and piece "1", row 0 gives leftIndex 1 and piece "7".
                leftIndex = position + 1;
                if (leftIndex == 4) {//膏方
                    mPiece = "1";
                } else {
                    mPiece = "7";
                }

                daiJIanTv.setVisibility(leftIndex == 1 ? View.VISIBLE : View.GONE);

                modifyMedicineType();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Loads the options for the starting type, so the list is filled and the order's current
        // option can be marked.
        modifyMedicineType();
    }

    /**
     * Replaces the options shown and works out the one-based row to mark: only while the type is
     * unchanged since opening does the last option whose granula equals the order's get i + 1,
     * otherwise -1. For example granulas 2, 5, 7 with order granula 5 give 2.
     */
    public void initRecyclerView(List<ChoiceFactoryTypeEntity> list) {
        typeList.clear();
        typeList.addAll(list);

        int currentIndex = -1;
        if (initLeftIndex == leftIndex) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getGranula() == saveOrderEntity.getGranula()) {
                    currentIndex = i + 1;
                }
            }
        }

        modifyChoiceFactoryAdapter.setType(leftIndex);
        modifyChoiceFactoryAdapter.setCurrentIndex(currentIndex);
        recyclerViewAdapter.notifyDataSetChanged();

    }

    /**
     * The medicine mapping runs before the order is serialised, so the saved JSON carries the new
     * granula and ids.
     */
    private void setParams(int type, int granula) {
        ChoiceFactoryTypeEntity choiceFactoryTypeEntity = typeList.get(type);

        saveOrderEntity.setGranula(choiceFactoryTypeEntity.getGranula());
        saveOrderEntity.setFactoryName(choiceFactoryTypeEntity.getFactoryName());
        saveOrderEntity.setUrl(choiceFactoryTypeEntity.getUrl());

        //重新设置药品信息
        modifyMedicine(choiceFactoryTypeEntity.getGranula());

        // Maps the type to the order flag: 1 gives 3, 2 gives 2, 3 gives 1, 4 and 5 keep their
        // number; any other value leaves the flag as it was.
        switch (leftIndex) {
            case 1: {//中药饮片
                saveOrderEntity.setFlag(3);
                break;
            }
            case 2: {
                saveOrderEntity.setFlag(2);
                break;
            }
            case 3: {//浓缩水丸
                saveOrderEntity.setFlag(1);
                break;
            }
            case 4: {//膏方饮片
                saveOrderEntity.setFlag(4);
                break;
            }
            case 5: {//粉剂
                saveOrderEntity.setFlag(5);
                break;
            }
        }

        // isJianYi chooses which of the two UserData slots receives the order.
        if (isJianYi) {
            UserData.getInstance(mContext).saveAdviseExtractOrder(JSON.toJSONString(saveOrderEntity));
        } else {
            UserData.getInstance(mContext).saveExtractOrder(JSON.toJSONString(saveOrderEntity));
        }

        // The listener is called after dismissing, once the stored order already holds the new
        // values.
        dismiss();

        mListener.onClick();
    }

    /**
     * For every medicine in the order, scans the units returned by the mapping query; when the
     * medicine name equals a unit's dcMedicineName it sets the new granula, keeps the old
     * medicineId in id and takes the unit's id as the new medicineId. Medicines with no match stay
     * as they were, and nothing changes when no bean came back.
     */
    private void modifyMedicine(int granula) {
        if (model.getBean() != null) {
            List<MedicineEntity> medicines = saveOrderEntity.getMedicineList();
            for (MedicineEntity medicineEntity : medicines) {
                for (MedicineUnitEntity entity : model.getBean().getGranula()) {
                    if (medicineEntity.getMedicinename().equals(entity.getDcMedicineName())) {
                        medicineEntity.setGranula(granula);
                        medicineEntity.setId(medicineEntity.getMedicineId());
                        medicineEntity.setMedicineId(entity.getId());
                    }
                }
            }
        }
    }

    /**
     * 获取剂型转换后的剂量
     * @param position
     * @param granula
     */
    private void getModifyAfterParams(final int position, final int granula) {
        // doThread issues the mapping query with the order's current granula as source, the tapped
        // option's granula as target and the present leftIndex; onSuccess then acts on the stored
        // model.
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();

                // setParams runs only when the request and the server both report success and a
                // bean came back; otherwise the window stays open and the order is untouched.
                if (model.getHttpSuccess() &&
                        model.getSuccess() && model.getBean() != null) {
                    setParams(position, granula);
                }
            }

            @Override
            public void doThread() {
                super.doThread();

                model = medicineDao.getPrescriptionUnit(getMedicineIds(), saveOrderEntity.getGranula(), granula, leftIndex);
            }
        };
    }

    /**
     * Joins the order's medicine ids with a comma after each, so ids 12 and 34 give "12,34,"; an
     * empty medicine list gives an empty string.
     */
    private String getMedicineIds() {
        String medicineIds = "";
        for (MedicineEntity entity : saveOrderEntity.getMedicineList()) {
            medicineIds += entity.getMedicineId() + ",";
        }

        return medicineIds;
    }

    private void modifyMedicineType() {
        // Type and piece are copied so the query uses the values from the moment of the request
        // even if the user taps another type before it returns.
        final int requestIndex = leftIndex;
        final String requestPiece = mPiece;
        new XTaskHelper() {
            private Model<ChoiceFactoryTypeEntity> result;

            @Override
            public void onSuccess() {
                super.onSuccess();

                // A response for a type the user has since left is dropped, so a slow earlier
                // query cannot replace the newer type's list.
                if (requestIndex != leftIndex) {
                    return;
                }
                listModel = result;

                // An unsuccessful or empty response leaves the previous options on screen.
                if (listModel.getHttpSuccess() &&
                        listModel.getSuccess() && listModel.getSuccess() && listModel.getListDatas() != null &&
                        listModel.getListDatas().size() > 0) {
                    initRecyclerView(listModel.getListDatas());
                }
            }

            @Override
            public void doThread() {
                super.doThread();

                result = medicineDao.getModifyMedicineUnit(medicines, requestIndex, requestPiece);
            }
        };
    }

    /**
     * onClick fires after the edited order has been stored; onShowInfo relays messages from the
     * option adapter.
     */
    public interface OnConfirmClickListener {
        void onClick();

        void onShowInfo(String errorInfo);
    }
}
