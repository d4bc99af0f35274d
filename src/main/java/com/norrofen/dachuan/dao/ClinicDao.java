/*
 * Wraps the clinic and doctor-profile settings endpoints in blocking calls that post form fields
 * through XHttpClientManager and report the outcome in a Model instead of throwing. Every method
 * has the same shape: create a Model, attach the login listener inherited from BaseDao, fill an
 * ordered string map, post it, and mark both HTTP and business success only if the post returned
 * without throwing. Failures are sorted by exception type. Transport errors fill the HTTP message,
 * JSON or I/O errors fill the plain message, and server logic errors also carry the server's code.
 * Only the read method parses a response body, and renaming the clinic also refreshes the name
 * cached in UserData.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.ClinicSetEntity;
import com.norrofen.dachuan.entity.doctor.DoctorInquiryEntity;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.http.manager.XHttpClientManager;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declares no fields of its own; each method builds a fresh Model and local map, so nothing is
 * shared between calls except what BaseDao holds.
 */
public class ClinicDao extends BaseDao {

    /**
     * Both arguments go to BaseDao, and the methods below read them back as context, used for the
     * HTTP client and UserData lookups, and mListener, which every returned Model receives.
     */
    public ClinicDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }

    //医生诊室设置 信息
    public Model<ClinicSetEntity> getClinicSetInfo() {
        Model<ClinicSetEntity> entity = new Model<>();
        // The listener is attached before the try block, so it is on the Model whichever branch
        // below completes it.
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doctorid", UserData.getInstance(context).getUid() + "");
            // The post returns the server's reply as a JSONObject; if it throws, the lines setting
            // both success flags to true are skipped and one catch branch fills the Model instead.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/getDoctorClinicByDocId.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // fastjson maps the whole response object onto ClinicSetEntity by field name; keys
            // with no matching field are ignored, and fields with no key keep their defaults.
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
        // Each caught exception ends up in the Model, so for those failures the caller gets a
        // result object rather than an exception.
        return entity;
    }

    /**
     * 设置免打扰时间
     *
     * @param doNotStatus    免打扰状态
     * @param doNotStartTime 起始时间
     * @param doNotEndTime   结束时间
     */
    public Model setNoCallTime(int doNotStatus, String doNotStartTime, String doNotEndTime) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // Concatenating with an empty string turns the status into decimal text, so 1 is sent
            // as "1". The two times pass through unchanged, and a null time goes into the map as a
            // null value.
            map.put("doNotStatus", "" + doNotStatus);
            map.put("doNotStartTime", doNotStartTime);
            map.put("doNotEndTime", doNotEndTime);
            // The response is discarded, and reaching the next line only means the post did not
            // throw.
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
     * 设置 是否自动发起 随访
     *
     * @param followUp 患者追踪
     */
    public Model setAutoSendSuiFang(int followUp) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // The int is not range-checked here; 0 goes out as "0", 1 as "1", and any other value
            // as its decimal text.
            map.put("followUp", "" + followUp);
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

    //设置网络问诊费用
    public Model setOnlineInquiryMoney(int inquiryFee) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // The fee travels as the int's decimal text, for example 30 as "30", with no unit
            // conversion in this method.
            map.put("inquiryFee", "" + inquiryFee);
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateInquiryFeeByDocId.do", map);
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
     * 修改默认咨询费用
     */
    public Model modifyDefaultMoney(String doctorFee) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("doctorFee", doctorFee);
            // Unlike the other fee updates, this posts to the square path and sends the string
            // exactly as given, with no numeric parsing or validation.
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

    /**
     * 修改快递费用
     *
     * @param doctorFee 快递费
     * @param drugPrice 包邮费
     */
    public Model modifyKuaidiMoney(String doctorFee, String drugPrice) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // The first argument, named doctorFee, is sent under the key deliverycost, and
            // drugPrice under drugPrice; both strings pass through unchanged.
            map.put("deliverycost", doctorFee);
            map.put("drugPrice", drugPrice);
            // Both charges go in one request, unlike modifyKuaidiFreeMoney, which posts drugPrice
            // alone to a different path.
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateDeliCostByDocId.do", map);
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
     * 修改包邮费用
     */
    public Model modifyKuaidiFreeMoney(String doctorFee) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // Despite the parameter name, the value is sent as drugPrice, the same key
            // modifyKuaidiMoney uses, but to an endpoint that takes only this field.
            map.put("drugPrice", doctorFee);
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateDrugPriceByDocId.do", map);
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
     * 修改欢迎词
     */
    public Model setWelcome(String doctorFee) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // The welcome text arrives in the parameter named doctorFee and is sent under the key
            // welcomeSpeech.
            map.put("welcomeSpeech", doctorFee);
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateWelSpeechByDocId.do", map);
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
     * 修改医生公告
     *
     * @param doctorFee 公告详情
     * @param isSlect   公告是否开启
     */
    public Model modifyDoctorNotice(String doctorFee, String isSlect) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // doctorFee carries the notice text and isSlect the on/off flag, both as strings;
            // nothing here converts the flag to a boolean, so the caller chooses the text for each
            // state.
            map.put("notice", doctorFee);
            map.put("isNotice", isSlect);
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/updateDoctorNotice.do", map);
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
     * 修改诊所名称
     *
     * @param name 修改诊所名称
     */
    public Model modifyClinicName(final String name) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("clinicName", name);
            XHttpClientManager.get(context).post("/hmdm/doctorClinic/2.0/updateClinicNameByDocId.do", map);
            // The local cache is refreshed only after the post returns without throwing, so a
            // failed rename leaves UserData with the old name. Moving this above the post would
            // let the cache and server disagree on failure.
            UserData.getInstance(context).refreshClinicName(name);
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
     * 修改擅长
     */
    public Model modifyDoctorDesc(String introduction) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("introduction", introduction);
            // Shares its endpoint with modifyDoctorMainInfo but sends only introduction, so the
            // other profile fields are not part of this request.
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
     * 修改个人简介
     * @param introduction 擅长
     * @param notice 公示
     */
    public Model modifyDoctorMainInfo(String introduction, String notice, String province, String city) {

        // Typed as Model<DoctorInquiryEntity>, but no bean is set and it is returned as a raw
        // Model, so callers get only the flags, code and messages.
        Model<DoctorInquiryEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("introduction", introduction);
            map.put("notice", notice);
            map.put("province", province);
            map.put("city", city);
            // The doctor's name comes from the cached UserData rather than a parameter, so the
            // request carries whatever name is cached when this runs.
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
}
