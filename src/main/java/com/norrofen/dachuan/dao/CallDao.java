/*
 * Client-side access layer for video-call consultations: remote methods put request parameters
 * into a LinkedHashMap, post them to a server path through XHttpClientManager, and wrap the
 * outcome in a Model whose httpSuccess, success, code and message fields keep transport, parsing
 * and server-logic failures apart. Local methods read and update the t_hm_call_msg table in the
 * current user's SQLite database for unread counts and paged chat history, and turn rows into
 * ComponentDoctorModel display items through handelDoctorChatMsg. The two call-list methods add
 * each record's local unread count to the server data. Display timestamps are zeroed when a
 * message falls within ten minutes of the last shown time. The context and mListener passed to the
 * constructor are shared by every method, and the uid from UserData both picks the database and
 * decides which messages count as self-sent.
 */
package com.norrofen.dachuan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.ComponentDoctorModel;
import com.norrofen.dachuan.entity.PayResultEntity;
import com.norrofen.dachuan.entity.WeiXinBean;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.car.CallPatientInfoEntity;
import com.norrofen.dachuan.entity.car.CallSetEntity;
import com.norrofen.dachuan.entity.car.CallWaitReceiveEntity;
import com.norrofen.dachuan.entity.car.CarDoctorInfoEntity;
import com.norrofen.dachuan.entity.car.SaveCallInfoEntity;
import com.norrofen.dachuan.entity.msg.DoctorChatMsgEntity;
import com.norrofen.library.app.exception.XHttpException;
import com.norrofen.library.app.exception.XLogicException;
import com.norrofen.library.base.mvp.model.BaseDao;
import com.norrofen.library.base.mvp.model.ILoginListener;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.http.manager.XHttpClientManager;
import com.norrofen.library.util.XString;
import com.norrofen.library.util.log.XLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CallDao extends BaseDao {

    /**
     * Used only by the log line in getDoctorCarMsgCount.
     */
    private static final String TAG = "CallDao";

    /**
     * Both arguments go to BaseDao, which provides the context and mListener used by every method
     * here.
     */
    public CallDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }

    /**
     * 获取视频列表
     *
     * @return
     */
    public Model<CallInfoEntity> getCallHistory(String doctorId, int start, int pageSize) {
        Model<CallInfoEntity> entity = new Model<>();
        // The listener is attached before the request, so the returned Model carries it on every
        // path, failed ones included.
        entity.setLoginListener(mListener);
        try {
            // LinkedHashMap keeps the parameters in the order they are put, unlike HashMap.
            Map<String, String> map = new LinkedHashMap<String, String>();

            map.put("doctorId", doctorId);
            // Paging numbers travel as decimal strings, e.g. start 20 and pageSize 10 become "20"
            // and "10".
            map.put("startIndex", start + "");
            map.put("pageSize", pageSize + "");

            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallListInfoByCallDoctor.do", map);
            // Both flags are set as soon as post returns, before any parsing. If a later read
            // throws JSONException, that handler sets success back to false while httpSuccess
            // stays true.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The server's nextStartIndex is passed through unchanged for the caller's next page.
            // A missing key makes getInt throw JSONException, which lands in the parsing handler.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            JSONArray array = result.getJSONArray("dataList");

            List<CallInfoEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CallInfoEntity squareDetailEntity = JSON.parseObject(object.toString(), CallInfoEntity.class);
                // The unread count comes from the local database, not the server: one COUNT query
                // per record, keyed by that record's callId.
                squareDetailEntity.setUnRedCount(getCarMsgCountByCallId(squareDetailEntity.getCallId()));
                list.add(squareDetailEntity);
            }
            // The list is set only on the success path, so no failure branch sets a list.
            entity.setListDatas(list);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            // Transport failure: only httpSuccess and httpMsg are written here, so success, code
            // and msg keep whatever the Model already held.
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            // Reached both for IOException and for JSONException from reading the response, in
            // which case httpSuccess was already set true above.
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            // The server reported a business error. Its code and message are copied so callers can
            // branch on the code rather than on the exception.
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * 获取挂号费用
     *
     * @return
     */
    public Model<String> getGuaHaoMoney() {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The type parameter is always sent as "1", and no other input is taken.
            map.put("type", "1");

            // postString yields the response as text, and it is stored as the bean unparsed, so
            // any format check is left to the caller.
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/getDoctorFee.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取挂号支付二维码
     *
     * @return
     */
    public Model<String> getGuaHaoQrCode(String callId, String patientId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // Both ids are sent exactly as given, with no empty or null check before the request.
            map.put("callId", callId);
            map.put("patientId", patientId);

            // The raw response text becomes the bean, as in getGuaHaoMoney.
            String result = XHttpClientManager.get(context).postString("/hmdm/square/2.0/pcPayCode.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取微信支付预处理信息
     *
     * @return
     */
    public Model<WeiXinBean> getWeChatPreInfo(String callId) {
        Model<WeiXinBean> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // Only the call id is sent, and the server derives the order from it.
            map.put("callId", callId);

            // The payment requests in this class post to /hmpm paths, while the consultation
            // requests post to /hmdm.
            JSONObject result = XHttpClientManager.get(context).post("/hmpm/appPay/2.0/appWeixinPay.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The whole response object is mapped onto WeiXinBean by fastjson through matching
            // field names.
            WeiXinBean patientInfoEntity = JSON.parseObject(result.toString(), WeiXinBean.class);
            entity.setBean(patientInfoEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取支付宝支付信息
     *
     * @return
     */
    public Model<String> getAliPayInfo(String callId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("callId", callId);

            // The response is kept as a plain string rather than mapped onto a bean, unlike the
            // WeChat request above.
            String result = XHttpClientManager.get(context).postString("/hmpm/appPay/2.0/aliAppPay.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 用户余额支付
     *
     * @return
     */
    public Model userBalancePay(String callId) {
        // The Model is left raw and gets no bean, because only the outcome flags matter to
        // callers.
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("callId", callId);

            // The response body is discarded: success means only that post returned without
            // throwing.
            XHttpClientManager.get(context).post("/hmpm/appPay/2.0/appBalancePay.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取支付结果
     *
     * @return
     */
    public Model<PayResultEntity> getPayStatus(String callId, int payWay) {
        Model<PayResultEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("callId", callId);
            // payWay is sent under the key type, e.g. 2 becomes "2". The values accepted there are
            // set by the server.
            map.put("type", payWay + "");

            JSONObject result = XHttpClientManager.get(context).post("/hmpm/appPay/2.0/getAppPayOrder.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The payment order response is mapped onto PayResultEntity, so callers read its
            // fields rather than raw JSON.
            PayResultEntity payResultEntity = JSON.parseObject(result.toString(), PayResultEntity.class);
            entity.setBean(payResultEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取视频未读消息
     *
     * @param callId
     * @return
     */
    public int getCarMsgCountByCallId(String callId) {
        // The connection is chosen by the current uid as a string, so counts are kept per
        // signed-in account.
        SQLiteDatabase db = DBHelper.get(context).conn(UserData.getInstance(context).getUid() + "");
        // Counts rows still flagged isRed=1 for this call. updateSendInfo and updateReceiveInfo
        // set that flag to 0.
        Cursor cursor = db.rawQuery("select COUNT(*) from t_hm_call_msg where isRed=1 and callId=?", new String[]{callId});
        // COUNT(*) always returns exactly one row, so moveToFirst succeeds even when nothing
        // matches, and the count is then 0.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }


    /**
     * Posts the patient and consultation fields of saveCallInfoEntity to the save path and returns
     * the server's raw response string as the bean.
     */
    public Model<String> saveCallPatientInfo(SaveCallInfoEntity saveCallInfoEntity) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The doctor id comes from the signed-in user, not from the entity, and is sent under
            // the key doctorid.
            map.put("doctorid", UserData.getInstance(context).getUid() + "");
            map.put("userId", saveCallInfoEntity.getUserId());
            map.put("patientId", saveCallInfoEntity.getPatientId());
            map.put("patientPhone", saveCallInfoEntity.getPatientPhone());
            map.put("patientName", saveCallInfoEntity.getPatientName());
            map.put("patientSex", saveCallInfoEntity.getPatientSex());
            map.put("patientAge", saveCallInfoEntity.getPatientAge());
            map.put("patientDescribe", saveCallInfoEntity.getPatientDescribe());
            map.put("oldCallId", saveCallInfoEntity.getOldCallId());
            map.put("patientFurPic", saveCallInfoEntity.getPatientFurPic());
            map.put("department", saveCallInfoEntity.getDepartment());
            map.put("feedback", saveCallInfoEntity.getFeedback());
            map.put("reviewDescription", saveCallInfoEntity.getReviewDescription());
            // The entity's type is sent as its decimal string.
            map.put("type", saveCallInfoEntity.getType() + "");
            // Each nested options map is flattened to text by getOptionsValue before sending, as
            // are the examination and pulse maps below.
            map.put("inquiryOptions", getOptionsValue(saveCallInfoEntity.getInquiryOptionsMap()));
            map.put("inquiryDescription", saveCallInfoEntity.getInquiryDescription());
            map.put("examinationOptions", getOptionsValue(saveCallInfoEntity.getExaminationOptionsMap()));
            map.put("examinationDescription", saveCallInfoEntity.getExaminationDescription());
            map.put("pulseOptions", getOptionsValue(saveCallInfoEntity.getPulseOptionsMap()));
            map.put("pulseDescription", saveCallInfoEntity.getPulseDescription());
            map.put("pulseNum", saveCallInfoEntity.getPulseNum());
            map.put("anamnesis", saveCallInfoEntity.getAnamnesis());

            String result = XHttpClientManager.get(context).postString("/hmdm/CallPatient/2.0/saveCallPatientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 子项的键用","连接，各组之间用";"连接
     */
    private String getOptionsValue(Map<String, Map<String, String>> map) {

        // Only child keys are used: parent keys and child values never reach the result. Group and
        // key order follow the iteration order of the maps passed in.
        String value = "";

        for (String parentKey : map.keySet()) {

            String childValue = "";

            // Each group's keys are collected separately, so group boundaries survive in the
            // output.
            Map<String, String> childMap = map.get(parentKey);

            for (String childKey : childMap.keySet()) {
                // Every key gets a leading comma, e.g. keys x and y give ",x,y", and the first
                // comma is dropped below.
                childValue += "," + childKey;
            }

            // A group whose child map is empty adds nothing, so no empty segment such as ";;"
            // appears.
            if (!XString.isEmpty(childValue)) {
                value += ";" + childValue.substring(1);
            }

        }
        // Strips the leading semicolon. Example: {a:{x,y}, b:{}, c:{z}} gives ";x,y" and then
        // ";x,y;z", which becomes "x,y;z". An empty outer map gives "".
        if (!XString.isEmpty(value)) {
            value = value.substring(1);
        }
        return value;
    }

    /**
     * 获取患者信息
     *
     * @return
     */
    public Model<CallPatientInfoEntity> getPatientZhengInfo(String callId) {
        Model<CallPatientInfoEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The call id goes under the key id here, whereas the other call requests use callId.
            map.put("id", callId);

            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallPatientInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            CallPatientInfoEntity patientInfoEntity = JSON.parseObject(result.toString(), CallPatientInfoEntity.class);
            entity.setBean(patientInfoEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取待接诊信息 isZhuan 1转诊，0普通
     *
     * @return
     */
    public Model<CallWaitReceiveEntity> getCallWaitReceives(boolean isZhuan) {
        Model<CallWaitReceiveEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            // isZhuan only picks which of two paths is called, and no parameters are sent. The
            // reply is a top-level JSON array, so postArray is used instead of post.
            JSONArray array = XHttpClientManager.get(context).postArray(isZhuan ? "/hmdm/CallPatient/2.0/getWaitCallPatientInfo2.do" : "/hmdm/CallPatient/2.0/getWaitCallPatientInfo.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // Unlike the call-list methods, these records get no local unread count and the Model
            // gets no nextStartIndex.
            List<CallWaitReceiveEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Each array element is converted back to text and mapped onto
                // CallWaitReceiveEntity by fastjson.
                CallWaitReceiveEntity squareDetailEntity = JSON.parseObject(object.toString(), CallWaitReceiveEntity.class);
                list.add(squareDetailEntity);
            }
            entity.setListDatas(list);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取接诊列表
     *
     * @return
     */
    public Model<CallInfoEntity> getCallReceiveHistory(String doctorId, int start, int pageSize) {
        // Same steps as getCallHistory: paging parameters, nextStartIndex pass-through and local
        // unread counts. Only the server path differs.
        Model<CallInfoEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("doctorId", doctorId);
            map.put("startIndex", start + "");
            map.put("pageSize", pageSize + "");

            // The parameters and their order match getCallHistory, so the same paging values work
            // for both lists.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallListInfoByReceiveDoctor.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            JSONArray array = result.getJSONArray("dataList");
            List<CallInfoEntity> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                CallInfoEntity squareDetailEntity = JSON.parseObject(object.toString(), CallInfoEntity.class);
                // Each record again costs one local COUNT query, so a page of n records runs n
                // queries.
                squareDetailEntity.setUnRedCount(getCarMsgCountByCallId(squareDetailEntity.getCallId()));
                list.add(squareDetailEntity);
            }
            entity.setListDatas(list);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * 获取视频接诊管理
     *
     * @return
     */
    public Model<CallSetEntity> getCallSetInfo() {
        Model<CallSetEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            // post is called without a parameter map, and the settings come back as one object.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallSetInfo.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The whole response maps onto CallSetEntity.
            CallSetEntity callSetEntity = JSON.parseObject(result.toString(), CallSetEntity.class);
            entity.setBean(callSetEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 设置视频接诊时间
     *
     * @return
     */
    public Model setCallTime(int doNotStatus, String doNotStartTime, String doNotEndTime) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();

            // doNotStatus is sent as a decimal string, and the start and end times pass through as
            // given, with no format check here.
            map.put("doNotStatus", doNotStatus + "");
            map.put("doNotStartTime", doNotStartTime);
            map.put("doNotEndTime", doNotEndTime);

            // The response is ignored. Success only means the request returned without an
            // exception.
            XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/callSetInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 设置视频接诊隐私
     *
     * @return
     */
    public Model setShiPinOpenOrClose(int videoPrivacy) {
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // videoPrivacy is sent as its decimal string.
            map.put("videoPrivacy", videoPrivacy + "");

            XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/updateVideoPrivacy.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);

            // The local copy is saved only after post returns normally, so a failed request leaves
            // the stored privacy value unchanged.
            UserData.getInstance(context).saveVideoPrivacy(videoPrivacy);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取某一次视频信息
     *
     * @return
     */
    public Model<CallInfoEntity> getCallInfo(String callId) {
        Model<CallInfoEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();

            // A single call is looked up by id, and the reply is one object rather than a paged
            // list.
            map.put("callId", callId);

            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getCallListInfo.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);

            // This single record gets no local unread count, unlike the records from the list
            // methods.
            CallInfoEntity callSetEntity = JSON.parseObject(result.toString(), CallInfoEntity.class);
            entity.setBean(callSetEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取视频通话结束时间
     *
     * @param callId
     * @return
     */
    public Model<String> getCallPaseTime(String callId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("callId", callId);

            // The end time comes back as unparsed text, and any conversion is up to the caller.
            String result = XHttpClientManager.get(context).postString("/hmdm/CallPatient/2.0/getCallEndTime.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取视频通话医生手机号
     *
     * @return
     */
    public Model<String> getCallDoctorPhone(String callId, String receiveDoctorId) {
        Model<String> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("callId", callId);
            // Both the call id and the receiving doctor's id are needed. The raw response string
            // is returned as the bean.
            map.put("receiveDoctorId", receiveDoctorId);

            String result = XHttpClientManager.get(context).postString("/hmAppmsg/callAction/2.0/callPhoneMsg.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setBean(result);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 获取视频医生信息
     *
     * @return
     */
    public Model<CarDoctorInfoEntity> getDoctorDetail(String doctorId) {
        Model<CarDoctorInfoEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("doctorId", doctorId);

            // The reply object maps onto CarDoctorInfoEntity, and there is no local enrichment.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/CallPatient/2.0/getDoctorInfoById.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            CarDoctorInfoEntity doctorEntity = JSON.parseObject(result.toString(), CarDoctorInfoEntity.class);
            entity.setBean(doctorEntity);

        } catch (XHttpException e) {
            // TODO 客户端异常（从服务端获取需要的数据发生异常）
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());

        } catch (JSONException | IOException e) {
            // TODO 服务端原始数据解析异常
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());

        } catch (XLogicException e) {
            // TODO （服务端）逻辑处理异常
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * 将该通话中指定发送者的消息标为已读
     *
     * @param callId
     */
    public void updateSendInfo(String callId, String doctorId) {
        ContentValues values = new ContentValues();
        // Writing isRed 0 is what makes rows drop out of the isRed=1 counts in
        // getCarMsgCountByCallId and getDoctorCarMsgCount.
        values.put("isRed", 0);
        SQLiteDatabase db = DBHelper.get(context).conn(UserData.getInstance(context).getUid() + "");
        // Only rows matching both callId and sendUserId change, and rows from other senders stay
        // unread. The number of rows changed is not returned.
        db.update("t_hm_call_msg", values, "callId =? and sendUserId=?", new String[]{callId, doctorId});
    }

    /**
     * 将该通话中指定接收者的消息标为已读
     *
     * @param callId
     */
    public void updateReceiveInfo(String callId, String doctorId) {
        ContentValues values = new ContentValues();
        values.put("isRed", 0);
        SQLiteDatabase db = DBHelper.get(context).conn(UserData.getInstance(context).getUid() + "");
        // Same as updateSendInfo, but rows are matched on receiveUserId instead of sendUserId.
        db.update("t_hm_call_msg", values, "callId =? and receiveUserId=?", new String[]{callId, doctorId});
    }

    /**
     * 获取视频未读消息总数
     *
     * @return
     */
    public Model<String> getDoctorCarMsgCount() {
        Model<String> model = new Model<>();
        // The flags are set true up front because nothing here goes over the network and no
        // exception is caught.
        model.setHttpSuccess(true);
        model.setSuccess(true);
        SQLiteDatabase db = DBHelper.get(context).conn(UserData.getInstance(context).getUid() + "");
        // Counts unread rows across all calls of the current user, with "1" bound as the isRed
        // value.
        Cursor cursor = db.rawQuery("select COUNT(*) from t_hm_call_msg where isRed=? ", new String[]{"1"});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        // The count is returned as a string bean, e.g. 3 unread rows give "3".
        model.setBean(String.valueOf(count));
        cursor.close();
        XLogger.i(TAG, "getDoctorCarMsgCount" + count);
        return model;
    }

    /**
     * 根据视频通话id获取消息
     */
    public Model<ComponentDoctorModel> getDoctorChats(String callId, int startIndex, int pageSize, long lastTime) {

        Model<ComponentDoctorModel> model = new Model<>();
        // Purely local read with no exception handling, so both flags are fixed to true.
        model.setSuccess(true);
        model.setHttpSuccess(true);
        // Holds the time of the last shown label. It starts at the caller's lastTime, so the first
        // message on the page is compared against that.
        long lastMsgTime = lastTime;
        List<ComponentDoctorModel> componentDoctorModels = new ArrayList<>();
        String userId = UserData.getInstance(context).getUid() + "";
        SQLiteDatabase db = DBHelper.get(context).conn(userId);
        // startIndex is 1-based: startIndex 2 with pageSize 20 gives offset 20. Rows come newest
        // first and rows with status 0 are skipped.
        Cursor cursor = db.rawQuery("select * from t_hm_call_msg where callId=? and status != 0 order by createTime desc  limit " + pageSize + " offset " + (startIndex - 1) * pageSize, new String[]{callId});
        while (cursor.moveToNext()) {
            DoctorChatMsgEntity chatMsgEntity = new DoctorChatMsgEntity();
            // The database column sid supplies the entity id.
            chatMsgEntity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            chatMsgEntity.setCallId(cursor.getString(cursor.getColumnIndex("callId")));
            chatMsgEntity.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
            chatMsgEntity.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
            chatMsgEntity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            chatMsgEntity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            chatMsgEntity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // createTime is copied twice because createTime may be zeroed below to hide its label,
            // while realTime keeps the stored value.
            chatMsgEntity.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            chatMsgEntity.setRealTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            chatMsgEntity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            // The isMine column sets isSelf, separately from the sender-based display type chosen
            // in handelDoctorChatMsg.
            chatMsgEntity.setIsSelf(cursor.getInt(cursor.getColumnIndex("isMine")));
            // The row becomes a display model with the type code chosen by handelDoctorChatMsg.
            ComponentDoctorModel chatModel = handelDoctorChatMsg(chatMsgEntity);
            componentDoctorModels.add(chatModel);
        }
        cursor.close();

        // Reversing turns newest-first into oldest-first, so the page reads in time order and the
        // gap check below moves forward in time.
        Collections.reverse(componentDoctorModels);

        // 与上一条显示时间相隔不足十分钟的消息不显示时间
        for (ComponentDoctorModel componentDoctorModel : componentDoctorModels) {
            DoctorChatMsgEntity chatMsgEntity = componentDoctorModel.getControl();
            long time = chatMsgEntity.getCreateTime();
            // Example: lastTime 1,000,000 ms and messages at 1,300,000 and 1,700,000. The first is
            // 300,000 later and loses its label. The second is 700,000 later, keeps it and becomes
            // the new reference. A gap of exactly 600,000 keeps the label.
            if (time - lastMsgTime >= 10 * 60 * 1000) {
                lastMsgTime = chatMsgEntity.getCreateTime();
            } else {
                // Zero marks a hidden label, and lastMsgTime is left unchanged, so gaps are
                // measured from the last shown time, not the previous message.
                chatMsgEntity.setCreateTime(0);
                componentDoctorModel.setControl(chatMsgEntity);
            }
        }
        model.setListDatas(componentDoctorModels);
        // nextStartIndex is the following page index while rows for callId remain beyond this
        // page, and 0 once the last page is reached. The total comes from getDoctorMsgCount,
        // which applies the same status != 0 filter as the page query.
        model.setNextStartIndex((startIndex - 1) * pageSize + componentDoctorModels.size() < getDoctorMsgCount(callId) ? startIndex + 1 : 0);
        return model;
    }


    /**
     * Loads one message by its sid and converts it for display, or returns null when no row has
     * that sid. Unlike getDoctorChats, there is no status filter, and the label comes from
     * showCreateTime against lastTime.
     */
    public ComponentDoctorModel getNewDoctorMsg(String id, long lastTime) {
        ComponentDoctorModel chatModel = null;
        String userId = UserData.getInstance(context).getUid() + "";
        SQLiteDatabase db = DBHelper.get(context).conn(userId);
        // If several rows share the sid, moveToFirst takes the one with the newest createTime.
        Cursor cursor = db.rawQuery("select * from t_hm_call_msg where sid=?  order by createTime desc ", new String[]{id});
        if (cursor.moveToFirst()) {
            DoctorChatMsgEntity chatMsgEntity = new DoctorChatMsgEntity();
            chatMsgEntity.setId(cursor.getLong(cursor.getColumnIndex("sid")));
            chatMsgEntity.setCallId(cursor.getString(cursor.getColumnIndex("callId")));
            chatMsgEntity.setSendUserId(cursor.getString(cursor.getColumnIndex("sendUserId")));
            chatMsgEntity.setReceiveUserId(cursor.getString(cursor.getColumnIndex("receiveUserId")));
            chatMsgEntity.setMsgContent(cursor.getString(cursor.getColumnIndex("msgContent")));
            chatMsgEntity.setMsgType(cursor.getInt(cursor.getColumnIndex("msgType")));
            chatMsgEntity.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            // The label is kept only when the gap is strictly above ten minutes: exactly 600,000
            // ms after lastTime gives 0, whereas the getDoctorChats loop keeps the label at that
            // gap.
            chatMsgEntity.setCreateTime(showCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")), lastTime));
            // realTime always keeps the stored time, even when the shown createTime becomes 0.
            chatMsgEntity.setRealTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            chatMsgEntity.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
            chatMsgEntity.setIsSelf(cursor.getInt(cursor.getColumnIndex("isMine")));
            chatModel = handelDoctorChatMsg(chatMsgEntity);
        }
        cursor.close();
        return chatModel;
    }

    /**
     * Returns creatTime when it is more than 600,000 ms (ten minutes) after lastTime, otherwise 0.
     * For example, lastTime 1,000,000 with creatTime 1,700,000 keeps 1,700,000.
     */
    private long showCreateTime(long creatTime, long lastTime) {
        return creatTime - lastTime > 10 * 60 * 1000 ? creatTime : 0;
    }

    /**
     * Counts the messages of the call whose status is not 0, matching the status != 0
     * filter in getDoctorChats.
     */
    private int getDoctorMsgCount(String callId) {
        String userId = UserData.getInstance(context).getUid() + "";
        SQLiteDatabase db = DBHelper.get(context).conn(userId);
        Cursor cursor = db.rawQuery("select COUNT(*) from t_hm_call_msg where callId=? and status != 0", new String[]{callId});
        // As with the other counts, COUNT(*) yields one row, so the value is 0 when the call has
        // no qualifying messages.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 处理医生消息模型，自己发送的消息使用不同的显示类型
     *
     * @param chatMsgEntity info model
     * @return ComponentDoctorModel
     */
    private ComponentDoctorModel handelDoctorChatMsg(DoctorChatMsgEntity chatMsgEntity) {
        int msgType = chatMsgEntity.getMsgType();

        ComponentDoctorModel componentModel = new ComponentDoctorModel();
        componentModel.setControl(chatMsgEntity);
        // The raw msgType is the default dataType and stays in place for any type the switch does
        // not list.
        componentModel.setDataType(msgType);

        String sendUserId = chatMsgEntity.getSendUserId();
        // The uid is turned into a string so it can be compared with sendUserId, which must hold
        // the same digits for a message to count as self-sent.
        String imUId = String.valueOf(UserData.getInstance(context).getUid());
        // For types 1, 2, 3, 7, 17, 19 and 20, a message from the current user gets its own code,
        // e.g. msgType 1 gives 110 when self-sent and 100 otherwise.
        switch (msgType) {
            case 1:
                componentModel.setDataType(sendUserId.equals(imUId) ? 110 : 100);
                break;
            case 2:
                componentModel.setDataType(sendUserId.equals(imUId) ? 210 : 200);
                break;
            case 3:
                componentModel.setDataType(sendUserId.equals(imUId) ? 310 : 300);
                break;
            case 7:
                componentModel.setDataType(sendUserId.equals(imUId) ? 71 : 70);
                break;
            case 17:
                componentModel.setDataType(sendUserId.equals(imUId) ? 171 : 170);
                break;
            case 19:
                componentModel.setDataType(sendUserId.equals(imUId) ? 191 : 190);
                break;
            case 20:
                // Type 20 uses 2001 and 2000 instead of appending to the type like the cases
                // above.
                componentModel.setDataType(sendUserId.equals(imUId) ? 2001 : 2000);
                break;
            case 30:
                // Types 30, 31 and 22 get the same code whoever sent them. Each value equals the
                // default already set above.
                componentModel.setDataType(30);
                break;
            case 31:
                componentModel.setDataType(31);
                break;
            case 22:
                componentModel.setDataType(22);
                break;
        }

        // The entity inside the model may still have its createTime zeroed later by
        // getDoctorChats.
        return componentModel;
    }
}
