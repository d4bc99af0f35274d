/*
 * Wraps the prescription, medicine, factory and doctor-fee server calls so that each one returns a
 * Model instead of throwing. Every method builds an ordered form map, posts it to a fixed endpoint
 * path through XHttpClientManager, and turns the reply into entity objects with fastjson. The post
 * returns its reply directly, so each method yields a finished Model. Errors end up in the same
 * Model: XHttpException marks a transport failure, JSONException or IOException marks a read or
 * parse failure, and XLogicException carries the server's own code and message. Context and the
 * login listener come from BaseDao and are shared by all methods.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ChoiceFactoryTypeEntity;
import com.norrofen.dachuan.entity.ChoiceMedicineItemEntity;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.inquiry.MakeMoneyEntity;
import com.norrofen.dachuan.entity.inquiry.PrescriptionEntity;
import com.norrofen.dachuan.entity.medicine.MedicineEntity;
import com.norrofen.dachuan.entity.medicine.MedicineUnitEntity;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.http.manager.XHttpClientManager;
import com.norrofen.library.util.XString;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no fields of its own; every request reads context and mListener inherited from BaseDao, so
 * methods can be called in any order.
 */
public class MedicineDao extends BaseDao {


    /**
     * Both arguments go straight to BaseDao, where the methods below read them back as context and
     * mListener.
     */
    public MedicineDao(Context context, ILoginListener listener) {
        super(context, listener);
    }
    //获取当前医生的处方列表
    public Model<PrescriptionEntity> getAllPrescriptions(int type, String likeName, int startIndex, int pageSize) {
        // The list is built as a paged query for one doctor. The doctor id is not a parameter: it
        // is read from UserData for this context on every call, so results always follow the
        // stored user.
        Model<PrescriptionEntity> entity = new Model<>();
        // The listener is attached before the try, so the Model carries it on the success path and
        // on every failure path.
        entity.setLoginListener(mListener);
        try {
            // LinkedHashMap keeps insertion order, so the form fields are sent in the order they
            // are put below.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("type", type + "");
            map.put("doctorid", UserData.getInstance(context).getUid() + "");
            // An empty or absent search term is left out of the map entirely, so the server gets
            // no likeName field rather than an empty one.
            if (!XString.isEmpty(likeName)) {
                map.put("likeName", likeName + "");
            }
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/prescription/2.0/prescriptionList.do", map);
            // Both flags are set only after post returns without throwing. If the parsing below
            // then fails, the JSONException branch turns success back to false but leaves
            // httpSuccess true, which separates a bad body from a failed transport.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The server's nextStartIndex is handed back so the caller can pass it as startIndex
            // for the following page. A missing key makes getInt throw JSONException, which lands
            // in the parse-failure branch.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            JSONArray array = result.getJSONArray("dataList");
            List<PrescriptionEntity> list = new ArrayList<PrescriptionEntity>();
            // Each element is turned back into text and parsed by fastjson. A dataList of three
            // objects gives a list of three in the same order; an empty array gives an empty list
            // that is still marked successful.
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                PrescriptionEntity diseaseEntity = JSON.parseObject(object.toString(), PrescriptionEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;

    }

    //删除处方
    public Model deletePrescription(long id) {
        // A raw Model is used because nothing is parsed. The reply body is ignored, and success
        // only means the post returned without an exception.
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            XHttpClientManager.get(context).post("/hmdm/prescription/2.0/delPrescription.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    //获取药品列表
    public Model<MedicineEntity> getMedicine(String likeName, int Granula) {
        // Searches medicines by partial name for the given granula value. Unlike
        // getAllPrescriptions, likeName is put in the map as given, even when it is empty.
        Model<MedicineEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("likeName", likeName);
            map.put("granula", Granula + "");
            // postArray expects the reply to be a top-level array rather than an object with a
            // dataList field.
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/prescription/2.0/likeMedicine.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<MedicineEntity> list = new ArrayList<MedicineEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                MedicineEntity diseaseEntity = JSON.parseObject(result.toString(), MedicineEntity.class);
                // These two fields are overwritten whatever the server sent, so every search
                // result starts with maximal 0 and an empty medicine method.
                diseaseEntity.setMaximal(0);
                diseaseEntity.setMedicineMethod("");
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 处方详情
    public Model<MedicineEntity> getPresciptionMedicines(long id, int granula) {
        // Fetches the medicines of one saved prescription by id. The loop matches getMedicine but
        // keeps maximal and the medicine method exactly as the server returned them.
        Model<MedicineEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            map.put("granula", granula + "");
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/prescription/2.0/prescriptionMedicine2.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<MedicineEntity> list = new ArrayList<MedicineEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                MedicineEntity diseaseEntity = JSON.parseObject(result.toString(), MedicineEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 获取数量和单位变化
    public Model<MedicineUnitEntity> getMedicineUnit(String ids, int granula) {
        // The ids are sent as one string and are not split here. Appending an empty string turns a
        // null ids into the text "null", so a null argument is still sent as a value.
        Model<MedicineUnitEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("ids", ids + "");
            map.put("granula", granula + "");
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/square/2.0/medicineUnit.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<MedicineUnitEntity> list = new ArrayList<MedicineUnitEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                MedicineUnitEntity diseaseEntity = JSON.parseObject(result.toString(), MedicineUnitEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 获取总量和煎药费
    public Model<ChoiceMedicineItemEntity> getPrescriptionUnit(String ids, int granula, int newgranula, int type) {
        // Sends both the current granula and newgranula together with type. The reply is a single
        // object, so it goes into the Model through setBean rather than setListDatas.
        Model<ChoiceMedicineItemEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("ids", ids + "");
            map.put("granula", granula + "");
            map.put("newgranula", newgranula + "");
            map.put("type", type + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getPrescriptionUnit.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The whole reply object is parsed in one step; fields with no match in
            // ChoiceMedicineItemEntity are not copied into it.
            ChoiceMedicineItemEntity diseaseEntity = JSON.parseObject(result.toString(), ChoiceMedicineItemEntity.class);
            entity.setBean(diseaseEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }
    //获取挣钱页面数据
    public Model<MakeMoneyEntity> getMakeMoney() {
        // Uses the post overload that takes no map, so the request carries no form fields of its
        // own.
        Model<MakeMoneyEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getSysParams.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The system-parameter reply is mapped onto MakeMoneyEntity as one bean.
            MakeMoneyEntity diseaseEntity = JSON.parseObject(result.toString(), MakeMoneyEntity.class);
            entity.setBean(diseaseEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    //保存处方
    public Model savePrescription(String name, int type, int granula, String detail) {
        // detail is sent as a string that the caller has already built; nothing here serialises or
        // checks it. The reply is ignored, as in deletePrescription.
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("name", name);
            map.put("type", type + "");
            map.put("granula", granula + "");
            map.put("detail", detail);
            XHttpClientManager.get(context).post("/hmdm/prescription/2.0/savePrescription.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    //修改处方
    public Model modifyPrescription(long id, String name, int type, int granula, String detail) {
        // Sends the same fields as savePrescription plus the id of the prescription to update,
        // with id placed first in the ordered map.
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            map.put("name", name);
            map.put("type", type + "");
            map.put("granula", granula + "");
            map.put("detail", detail);
            XHttpClientManager.get(context).post("/hmdm/prescription/2.0/updatePrescription.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 获取收费设置默认金额
    public Model<String> getDefaultMoney(int type) {
        // postString gives back the reply as raw text, and that text is stored as the bean without
        // being parsed as JSON or as a number.
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("type", type + "");
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/getDoctorFee.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;

    }

    // 修改收费设置默认金额
    public Model modifyDefaultMoney(String doctorFee) {
        // The fee goes out exactly as the caller formatted it; no conversion or range check
        // happens here.
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doctorFee", doctorFee);
            XHttpClientManager.get(context).post("/hmdm/square/2.0/updateDoctorFee.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 获取禁忌
    public Model<String> getIncompatibility(String medicineList, int granula) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("medicineList", medicineList);
            map.put("granula", granula + "");
            // The incompatibility reply is read as raw text so that it can be cleaned up by string
            // replacement below instead of being parsed.
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/getIncompatibility.do", map);
            // replace removes every occurrence, not just the outer pair, so a reply such as
            // {a,{b}} becomes a,b after both calls.
            result = result.replace("{","");
            result = result.replace("}","");
            // The flags are set only after the braces are stripped, though the string replacements
            // themselves raise none of the caught exceptions.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    // 获取厂家列表
    public Model<MedicineFactoryEntity> getFactoryList(int type) {
        // Lists medicine factories for the given type, parsed element by element into
        // MedicineFactoryEntity in reply order.
        Model<MedicineFactoryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("type", type + "");
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/square/2.0/getFactoryInfoList.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<MedicineFactoryEntity> list = new ArrayList<MedicineFactoryEntity>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                MedicineFactoryEntity diseaseEntity = JSON.parseObject(result.toString(), MedicineFactoryEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    public Model<ChoiceFactoryTypeEntity> getModifyMedicineUnit(String medicineList, int type, String piece) {
        // Sends the medicine list, the type and the piece value, each as a string, and parses the
        // returned array into ChoiceFactoryTypeEntity items. medicineList and piece are put in the
        // map as given, with no empty check.
        Model<ChoiceFactoryTypeEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("medicineList", medicineList);
            map.put("type", type + "");
            map.put("piece", piece);
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/square/2.0/getPrescriptionUnitByType.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<ChoiceFactoryTypeEntity> list = new ArrayList<ChoiceFactoryTypeEntity>();
            // As in the other list methods, an empty array yields an empty list that is still
            // marked successful.
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                ChoiceFactoryTypeEntity diseaseEntity = JSON.parseObject(result.toString(), ChoiceFactoryTypeEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e) {
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }
}
