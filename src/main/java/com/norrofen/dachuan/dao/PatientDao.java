/*
 * Wraps the server calls for a doctor's patients, case records, inquiry and revisit reports,
 * prescription orders keyed by squareId, and policy text. Each call makes one POST through
 * XHttpClientManager and returns the outcome as a Model. Every method builds a fresh Model,
 * attaches the login listener, fills a form map, posts it, marks both HTTP and logic success as
 * soon as the call returns, and then parses the reply with fastjson into a bean, a list or raw
 * text. Failures never propagate: each is mapped onto the Model's HTTP, code or message fields.
 * The class declares no fields and uses only the context and listener it inherits from BaseDao.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.PropertyFilter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.PolicyEntity;
import com.norrofen.dachuan.entity.doctor.CaseListEntity;
import com.norrofen.dachuan.entity.inquiry.HistoryOrderEntity;
import com.norrofen.dachuan.entity.inquiry.InquiryReportEntity;
import com.norrofen.dachuan.entity.inquiry.LogisticsEntity;
import com.norrofen.dachuan.entity.inquiry.RevisitReportEntity;
import com.norrofen.dachuan.entity.inquiry.SaveOrderEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.patient.PatientDetailEntity;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.http.manager.XHttpClientManager;
import com.norrofen.library.util.XDate;
import com.norrofen.library.util.log.XLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientDao extends BaseDao {

    /**
     * Passes both to BaseDao. The inherited context feeds XHttpClientManager and UserData, and the
     * inherited listener is attached to every Model this class returns.
     */
    public PatientDao(Context cnx, ILoginListener mListener) {
        super(cnx, mListener);
    }

    /**
     * Posts with no form fields and turns the reply array into a list of patients in the server's
     * order. An empty array gives an empty, non-null list rather than no list.
     */
    public Model<PatientListEntity> getPatients() {
        Model<PatientListEntity> entity = new Model<>();
        // The listener is set before the request, so the Model carries it whichever branch below
        // finishes the method.
        entity.setLoginListener(mListener);
        try {
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/patient/2.0/patientList.do");
            // Both flags go true before any parsing. If a later step throws JSONException, the
            // catch sets success back to false while httpSuccess stays true, which lets callers
            // tell a bad payload from a failed transport.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<PatientListEntity> list = new ArrayList<>();
            JSONObject result;
            // Each element is written back to text and bound by fastjson, so entity fields come
            // from that element's keys; a non-object element makes getJSONObject throw and no list
            // is set.
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                PatientListEntity diseaseEntity = JSON.parseObject(result.toString(), PatientListEntity.class);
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
     * Same list flow as getPatients, except the given text is sent unchanged as the single field
     * tel and the server decides which patients match it.
     */
    public Model<PatientListEntity> getLikePatients(String tel) {
        Model<PatientListEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            // A plain HashMap here versus LinkedHashMap elsewhere makes no difference to order,
            // since only one entry is ever put.
            Map<String, String> map = new HashMap<>();
            map.put("tel", tel);
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/patient/2.0/patientTel.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<PatientListEntity> list = new ArrayList<>();
            JSONObject result;
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                PatientListEntity diseaseEntity = JSON.parseObject(result.toString(), PatientListEntity.class);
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
     * Lists the patients for the given user id, which is turned into decimal text before sending,
     * e.g. 42 is sent as "42"; the parsing and error mapping match getPatients.
     */
    public Model<PatientListEntity> getPatientsByUserId(long userId) {
        Model<PatientListEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {

            Map<String, String> map = new LinkedHashMap<>();
            map.put("userId", userId + "");
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/patient/2.0/patientListByUserId.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<PatientListEntity> list = new ArrayList<>();
            JSONObject result;
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                PatientListEntity diseaseEntity = JSON.parseObject(result.toString(), PatientListEntity.class);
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
     * Takes no argument: the id field is the current uid read from UserData at call time, so the
     * result depends on which user is signed in when this runs.
     */
    public Model<PatientListEntity> getNewPatients() {
        Model<PatientListEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {

            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", UserData.getInstance(context).getUid() + "");
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/patient/2.0/getNewDoctorPagtient.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<PatientListEntity> list = new ArrayList<>();
            JSONObject result;
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                PatientListEntity diseaseEntity = JSON.parseObject(result.toString(), PatientListEntity.class);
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
     * Posts the id and ignores any reply body; only the flags and error fields tell the caller
     * whether the server accepted it, and the Model has no bean.
     */
    public Model clearNewRed(String id) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id);
            XHttpClientManager.get(context).post("/hmdm/patient/2.0/updateNewDoctorPatient.do", map);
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
     * Sends the patient id as decimal text followed by the new description text; the description
     * goes as given, with no trimming or length check in this method.
     */
    public Model modifyPatientDesc(long patientId, String descStr) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {

            Map<String, String> map = new LinkedHashMap<>();
            map.put("patientId", patientId + "");
            map.put("descStr", descStr);
            XHttpClientManager.get(context).post("/hmdm/patient/2.0/updatePatientDescStr.do", map);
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
     * Same shape as clearNewRed: the id is sent as given, nothing is read back, and the untyped
     * Model reports only success or the mapped error.
     */
    public Model deletePatient(String id) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id);
            XHttpClientManager.get(context).post("/hmdm/patient/2.0/delDoctorPatient.do", map);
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
     * Sends patientId to the /hmdm patient-info endpoint and binds the whole reply object to
     * PatientDetailEntity; getPatientDetail below binds the same type but posts to an /hmmsg
     * endpoint instead.
     */
    public Model<PatientDetailEntity> getCasePatientDetail(String patientId) {
        Model<PatientDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("patientId", patientId);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/patient/2.0/getPatientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            PatientDetailEntity doctorEntity = JSON.parseObject(result.toString(), PatientDetailEntity.class);
            entity.setBean(doctorEntity);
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
     * Identical to getCasePatientDetail apart from the endpoint path, so a change to the parsing
     * or error handling has to be made in both.
     */
    public Model<PatientDetailEntity> getPatientDetail(String patientId) {
        Model<PatientDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("patientId", patientId);
            JSONObject result = XHttpClientManager.get(context).post("/hmmsg/patientAction/2.0/patientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            PatientDetailEntity doctorEntity = JSON.parseObject(result.toString(), PatientDetailEntity.class);
            entity.setBean(doctorEntity);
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
     * Sends four text fields in the order mobile, patientName, sex, age, then binds the reply to
     * PatientDetailEntity; sex and age pass through as strings, with no parsing or checks here.
     */
    public Model<PatientDetailEntity> registerPatient(String mobile, String patientName, String sex, String age) {
        Model<PatientDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {

            Map<String, String> map = new LinkedHashMap<>();
            map.put("mobile", mobile);
            map.put("patientName", patientName);
            map.put("sex", sex);
            map.put("age", age);
            JSONObject result = XHttpClientManager.get(context).post("/hmpm/patient/2.0/saveDoctorPatient.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            PatientDetailEntity doctorEntity = JSON.parseObject(result.toString(), PatientDetailEntity.class);
            entity.setBean(doctorEntity);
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
     * Builds one patient's case list. Records whose type is neither 0 nor 1 get numbered labels,
     * and each item is flagged if it is the first or last one.
     */
    public Model<CaseListEntity> getPatientCase(String patientId) {
        Model<CaseListEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("patientId", patientId);
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/square/2.0/getPatientCase2.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<CaseListEntity> list = new ArrayList<>();
            JSONObject result;
            // The first pass only counts the numbered records, so the second pass can number them
            // downward. For example, types [2,0,3,1,4] give lastNumber 3, and the three numbered
            // items get suffixes 3, 2 and 1 in reply order.
            int lastNumber = 0;
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                // getInt throws JSONException when type is missing or not numeric, and that aborts
                // the whole list through the JSON catch below, with no list set.
                if (result.getInt("type") != 0 && result.getInt("type") != 1) {
                    lastNumber++;
                }
            }
            for (int i = 0; i < array.length(); i++) {
                result = array.getJSONObject(i);
                CaseListEntity diseaseEntity = JSON.parseObject(result.toString(), CaseListEntity.class);
                // The server's creattime is replaced by the XDate.parseTime result, so callers
                // only ever see the converted string and never the raw value.
                String format = XDate.parseTime(diseaseEntity.getCreattime());
                XLogger.i("format", format);
                diseaseEntity.setCreattime(format);
                // Types 0 and 1 get fixed labels and use up no number, which is why the first pass
                // leaves them out of the count.
                if (diseaseEntity.getType() == 0) {
                    diseaseEntity.setCaseName("问诊单");
                } else if (diseaseEntity.getType() == 1) {
                    diseaseEntity.setCaseName("随访单");
                } else {

                    diseaseEntity.setCaseName("病历 " + lastNumber);
                    // Decrementing after each use gives the earliest numbered record the highest
                    // number and the last one 1, as long as both passes see the same type values.
                    lastNumber--;
                }
                // The index, not the type, drives these flags. A one-element reply gets both first
                // and last set, and an empty reply skips the loop and leaves an empty list.
                if(i == 0)
                    diseaseEntity.setFirst(true);
                else
                    diseaseEntity.setFirst(false);
                if(i == array.length() - 1)
                    diseaseEntity.setLast(true);
                else
                    diseaseEntity.setLast(false);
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
     * Sends inquiryId and binds the whole reply object to InquiryReportEntity; a reply that is not
     * a JSON object surfaces through the error mapping instead of a bean.
     */
    public Model<InquiryReportEntity> getInquiryReport(String inquiryId) {
        Model<InquiryReportEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("inquiryId", inquiryId);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/getInquiryReport.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            InquiryReportEntity doctorEntity = JSON.parseObject(result.toString(), InquiryReportEntity.class);
            entity.setBean(doctorEntity);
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
     * Sends the inquiry id as field inquiryId to the history-orders endpoint and binds the reply
     * to HistoryOrderEntity, not to an inquiry report type.
     */
    public Model<HistoryOrderEntity> getInquiryReportStatus(String inquiryId) {
        Model<HistoryOrderEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("inquiryId", inquiryId);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/getHistoryOrdersByVisitId.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            HistoryOrderEntity historyOrderEntity = JSON.parseObject(result.toString(), HistoryOrderEntity.class);
            entity.setBean(historyOrderEntity);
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
     * Sends the id as field visitId to the visit-info endpoint and binds the reply object to
     * RevisitReportEntity; the parsing and error mapping match the other single-bean calls.
     */
    public Model<RevisitReportEntity> getRevisitReport(String visitId) {
        Model<RevisitReportEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("visitId", visitId + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/inquiry/2.0/getVisitInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            RevisitReportEntity doctorEntity = JSON.parseObject(result.toString(), RevisitReportEntity.class);
            entity.setBean(doctorEntity);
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
     * -1 means leave the field out. For example, type 2 with granula -1 sends only squareId and
     * type "2", so the server's default applies to the missing field.
     */
    public Model<SquareDetailEntity> getSquareDetail(String squareId, int type, int granula) {
        Model<SquareDetailEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId);
            if (type != -1)
                map.put("type", type + "");
            if (granula != -1)
                map.put("granula", granula + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getSquareInfo2.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            SquareDetailEntity doctorEntity = JSON.parseObject(result.toString(), SquareDetailEntity.class);
            entity.setBean(doctorEntity);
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
     * Uses postString, so the reply is stored in the bean as raw text, with no JSON binding in
     * this method.
     */
    public Model<String> getQuickPayCode(String squareId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId);
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/quicklypayCode.do", map);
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
     * Posts squareId to the sendSms endpoint and reads nothing back, so success means only that
     * the request returned without one of the caught exceptions.
     */
    public Model sendMessage(String squareId) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId);
            XHttpClientManager.get(context).post("/hmdm/square/2.0/sendSms.do", map);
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
     * Stores the text returned by the share-url endpoint as the bean, unparsed, just as
     * getQuickPayCode does with its endpoint.
     */
    public Model<String> getShareUrl(String squareId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId);
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/getPayShareUrl.do", map);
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
     * Sends only squareId to the update-square endpoint; deleteOrder below posts to a different,
     * cancel endpoint, so the two are not interchangeable.
     */
    public Model cancelOrder(String squareId) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId + "");
            XHttpClientManager.get(context).post("/hmdm/square/2.0/updateSquare.do", map);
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
     * Serializes the whole SaveOrderEntity into one form field named square and returns the
     * server's text reply as the bean, with no parsing.
     */
    public Model<String> saveOrder(SaveOrderEntity square) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // Rejects any property whose name is wholesale_price, matched ignoring case, so that
            // value is never included in the JSON sent by this request.
            PropertyFilter filter = new PropertyFilter() {
                @Override
                public boolean apply(Object object, String name, Object value) {
                    return !(name.equalsIgnoreCase("wholesale_price"));
                }
            };
            // WriteMapNullValue makes fastjson write null properties as explicit nulls instead of
            // dropping them, so every other field of the order appears in the payload.
            map.put("square", JSON.toJSONString(square, filter, SerializerFeature.WriteMapNullValue));
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/newSaveSquare.do", map);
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
     * Sends squareId as given to the cancel-order endpoint and returns an untyped Model whose
     * flags are its only result.
     */
    public Model deleteOrder(String squareId) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId);
            XHttpClientManager.get(context).post("/hmdm/square/2.0/cancleOrder.do", map);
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
     * buyMedicineType goes as decimal text after squareId, e.g. 1 becomes "1". This method does
     * not limit its range, so the server has to reject unknown values.
     */
    public Model confirmOrder(String squareId, int buyMedicineType) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId + "");
            map.put("buyMedicineType", buyMedicineType + "");
            XHttpClientManager.get(context).post("/hmdm/square/2.0/confirmCallOrder.do", map);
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
     * Sends the numeric order id as decimal text to the courier-info endpoint and sets the flags
     * and error fields the same way as the other calls.
     */
    public Model<LogisticsEntity> getLogistice(long squareId) {
        Model<LogisticsEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("squareId", squareId + "");
            XHttpClientManager.get(context).post("/hmdm/square/2.0/getCourierInfoList.do", map);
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

    public Model<PolicyEntity> getZhengceDesc() {
        Model<PolicyEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            // Uses the post overload without a map, so no form fields are sent for the policy
            // request.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/prescription/2.0/getPolicy.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // A null reply still leaves both flags true but skips parsing, so callers must be
            // ready for a successful Model that has no PolicyEntity bean.
            if(result != null) {
                PolicyEntity policyEntity = JSON.parseObject(result.toString(), PolicyEntity.class);
                entity.setBean(policyEntity);
            }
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
