/*
 * Wraps the doctor-side server calls for profile, specialties, clinic sites, clinic settings,
 * invitations, thanks, order lists and resends. Each method posts one request to a fixed server
 * path through the XHttpClientManager tied to the inherited context. It waits for the reply and,
 * where there is a body, turns it into entity objects with fastjson. It returns everything in a
 * Model carrying the inherited login listener. Failures are never thrown to the caller but
 * recorded as flags, messages and codes on that Model. No method depends on another having run
 * first, and the only state they share is the context and listener passed to the constructor.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ClinicSetEntity;
import com.norrofen.dachuan.entity.InviteDoctorEntity;
import com.norrofen.dachuan.entity.ShareInviteEntity;
import com.norrofen.dachuan.entity.doctor.DiseaseEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInfoEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.dachuan.entity.doctor.InquiryOrder;
import com.norrofen.dachuan.entity.doctor.RecordOrderEntity;
import com.norrofen.dachuan.entity.doctor.VivsOrder;
import com.norrofen.dachuan.entity.inquiry.ThanksItemEntity;
import com.norrofen.dachuan.entity.inquiry.ThanksNumEntity;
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
 * Every public method follows the same steps: create a Model, attach mListener, build an ordered
 * parameter map if the endpoint needs one, post, set both success flags, fill the Model, and sort
 * any failure into one of three catch branches.
 */
public class DoctorDao extends BaseDao {

    /**
     * Hands the Android context and login listener to BaseDao; the context and mListener fields
     * that every method below reads are inherited from there, not declared in this class.
     */
    public DoctorDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }


    /**
     * Posts with no parameters and binds the whole returned JSON object to a DoctorInfoEntity
     * stored as the Model's single bean.
     */
    public Model<DoctorInfoEntity> getDoctorMainInfo() {
        Model<DoctorInfoEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctor/2.0/getDoctorInfo.do");
            // Both flags are set true only once post has returned without throwing. Any failure
            // after this point can flip success back to false, but httpSuccess stays true.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            DoctorInfoEntity auditEntity = JSON.parseObject(result.toString(), DoctorInfoEntity.class);
            entity.setBean(auditEntity);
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


    /**
     * Expects a top-level JSON array rather than an object, hence postArray. Every element becomes
     * one DiseaseEntity in server order. An empty array yields an empty list and still counts as
     * success.
     */
    public Model<DiseaseEntity> getDoctorBeGoodAt() {
        Model<DiseaseEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/ills/2.0/getDoctorIills.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<DiseaseEntity> list = new ArrayList<>();
            // Each org.json element is turned back into text and parsed again by fastjson, because
            // the client hands back org.json types while the entity classes are bound through
            // fastjson.
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                DiseaseEntity diseaseEntity = JSON.parseObject(result.toString(), DiseaseEntity.class);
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


    /**
     * Same array-to-list conversion as the specialty lookup above, differing only in the endpoint
     * path. It takes no arguments, so the request carries no parameters.
     */
    public Model<DiseaseEntity> getAllDisease() {
        Model<DiseaseEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/ills/2.0/getAllDisease.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<DiseaseEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                DiseaseEntity diseaseEntity = JSON.parseObject(result.toString(), DiseaseEntity.class);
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


    /**
     * Sends the caller's illStr unchanged as a single form value; this method neither builds nor
     * checks its format. The response body is discarded, so the returned raw Model only reports
     * success or failure.
     */
    public Model saveDisease(String illStr) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            // A LinkedHashMap keeps parameters in insertion order, the same pattern every request
            // map in this class uses.
            Map<String, String> map = new LinkedHashMap<>();
            map.put("illStr", illStr);
            XHttpClientManager.get(context).post("/hmdm/ills/2.0/saveDoctorIlls.do", map);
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



    /**
     * Binds the returned JSON object to a ThanksNumEntity kept as the bean. It takes no
     * parameters.
     */
    public Model<ThanksNumEntity> getThanksCount() {
        Model<ThanksNumEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/depart/2.0/getFollowThanksNum.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            ThanksNumEntity auditEntity = JSON.parseObject(result.toString(), ThanksNumEntity.class);
            entity.setBean(auditEntity);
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


    /**
     * Paged fetch: the caller supplies the offset, page size and type, and the reply supplies the
     * page items plus the offset to request next.
     */
    public Model<ThanksItemEntity> getThanksList(int startIndex, int pageSize, int type) {
        Model<ThanksItemEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // Integers become strings by concatenation. For example, startIndex 20, pageSize 10
            // and type 1 are sent as "20", "10" and "1".
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            map.put("type", type + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/message/2.0/getFollowThanks.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // nextStartIndex is stored before the list is parsed. If "dataList" is missing
            // afterwards, the Model keeps this index while success turns false.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            // getJSONArray throws an org.json JSONException when the key is absent or not an
            // array. That lands in the second catch branch.
            JSONArray array = result.getJSONArray("dataList");
            List<ThanksItemEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                ThanksItemEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), ThanksItemEntity.class);
                list.add(doctorEntity);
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


    /**
     * Reads a top-level array of clinic-site records into DoctorInquiryEntity objects, one per
     * element, in server order, with no request parameters.
     */
    public Model<DoctorInquiryEntity> getInquiryList() {
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/depart/2.0/getDoctorDepart.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<DoctorInquiryEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                DoctorInquiryEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), DoctorInquiryEntity.class);
                list.add(doctorEntity);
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

    /**
     * Creates a new site record from five caller values. The response body is ignored, so only
     * success or failure comes back.
     */
    public Model addInquiry(String hospital, String city, String street, String mobile, String visitDate) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("hospital", hospital);
            map.put("city", city);
            map.put("street", street);
            // When XString.isEmpty reports mobile as empty, the phoneNumber key is left out of the
            // request entirely instead of being sent with an empty value.
            if (!XString.isEmpty(mobile)) {
                map.put("phoneNumber", mobile);
            }
            map.put("visitDate", visitDate);
            XHttpClientManager.get(context).post("/hmdm/depart/2.0/saveDoctorDepart.do", map);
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


    /**
     * Same fields and optional phone rule as addInquiry, plus the record id placed first. For
     * example, an id of 15 is sent as the string "15" to the update endpoint.
     */
    public Model modifyInquiry(long id, String hospital, String city, String street, String mobile, String visitDate) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            map.put("hospital", hospital);
            map.put("city", city);
            map.put("street", street);
            if (!XString.isEmpty(mobile)) {
                map.put("phoneNumber", mobile);
            }
            map.put("visitDate", visitDate);
            XHttpClientManager.get(context).post("/hmdm/depart/2.0/updateDoctorDepart.do", map);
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

    /**
     * Sends only the record id. No bean or list is filled, so the returned Model carries just the
     * outcome flags, message and code.
     */
    public Model deleteInquiry(long id) {
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            XHttpClientManager.get(context).post("/hmdm/depart/2.0/delDoctorDepart.do", map);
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



    /**
     * Sends the four caller-supplied profile fields plus doctorname. That value is read from the
     * UserData singleton at call time, so it reflects whatever user name is stored locally at that
     * moment.
     */
    public Model modifyDoctorMainInfo(String introduction, String notice,String province, String city) {
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("introduction", introduction);
            map.put("notice", notice);
            map.put("province", province);
            map.put("city", city);
            // UserData is looked up through the same context every request uses; the name is not
            // cached in this class between calls.
            map.put("doctorname", UserData.getInstance(context).getUserName());
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/updateDoctorInfo.do", map);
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


    /**
     * The department argument is posted under the key "medicalAdress", spelled as shown. Renaming
     * the key would change what the server receives.
     */
    public Model modifyDoctorAddress(String department) {
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("medicalAdress", department);
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/updateDoctorDepartment.do", map);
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



    /**
     * Identifies the doctor by the locally stored uid rather than a parameter. For example, a uid
     * of 1024 is sent as "doctorid" = "1024" together with the given address.
     */
    public Model modifyDoctorUserAddress(String address) {
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doctorid", UserData.getInstance(context).getUid() + "");
            map.put("address", address);
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/updateDoctorAddress.do", map);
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

    /**
     * Binds the object returned by the clinic-settings endpoint to a ClinicSetEntity stored as the
     * bean.
     */
    public Model<ClinicSetEntity> getClinicSetInfo() {
        Model<ClinicSetEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doctorid", UserData.getInstance(context).getUid() + "");
            // This post call passes no map argument, unlike the ones that send parameters.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/getDoctorClinicByDocId.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            ClinicSetEntity auditEntity = JSON.parseObject(result.toString(), ClinicSetEntity.class);
            entity.setBean(auditEntity);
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

    /**
     * Updates the do-not-disturb setting. The int status is sent as its decimal text, for example
     * 1 becomes "1". Both times are passed through as given strings, with no format or ordering
     * check here.
     */
    public Model setNoCallTime(int doNotStatus, String doNotStartTime, String doNotEndTime) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doNotStatus", doNotStatus + "");
            map.put("doNotStartTime", doNotStartTime);
            map.put("doNotEndTime", doNotEndTime);
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateDisturbInfoByDocId.do", map);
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


    /**
     * Sends the followUp flag as its decimal text, for example 0 becomes "0". The response body is
     * discarded.
     */
    public Model setAutoSendSuiFang(int followUp) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("followUp", followUp + "");
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateIsfollowUpByDocId.do", map);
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


    /**
     * Reads a top-level array of invited-doctor records into InviteDoctorEntity objects in server
     * order. An empty array gives an empty list with success true.
     */
    public Model<InviteDoctorEntity> getAllInvite() {
        Model<InviteDoctorEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/doctor/2.0/getInviteDoctor.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<InviteDoctorEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject result = array.getJSONObject(i);
                InviteDoctorEntity diseaseEntity = JSON.parseObject(result.toString(), InviteDoctorEntity.class);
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

    /**
     * The type argument selects which share content the server returns. The reply object is bound
     * to a ShareInviteEntity kept as the bean.
     */
    public Model<ShareInviteEntity> getInviteShareInfo(int type) {
        Model<ShareInviteEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("type", type + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctorShare/2.0/getInvitationDoctor.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            ShareInviteEntity auditEntity = JSON.parseObject(result.toString(), ShareInviteEntity.class);
            entity.setBean(auditEntity);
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

    /**
     * Uses postString, so the reply body is stored as plain text without any JSON parsing. The
     * caller must interpret the returned string itself.
     */
    public Model<String> getRegisterStats(String phoneNumber) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("phoneNumber", phoneNumber);
            // Because nothing is parsed here, the JSONException branch can only be reached if
            // postString itself raises one.
            String result = XHttpClientManager.get(context).postString("/hmdm/doctor/2.0/isRegister.do", map);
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



    /**
     * Paged list filtered by status. Unlike the thanks list, the page items are parsed first and
     * nextStartIndex is read last, so a missing "dataList" leaves nextStartIndex unset on the
     * Model.
     */
    public Model<RecordOrderEntity> getAllRecordOrder(int startIndex, int pageSize, int status) {
        Model<RecordOrderEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            map.put("status", status + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getDoctorSquarePage.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<RecordOrderEntity> list = new ArrayList<>();
            // "dataList" is looked up on every pass and for each element. Each lookup returns the
            // array held inside the same result object, so the count and order stay the same
            // throughout the loop.
            for (int i = 0; i < result.getJSONArray("dataList").length(); i++) {
                JSONObject object = result.getJSONArray("dataList").getJSONObject(i);
                RecordOrderEntity diseaseEntity = JSON.parseObject(object.toString(), RecordOrderEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
            // Read only after the whole list has been built. If this key is missing, the list is
            // already stored on the Model, but success flips to false.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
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


    /**
     * Same paging and parsing as getAllRecordOrder, but filtered by the likeName text. That text
     * is sent unchanged, and any matching rule lives on the server.
     */
    public Model<RecordOrderEntity> searchRecordOrder(int startIndex, int pageSize, String likeName) {
        Model<RecordOrderEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            map.put("likeName", likeName);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getLikeDoctorSquarePage.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<RecordOrderEntity> list = new ArrayList<>();
            for (int i = 0; i < result.getJSONArray("dataList").length(); i++) {
                JSONObject object = result.getJSONArray("dataList").getJSONObject(i);
                RecordOrderEntity diseaseEntity = JSON.parseObject(object.toString(), RecordOrderEntity.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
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


    /**
     * Paged order fetch that also records the server's "count". The steps run in order: list, then
     * count, then nextStartIndex. A missing "count" therefore stops the method before
     * nextStartIndex is set.
     */
    public Model<InquiryOrder> getInquiryOrder(int startIndex, int pageSize, int type) {
        Model<InquiryOrder> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            map.put("type", type + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/getInquirysByDocId.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<InquiryOrder> list = new ArrayList<>();
            for (int i = 0; i < result.getJSONArray("dataList").length(); i++) {
                JSONObject object = result.getJSONArray("dataList").getJSONObject(i);
                InquiryOrder diseaseEntity = JSON.parseObject(object.toString(), InquiryOrder.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
            // The reported count is stored separately from the page list. Nothing here compares it
            // with the number of items parsed. For example, a 10-item page may come with a count
            // of 57.
            entity.setDataCount(result.getInt("count"));
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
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



    /**
     * Mirrors getInquiryOrder for the visit endpoint, binding each element to VivsOrder and
     * storing count and nextStartIndex in the same order.
     */
    public Model<VivsOrder> getVisitsOrder(int startIndex, int pageSize, int type) {
        Model<VivsOrder> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            map.put("type", type + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/getVisitsByDocId.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<VivsOrder> list = new ArrayList<>();
            for (int i = 0; i < result.getJSONArray("dataList").length(); i++) {
                JSONObject object = result.getJSONArray("dataList").getJSONObject(i);
                VivsOrder diseaseEntity = JSON.parseObject(object.toString(), VivsOrder.class);
                list.add(diseaseEntity);
            }
            entity.setListDatas(list);
            entity.setDataCount(result.getInt("count"));
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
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


    /**
     * Sends prescriptId unchanged to the endpoint path spelled updateCandelSendVisit. Only the
     * outcome flags are filled.
     */
    public Model cancelSendVisit(String prescriptId) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("prescriptId", prescriptId);
            XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/updateCandelSendVisit.do", map);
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


    /**
     * Here id is a String passed through as is, while the site-record methods take a long and
     * convert it. The reply body is ignored.
     */
    public Model againSendInquiry(String id) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id);
            XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/againSendInquiry.do", map);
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


    /**
     * Same single-id request as againSendInquiry, aimed at the visit resend endpoint. Success or
     * failure is reported through the usual three catch branches.
     */
    public Model againSendVisit(String id) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id);
            XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/againSendVisits.do", map);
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

}
