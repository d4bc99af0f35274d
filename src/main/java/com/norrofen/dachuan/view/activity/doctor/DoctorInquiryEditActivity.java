/*
 * Form for adding a clinic entry, or editing or deleting an existing one, chosen by whether an
 * entity arrived in the "edit" extra. It holds hospital, street and phone text, a region picked
 * with CityPickerView, and a four-column grid of weekly time slots built by setData. In edit mode
 * the entity's comma-separated slot codes go to the adapter so they start checked. Save checks the
 * fields and then calls DoctorDao's add or modify, and delete first asks for confirmation. Each
 * request runs in an XTaskHelper, stores its Model in a field read by onSuccess, and on success
 * closes the screen after an XDelay.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.dachuan.entity.inquiry.InquiryEditEntity;
import com.norrofen.dachuan.view.adapter.InquiryEditAdapter;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;
import com.github.jdsjlzx.ItemDecoration.GridItemDecoration;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DoctorInquiryEditActivity extends MXBaseActivity {

    private Context mContext;
    private Button backBtn;
    private TextView titleTv, saveTv;
    private TextView cityTv;
    private EditText hospitalEdit, streetEdit, phoneEdit;
    private RelativeLayout deleteLayout;
    private LRecyclerView recyclerView;

    private DoctorDao doctorDao;
    private Model saveModel;
    private Model modifyModel;
    private Model deleteModel;
    private CityPickerView mPicker;
    /**
     * Row letters for the slot codes: index i / 4 in setData picks one, giving seven letters for
     * the seven weekday rows.
     */
    private String[] fields = {"A", "B", "C", "D", "E", "F", "G"};
    private List<InquiryEditEntity> list;
    private InquiryEditAdapter inquiryAdapter;
    private LRecyclerViewAdapter adapter;

    /**
     * Set to 1 in initElements only when an entity was passed; the save button uses it to choose
     * between addInquire and modifyInquire.
     */
    private int type = 0;   //0 add inquiry   1 modify inquiry
    private DoctorInquiryEntity modifyEntity;

    /**
     * Current picker selection, used to preselect the wheels each time the picker opens and
     * overwritten by each confirmed choice, so the next opening starts from the last pick.
     */
    private String sheng = "上海市", shi = "上海市", qu = "徐汇区";

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_inquiry_edit_layout);
    }

    @Override
    protected void initElements() {
        backBtn = (Button) findViewById(R.id.back_btn);
        titleTv = (TextView) findViewById(R.id.title_tv);
        saveTv = (TextView) findViewById(R.id.save_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        hospitalEdit = (EditText) findViewById(R.id.hospital_edit);
        streetEdit = (EditText) findViewById(R.id.street_edit);
        phoneEdit = (EditText) findViewById(R.id.phone_edit);
        recyclerView = (LRecyclerView) findViewById(R.id.recycler_view);
        deleteLayout = (RelativeLayout) findViewById(R.id.delete_layout);

        // In modify mode the form is prefilled from the passed entity, and the delete row is made
        // visible only here, so modifyInquire and deleteInquire, which read modifyEntity.getId(),
        // are only reached with an entity present.
        modifyEntity = (DoctorInquiryEntity) getIntent().getSerializableExtra("edit");
        if (modifyEntity != null) {
            type = 1;
            titleTv.setText("编辑门诊信息");
            saveTv.setText("保存");
            hospitalEdit.setText(modifyEntity.getHospital());
            cityTv.setText(modifyEntity.getCity());
            streetEdit.setText(modifyEntity.getStreet());
            phoneEdit.setText(modifyEntity.getPhoneNumber());
            deleteLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initObject() {
        mContext = this;
        mPicker = new CityPickerView();
        mPicker.init(this);
        doctorDao = new DoctorDao(mContext, this);
        list = new ArrayList<>();
        inquiryAdapter = new InquiryEditAdapter(mContext, list, R.layout.adapter_inquiry_edit_gridview_item);
        adapter = new LRecyclerViewAdapter(inquiryAdapter);
        GridItemDecoration divider = new GridItemDecoration.Builder(mContext)
                .setHorizontal(R.dimen.m_dp_1)
                .setVertical(R.dimen.m_dp_1)
                .setColorResource(R.color.m_description_text_color)
                .build();
        // Four columns match setData's layout: one label cell followed by three time-of-day cells
        // per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(divider);
        recyclerView.setAdapter(adapter);
        recyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initInterFace() {
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadMoreEnabled(false);
    }

    @Override
    protected void initData() {
        // The grid rows are added before the saved selections are handed to the adapter.
        setData();
        if (modifyEntity != null) {
            initCheck();
        }
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cityTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPickerView();
            }
        });
        saveTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks stop at the first empty field in this order: hospital, region, street,
                // selected times. The phone number is not required.
                if (XString.isEmpty(hospitalEdit.getText().toString())) {
                    showInfo("请填写医院诊所信息");
                } else if (XString.isEmpty(cityTv.getText().toString())) {
                    showInfo("请选择门诊城市区县地址");
                } else if (XString.isEmpty(streetEdit.getText().toString())) {
                    showInfo("请填写门诊街道信息");
                } else if (XString.isEmpty(getInquiryTime())) {
                    showInfo("请选择门诊时间");
                } else {
                    if (type == 0) {
                        addInquire();
                    } else {
                        modifyInquire();
                    }
                }
            }
        });
        deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteInquire runs only from onClickOK, so nothing is sent unless the user
                // confirms.
                XConfirm xConfirm = new XConfirm(mContext, "确定要删除该门诊信息吗?", "删除", "取消") {
                    @Override
                    public void onClickOK() {
                        super.onClickOK();
                        deleteInquire();
                    }
                };
                xConfirm.showDialog();
            }
        });
    }

    private void showPickerView() {
        // The config is rebuilt on every opening so the wheels start at the current sheng, shi and
        // qu.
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
                // A null level keeps its previous name, so the text below always has a value for
                // each part.
                if (province != null) {
                    sheng = province.getName();
                }
                if (city != null) {
                    shi = city.getName();
                }
                if (district != null) {
                    qu = district.getName();
                }
                // For these four municipality names the text is city then district; for any other
                // province it is province then city, so the district is dropped. With the defaults
                // the text is "上海市 徐汇区".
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

    private void setData() {
        // The first row holds column headers: an empty corner cell marked "none", then morning,
        // afternoon and evening.
        list.add(new InquiryEditEntity("none", ""));
        list.add(new InquiryEditEntity("上午", ""));
        list.add(new InquiryEditEntity("下午", ""));
        list.add(new InquiryEditEntity("晚上", ""));
        // The 28 cells form seven rows of four: each multiple of 4 is a weekday label (i = 0
        // Monday through i = 24 Sunday), and the other three cells of the row are slots whose code
        // comes from calculatVisitDate.
        for (int i = 0; i < 28; i++) {
            if (i == 0) {
                list.add(new InquiryEditEntity("周一", ""));
            } else if (i == 4) {
                list.add(new InquiryEditEntity("周二", ""));
            } else if (i == 8) {
                list.add(new InquiryEditEntity("周三", ""));
            } else if (i == 12) {
                list.add(new InquiryEditEntity("周四", ""));
            } else if (i == 16) {
                list.add(new InquiryEditEntity("周五", ""));
            } else if (i == 20) {
                list.add(new InquiryEditEntity("周六", ""));
            } else if (i == 24) {
                list.add(new InquiryEditEntity("周日", ""));
            } else {
                list.add(new InquiryEditEntity("", calculatVisitDate(i)));
            }
        }
        adapter.notifyDataSetChanged();
    }

    private String calculatVisitDate(int index) {
        // The row letter comes from index / 4 and the digit from index % 4. For example, index 5
        // gives "B1" and index 27 gives "G3". Slot indexes are never multiples of 4, so the digit
        // is always 1 to 3.
        String v = "" + index % 4;
        String h = "" + fields[index / 4];
        return h + v;
    }

    private void initCheck() {
        Map<String, InquiryEditEntity> mCheckMap = new LinkedHashMap<>();
        // Each comma-separated code becomes one map entry keyed by the code, so a repeated code
        // yields a single entry, kept at its first position by the LinkedHashMap.
        String[] times = modifyEntity.getVisitDate().split(",");
        for (String item : times) {
            InquiryEditEntity inquiryEditEntity = new InquiryEditEntity();
            inquiryEditEntity.setText("");
            inquiryEditEntity.setVisitDate(item);
            mCheckMap.put(item, inquiryEditEntity);
        }
        inquiryAdapter.initCheck(mCheckMap);
    }

    private String getInquiryTime() {
        // The adapter's checked codes serve both the save-time emptiness check and the value sent
        // to the DAO.
        return inquiryAdapter.getCheckVisitDate();
    }

    private void addInquire() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                // Success shows a message and then finishes after the delay, so the list screen
                // reloads on its next resume. On failure the form stays open, with the HTTP
                // message for transport failures or the server message otherwise.
                if (saveModel.getHttpSuccess()) {
                    if (saveModel.getSuccess()) {
                        showSuccess("保存成功");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(saveModel.getMsg());
                    }
                } else {
                    showError(saveModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The form fields are read when doThread runs rather than when save is tapped.
                saveModel = doctorDao.addInquiry(hospitalEdit.getText().toString(), cityTv.getText().toString(), streetEdit.getText().toString(),
                        phoneEdit.getText().toString(), getInquiryTime());
            }
        };
    }

    private void modifyInquire() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (modifyModel.getHttpSuccess()) {
                    if (modifyModel.getSuccess()) {
                        showSuccess("修改成功");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(modifyModel.getMsg());
                    }
                } else {
                    showError(modifyModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // The id of the entity passed in identifies which entry to update; the other
                // values come from the current form.
                modifyModel = doctorDao.modifyInquiry(modifyEntity.getId(), hospitalEdit.getText().toString(), cityTv.getText().toString(), streetEdit.getText().toString(),
                        phoneEdit.getText().toString(), getInquiryTime());
            }
        };
    }

    private void deleteInquire() {
        showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                closeLoading();
                if (deleteModel.getHttpSuccess()) {
                    if (deleteModel.getSuccess()) {
                        showSuccess("删除成功");
                        new XDelay(1200) {
                            @Override
                            public void doThread() {
                                super.doThread();
                                finish();
                            }
                        };
                    } else {
                        showError(deleteModel.getMsg());
                    }
                } else {
                    showError(deleteModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Only the id is sent, and unsaved edits in the form are ignored.
                deleteModel = doctorDao.deleteInquiry(modifyEntity.getId());
            }
        };
    }
}
