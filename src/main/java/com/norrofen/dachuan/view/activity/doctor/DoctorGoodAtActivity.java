/*
 * Lets a doctor pick the diseases they are good at from a grid, saves the choice and returns it to
 * the calling screen. getAllDisease fills the shared list and seeds the adapter's selection from
 * entries the server already marks as checked. The finish button sends the adapter's current
 * selection through saveDisease as a JSON array. After a successful save and a delay, the same
 * selection goes back to the caller as a JSON string under "beGoodAt" with
 * DoctorMainEditActivity.CHOICE_DISEASE_RESULT_CODE.
 */
package com.norrofen.dachuan.view.activity.doctor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.norrofen.dachuan.R;
import com.norrofen.dachuan.configure.MXBaseActivity;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.dao.DoctorDao;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.view.adapter.GoodAtAdapter;
import com.norrofen.dachuan.view.widget.MGridView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XDelay;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DoctorGoodAtActivity extends MXBaseActivity {
    private final static String TAG = DoctorGoodAtActivity.class.getSimpleName();

    private Button backBtn;
    private TextView finishTv;
    private MGridView gridView;

    private DoctorDao doctorDao;
    private Model<DiseaseEntity> allModel;
    private Model saveModel;

    /**
     * The adapter gets this same list instance, so it is changed in place with addAll rather than
     * replaced; otherwise the grid would not see new items.
     */
    private List<DiseaseEntity> list;
    private GoodAtAdapter adapter;

    private Context mContext;

    /**
     * Keyed by disease name, so two entities with the same name collapse to one entry, and the
     * later one is kept.
     */
    private Map<String, DiseaseEntity> checkedMap;

    @Override
    protected void initContentView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_doctor_good_at_layout);
    }

    @Override
    protected void initElements() {
        backBtn = findViewById(R.id.back_btn);
        finishTv = findViewById(R.id.top_finish_tv);
        gridView = findViewById(R.id.good_at_gridview);
    }

    @Override
    protected void initObject() {
        mContext = this;
        // LinkedHashMap keeps checked entries in the order the server listed them.
        checkedMap = new LinkedHashMap<>();

        doctorDao = new DoctorDao(mContext, this);

        list = new ArrayList<>();
        adapter = new GoodAtAdapter(mContext, list, R.layout.adapter_good_at_item);
        // Needs initElements to have run first, because gridView is assigned there.
        gridView.setAdapter(adapter);
    }

    @Override
    protected void initInterFace() {

    }

    @Override
    protected void initData() {
        getAllDisease();
    }

    @Override
    protected void initEvent() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        finishTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks the adapter's selection rather than checkedMap, so taps made in the grid
                // after loading are counted.
                if (adapter.getSelectMap().size() == 0){
                    showInfo("请选择擅长医科");
                }else {
                    commitDisease();
                }
            }
        });
    }

    private void getAllDisease(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();

                allModel = doctorDao.getAllDisease();
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();

                if (allModel.getHttpSuccess()){
                    if (allModel.getSuccess()){
                        // A null or empty list leaves the grid unchanged and shows no message.
                        if (allModel.getListDatas() != null && allModel.getListDatas().size() > 0){
                            // Items are appended, so another call without clearing list would show
                            // duplicate entries.
                            list.addAll(allModel.getListDatas());
                            checkedMap.clear();
                            checkedMap.putAll(parseDisease());
                            adapter.initCheckList(checkedMap);
                            adapter.notifyDataSetChanged();
                        }
                    }else {
                        showError(allModel.getMsg());
                    }
                }else {
                    showError(allModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * Builds the starting selection from entities whose checked flag is set. For example, three
     * items with only the second checked give a map with one entry.
     */
    private Map<String, DiseaseEntity> parseDisease(){
        Map<String, DiseaseEntity> map = new LinkedHashMap<>();

        for (DiseaseEntity entity : list){
            if (entity.getChecked()){
                map.put(entity.getName(), entity);
            }
        }

        return map;
    }

    private void commitDisease(){
        showLoading();
        new XTaskHelper(){
            @Override
            public void doThread() {
                super.doThread();

                // getParems reads the adapter selection when the task body runs, not when the
                // button was tapped.
                saveModel = doctorDao.saveDisease(getParems());
            }

            @Override
            public void onSuccess() {
                super.onSuccess();

                closeLoading();

                if (saveModel.getHttpSuccess()){
                    if (saveModel.getSuccess()){
                        showSuccess("保存成功");

                        new XDelay(1200){
                            @Override
                            public void doThread() {
                                super.doThread();

                                Intent i = new Intent();
                                // The selection is serialized when the delay ends, and setResult
                                // comes before finish so the caller receives it.
                                i.putExtra("beGoodAt", JSON.toJSONString(getSelectList()));
                                setResult(DoctorMainEditActivity.CHOICE_DISEASE_RESULT_CODE, i);
                                finish();
                            }
                        };
                    }else {
                        showError(saveModel.getMsg());
                    }
                }else {
                    showError(saveModel.getHttpMsg());
                }
            }
        };
    }

    /**
     * 选中的列表
     */
    private List<DiseaseEntity> getSelectList(){
        // The order follows the iteration order of the adapter's selection map.
        List<DiseaseEntity> list = new ArrayList<>();

        Map<String, DiseaseEntity> map = adapter.getSelectMap();

        for (Map.Entry<String, DiseaseEntity> entity : map.entrySet()){
            list.add(entity.getValue());
        }

        return list;
    }

    /**
     * Builds one JSON object per selected disease, each with the current user's uid as doctorId.
     * An empty selection never reaches here, because the finish handler stops that case first.
     */
    private String getParems(){
        Map<String, DiseaseEntity> map = adapter.getSelectMap();

        JSONArray array = new JSONArray();

        for (Map.Entry<String, DiseaseEntity> disease : map.entrySet()){
            DiseaseEntity entity = disease.getValue();

            JSONObject json = new JSONObject();

            json.put("diseaseId", entity.getId());
            json.put("diseaseName", entity.getName());
            json.put("parentId", entity.getParent());
            json.put("parentName", entity.getName());
            json.put("doctorId", UserData.getInstance(mContext).getUid());

            array.add(json);
        }

        return array.toJSONString();
    }

}
