/*
 * Data access for the doctor-side client, covering login, session setup, profile, audit, income,
 * WeChat binding, messages and a local list of recent login accounts. Each network method builds
 * an ordered form map, posts it to a server path through XHttpClientManager, turns the JSON reply
 * into an entity with fastjson, and returns it inside a Model that carries the login listener.
 * Failures are caught and recorded on the Model instead of being thrown: transport errors as the
 * HTTP message, parse and IO errors as a plain message, and server logic errors with their code
 * and message. Several calls also write their results into the UserData singleton, such as the
 * session, doctor status, socket host and avatar. The SQLite table t_hm_login holds one
 * timestamped row per saved phone number, so recent accounts can be listed newest first.
 */
package com.norrofen.dachuan.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.db.DBHelper;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.ShareInviteEntity;
import com.norrofen.dachuan.entity.doctor.AuditEntity;
import com.norrofen.dachuan.entity.doctor.AuditResultEntity;
import com.norrofen.dachuan.entity.doctor.BindWeChatEntity;
import com.norrofen.dachuan.entity.doctor.DoctorEntity;
import com.norrofen.dachuan.entity.doctor.DoctorQrCodeEntity;
import com.norrofen.dachuan.entity.doctor.GetCashRecordEntity;
import com.norrofen.dachuan.entity.doctor.InComeEntity;
import com.norrofen.dachuan.entity.doctor.InComeListEntity;
import com.norrofen.dachuan.entity.doctor.InComeMonthEntity;
import com.norrofen.dachuan.entity.doctor.InitEntity;
import com.norrofen.dachuan.entity.inquiry.SquareDetailEntity;
import com.norrofen.dachuan.entity.msg.MessageEntity;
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
 * The context and mListener fields used by every method come from BaseDao; each method makes a
 * blocking call and fills in a fresh Model instead of throwing to the caller.
 */
public class UserDao extends BaseDao {

    /**
     * Passes the context and login listener up to BaseDao; the listener is attached to every Model
     * this class returns, and the context is used for UserData, the HTTP client and the database
     * helper.
     */
    public UserDao(Context cnx, ILoginListener listener) {
        super(cnx,listener);
    }

    /**
     * 登录
     * @param userName 用户名
     */
    public Model doLoginByPass(String userName,String passWord){
        // The Model is created before the try block so the same object is returned whichever catch
        // branch runs; the flags and messages set in the branches are the only sign of failure the
        // caller gets.
        Model entity = new Model();
        // Every Model gets the shared login listener, so a caller handling the result can reach
        // it.
        entity.setLoginListener(mListener);
        try {
            // A LinkedHashMap keeps the fields in the order they are put, so the form is built in
            // this order: userName, userPwd, userTokenId, phoneType.
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("userName",userName);
            map.put("userPwd",passWord);
            // Sends the client id that UserData already holds for this device along with the
            // credentials.
            map.put("userTokenId", UserData.getInstance(context).getClientId());
            // phoneType is always the literal string "1" in each login request of this class.
            map.put("phoneType","1");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/login/2.0/login.do", map);
            // Both flags are set to true only after post returns without throwing; a JSONException
            // raised below then sets success back to false while httpSuccess stays true.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The account name stored is the userName typed by the user, while the server's own
            // userName field is stored separately; the reply must contain userId, verifyCode,
            // clinicName, userName, userPic and profession, or getLong or getString throws
            // JSONException and the Model reports failure.
            UserData.getInstance(context).setLogin(userName,result.getLong("userId"),
                    result.getString("verifyCode"),result.getString("clinicName"),
                    result.getString("userName"), result.getString("userPic"),
                    result.getString("profession"),true);
            // Runs after setLogin, so if videoPrivacy is missing from the reply the session above
            // has already been stored, yet the JSONException branch still marks the Model as
            // unsuccessful.
            UserData.getInstance(context).saveVideoPrivacy(result.getInt("videoPrivacy"));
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
     * 验证码登录
     * @param mobile 手机号
     */
    public Model doLoginByCode(String mobile,String code){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("mobile",mobile);
            map.put("code",code);
            map.put("userTokenId", UserData.getInstance(context).getClientId());
            map.put("phoneType","1");
            // Same reply handling as password login, but here the mobile number and SMS code take
            // the place of the name and password.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctor/2.0/loginByMobile.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The mobile number, not the server's userName, is stored as the account name for this
            // session.
            UserData.getInstance(context).setLogin(mobile,result.getLong("userId"),
                    result.getString("verifyCode"),result.getString("clinicName"),
                    result.getString("userName"), result.getString("userPic"),
                    result.getString("profession"),true);
            UserData.getInstance(context).saveVideoPrivacy(result.getInt("videoPrivacy"));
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
     * 微信登录，未绑定手机号时返回false
     */
    public Model<Boolean> weChatLogin(String code, String openId){
        Model<Boolean> entity = new Model<Boolean>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The code argument is sent under the key accessToken, with the openId beside it.
            map.put("accessToken",code);
            map.put("openId",openId);
            map.put("userTokenId", UserData.getInstance(context).getClientId());
            map.put("phoneType","1");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/login/2.0/weixiLogin.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // A state of 1 yields a bean of false and stores no session, so the caller must bind a
            // phone number first; any other state, for example 0, yields true and logs in
            // immediately.
            if(result.getInt("state")==1){
                entity.setBean(false);
            }else{
                entity.setBean(true);
                // An empty string is stored as the account name because no phone number is known
                // on this path; the other session fields come from the reply as in the other
                // logins.
                UserData.getInstance(context).setLogin("",result.getLong("userId"),
                        result.getString("verifyCode"),result.getString("clinicName"),
                        result.getString("userName"), result.getString("userPic"),
                        result.getString("profession"),true);
                UserData.getInstance(context).saveVideoPrivacy(result.getInt("videoPrivacy"));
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



    /**
     * 绑定手机号登录(应用自动登录)
     * @param openId 微信登录授权openid
     */
    public Model bindWeChat(String openId,String mobile,String code){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("mobile",mobile);
            map.put("openId",openId);
            map.put("code",code);
            map.put("userTokenId", UserData.getInstance(context).getClientId());
            map.put("phoneType","1");
            // Posts the WeChat openId together with the mobile number and SMS code; on success the
            // server replies with the same login fields as the other login calls.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctor/2.0/loginByOpenId.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // After binding, the mobile number becomes the stored account name, and videoPrivacy
            // is saved just after, as in the other logins.
            UserData.getInstance(context).setLogin(mobile,result.getLong("userId"),
                    result.getString("verifyCode"),result.getString("clinicName"),
                    result.getString("userName"), result.getString("userPic"),
                    result.getString("profession"),true);
            UserData.getInstance(context).saveVideoPrivacy(result.getInt("videoPrivacy"));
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
     * 初始化
     */
    public Model<InitEntity> initDoctor(){
    	Model<InitEntity> entity = new Model<InitEntity>();
        entity.setLoginListener(mListener);
        try {
            // Posts with no form fields; the server identifies the doctor from the current
            // session.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/login/2.0/doctorInit.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The JSONObject is serialised back to a string so fastjson can map it onto
            // InitEntity.
            InitEntity initEntity = JSON.parseObject(result.toString(), InitEntity.class);
            entity.setBean(initEntity);
            // Caches four status values (square auth, famous flag, audit and direct status) in
            // UserData; this is the one difference from initGetUnRedMsg, which calls the same
            // endpoint.
            UserData.getInstance(context).setDoctorStatus(initEntity.getSquareAuth(),initEntity.getIsFamous(),initEntity.getAudit(),initEntity.getDirectStatus());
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
     * 初始化评论未读数
     */
    public Model<String> initPingLun(){
    	Model<String> entity = new Model<String>();
        entity.setLoginListener(mListener);
        try {
        	Map<String,String> map = new LinkedHashMap<String, String>();
        	// type is always the literal string "1" for this count.
        	map.put("type","1");
            // postString returns the reply body as raw text, and it becomes the bean unchanged
            // with no parsing.
            String result = XHttpClientManager.get(context).postString("/hmdm/message/2.0/getNoReadFolThanksNum.do", map);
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
     * 初始化（不更新本地医生状态）
     */
    public Model<InitEntity> initGetUnRedMsg(){
    	Model<InitEntity> entity = new Model<InitEntity>();
        entity.setLoginListener(mListener);
        try {
            // Same endpoint and parsing as initDoctor, but UserData is left untouched, so it can
            // be polled without overwriting the cached doctor status.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/login/2.0/doctorInit.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            InitEntity initEntity = JSON.parseObject(result.toString(), InitEntity.class);
            entity.setBean(initEntity);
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
     * 获取服务器ip，端口等
     */
    public Model<InitConnectEntity> initConnection(){
        Model<InitConnectEntity> entity = new Model<InitConnectEntity>();
        entity.setLoginListener(mListener);
        try {
            // Asks the server for connection settings; the reply is parsed into InitConnectEntity
            // before any field is read.
            JSONObject result = XHttpClientManager.get(context).post("/hmAppmsg/initAction/2.0/initHost.do");
            InitConnectEntity connectEntity = JSON.parseObject(result.toString(), InitConnectEntity.class);
            String ip_port[] = connectEntity.getWebSocketIp().split(":");
            // The connection info is saved only when exactly two parts come out; a value with no
            // port, or with more than one colon, leaves the stored host and port as they were.
            if(ip_port.length==2){
                UserData.getInstance(context).saveConnectionInfo(ip_port[0],ip_port[1]);
            }
            // The value of getPthzsm is stored as the patient list title whether or not the host
            // was saved.
            UserData.getInstance(context).setPatientListTitle(connectEntity.getPthzsm());
            entity.setBean(connectEntity);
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
     * 获取记录列表
     * @return 返回最新登录帐号
     */
    public List<String> getAccount(){
        List<String> list=new ArrayList<String>();
        DBHelper helper= DBHelper.get(context);
        SQLiteDatabase db=helper.conn();
        // Sorting by time descending puts the account used most recently first; an empty table
        // yields an empty list.
        Cursor cursor=db.rawQuery("select * from t_hm_login order by time desc",null);
        while (cursor.moveToNext()){
            // Only the tel column is read; each row adds one entry, in query order.
            String tel=cursor.getString(cursor.getColumnIndex("tel"));
            list.add(tel);
        }
        cursor.close();
        return list;
    }

    /**
     * 保存登录帐号
     */
    public void saveAccount(String tel){
        DBHelper helper= DBHelper.get(context);
        SQLiteDatabase db=helper.conn();
        // Looks up the number first, so a number already in the table gets its time refreshed
        // instead of a second row being added.
        Cursor cursor=db.rawQuery("select * from t_hm_login where tel =?",new String[]{tel});
        // moveToFirst is true when at least one row matches; that picks updating over inserting.
        if(cursor.moveToFirst()) {
            updateAccount(tel);
        }else{
            insertAccount(tel);
        }
        cursor.close();
    }

    /**
     * 保存用户登陆帐号
     */
    public void insertAccount(String tel){
        ContentValues cv=new ContentValues();
        cv.put("tel",tel);
        // The time is stored in epoch milliseconds and is the sort key that getAccount uses to
        // list accounts newest first.
        cv.put("time", System.currentTimeMillis());
        SQLiteDatabase db=DBHelper.get(context).conn();
        db.insert("t_hm_login",null,cv);
        // The database handle is closed right after the single insert.
        db.close();
    }

    /**
     * 更新用户登陆帐号，根据用户名判断
     */
    public void updateAccount(String tel){
        ContentValues cv=new ContentValues();
        // Only the time column is set, so the number keeps its row and moves to the top of
        // getAccount's order.
        cv.put("time", System.currentTimeMillis());
        SQLiteDatabase db=DBHelper.get(context).conn();
        // Updates every row whose tel equals the argument; the number is bound as a parameter, not
        // joined into the SQL string.
        db.update("t_hm_login", cv, "tel =?", new String[]{tel});
        db.close();
    }

    /**
     * 删除登录帐号
     */
    public void deleteAccount(String tel){
        SQLiteDatabase db=DBHelper.get(context).conn();
        // Deletes every row matching the number; nothing happens if the number is absent.
        db.delete("t_hm_login","tel = ?",new String[]{tel});
        db.close();
    }

    /**
     * 获取医生二维码
     */
    public Model<DoctorQrCodeEntity> getDoctorCard(){
        Model<DoctorQrCodeEntity> entity = new Model<DoctorQrCodeEntity>();
        entity.setLoginListener(mListener);
        try {
            // No form fields are sent; the whole reply is mapped onto DoctorQrCodeEntity.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctor/2.0/getDoctorMyCard.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            DoctorQrCodeEntity initEntity = JSON.parseObject(result.toString(), DoctorQrCodeEntity.class);
            entity.setBean(initEntity);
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
     * 查询审核状态
     */
    public Model<AuditEntity> queryAuditStatus(String phone) {
        Model<AuditEntity> entity = new Model<AuditEntity>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The phone argument is sent under the key mobile, and the audit status is looked up
            // by that number.
            map.put("mobile", phone);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/cooperDoctor/2.0/getCooperDoctorAudit.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            AuditEntity auditEntity = JSON.parseObject(result.toString(), AuditEntity.class);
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
     * 获取审核信息
     */
    public Model<AuditResultEntity> queryAuditInfo() {
        Model<AuditResultEntity> entity = new Model<AuditResultEntity>();
        entity.setLoginListener(mListener);
        try {
            // Read as a raw string, not a JSONObject, so an empty reply can be told apart from a
            // real one.
            String result = XHttpClientManager.get(context).postString("/hmdm/doctor/2.0/getAuditInfo.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // On an empty body the call still counts as successful but no bean is set, so callers
            // must allow for a missing bean.
            if(!XString.isEmpty(result)) {
                AuditResultEntity auditEntity = JSON.parseObject(result.toString(), AuditResultEntity.class);
                entity.setBean(auditEntity);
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

    /**
     * 提交审核信息
     */
    public Model commitAuditInfo(String name, String sex, String birthday, String city, String address
            , String profession, String department, String departmentAddress, String phone
            , String auditMethod, String image,String type) {
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
        	Map<String, String> map = new LinkedHashMap<String, String>();
            // Several arguments go out under different server keys: city as address, address as
            // addr, departmentAddress as medicalAdress, and image as images.
            map.put("doctorName", name);
            map.put("sex", sex);
            map.put("birthday", birthday);
            map.put("address", city);
            map.put("addr", address);
            map.put("profession", profession);
            map.put("department", department);
            map.put("medicalAdress", departmentAddress);
            map.put("mobile", phone);
            map.put("auditMethod", auditMethod);
            map.put("images", image);
            // The type field sent is always the literal string "1".
            map.put("type","1");
            // The reply body is discarded; success means only that the post did not throw.
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/saveDoctorAudit.do", map);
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
     * 获取验证码
     * @param phone  手机号
     */
    public Model getVcode(String phone){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            map.put("mobile", phone);
            // Asks the server to send an SMS code to the number; nothing from the reply is kept.
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/getCode.do", map);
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
     * 找回密码
     */
    public Model findPwdReset(String userName,String newPass,String againPass,String vcode){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The userName argument is sent as mobile, with the new password, its repeat and the
            // SMS code.
            map.put("mobile", userName);
            map.put("password", newPass);
            map.put("repassword", againPass);
            map.put("code", vcode);
            // Uses the same endpoint and field names as modifyPwd; the server decides the outcome,
            // so a mismatch between the two passwords surfaces as an XLogicException.
            XHttpClientManager.get(context).post("/hmdm/login/2.0/updatePassword.do", map);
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
     * 修改密码
     */
    public Model modifyPwd(String userName,String oldPwd,String passWord,String vcode){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The four arguments fill the same four keys as in findPwdReset: userName as mobile,
            // oldPwd as password, passWord as repassword and vcode as code.
            map.put("mobile", userName);
            map.put("password", oldPwd);
            map.put("repassword", passWord);
            map.put("code", vcode);
            // The reply body is discarded, as in findPwdReset.
            XHttpClientManager.get(context).post("/hmdm/login/2.0/updatePassword.do", map);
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
     * 修改头像
     * @param url 头像地址
     */
    public Model modifyIcon(String url){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<String, String>();
            // The URL is sent as headPic; it is expected to point at an image that is already
            // uploaded.
            map.put("headPic",url);
            XHttpClientManager.get(context).post("/hmdm/doctor/2.0/updateHeadPic.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The cached avatar in UserData changes only after the server accepts the new URL, so
            // a failed call leaves the local copy as it was.
            UserData.getInstance(context).refreshLogin(url);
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
     * 获取医生基本信息
     */
    public Model<DoctorEntity> getDoctorInfo(){
        Model<DoctorEntity> entity = new Model<DoctorEntity>();
        entity.setLoginListener(mListener);
        try {
            // Posts with no form fields and maps the whole reply onto DoctorEntity.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctor/2.0/getHmdmUserInfo.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            DoctorEntity doctorEntity = JSON.parseObject(result.toString(), DoctorEntity.class);
            entity.setBean(doctorEntity);
            // Department, profession and gender from the server overwrite the values cached in
            // UserData.
            UserData.getInstance(context).saveDoctorInfo(doctorEntity.getDepartment(),
                    doctorEntity.getProfession(),doctorEntity.getGender());
            // The doctor's images value is passed to refreshLogin, the same call modifyIcon uses
            // for the avatar, so the cached avatar follows the server.
            UserData.getInstance(context).refreshLogin(doctorEntity.getImages());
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
     * 获取收入首页数据
     */
    public Model<InComeEntity> getDoctorInCome(){
        Model<InComeEntity> entity = new Model<InComeEntity>();
        entity.setLoginListener(mListener);
        try {
            // Fetches the income summary and maps the whole reply onto InComeEntity; nothing is
            // cached locally.
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/income/2.0/getInComeTotal.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            InComeEntity doctorEntity = JSON.parseObject(result.toString(), InComeEntity.class);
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
     * 获取收入按年列表
     */
    public Model<InComeListEntity> getDoctorInComeYear(){
        Model<InComeListEntity> entity = new Model<InComeListEntity>();
        entity.setLoginListener(mListener);
        try {
            // This endpoint replies with a JSON array rather than an object, hence postArray.
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/income/2.0/getDoctorIncome.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<InComeListEntity> list = new ArrayList<>();
            // Each element is serialised and mapped on its own; an empty array gives an empty list
            // and the call still succeeds.
            for(int i=0;i<array.length();i++){
                InComeListEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), InComeListEntity.class);
                list.add(doctorEntity);
            }
            // The results go into listDatas, not the bean, as in each list call of this class.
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
     * 获取微信绑定状态
     */
    public Model<BindWeChatEntity> getBindWeiXinInfo(){
        Model<BindWeChatEntity> entity = new Model<BindWeChatEntity>();
        entity.setLoginListener(mListener);
        try {
            // Read as a raw string so that an empty reply can be checked before parsing.
            String result = XHttpClientManager.get(context).postString("/hmdm/doctor/2.0/isbindWeixin.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // An empty body leaves the bean unset, and the call still counts as successful.
            if(!XString.isEmpty(result)) {
                BindWeChatEntity bindWeChatEntity = JSON.parseObject(result, BindWeChatEntity.class);
                entity.setBean(bindWeChatEntity);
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

    /**
     * 绑定微信账号
     */
    public Model<String> bindWeiXin(String openId,String name){
        Model<String> entity = new Model<String>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The openId and display name from WeChat are sent as weixinOpenId and weixinName.
            map.put("weixinOpenId",openId);
            map.put("weixinName",name);
            // The raw reply text is kept as the bean without parsing.
            String result = XHttpClientManager.get(context).postString("/hmdm/doctor/2.0/bindWeixin.do",map);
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
     * 获取可提现金额
     */
    public Model<String> getCanCash(){
        Model<String> entity = new Model<String>();
        entity.setLoginListener(mListener);
        try {
            JSONObject result =XHttpClientManager.get(context).post("/hmdm/income/2.0/getAllowTradeBalance.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // allowBalance is kept as a string with no numeric conversion; if the key is missing,
            // getString throws JSONException and the Model reports failure.
            entity.setBean(result.getString("allowBalance"));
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
     * 钱包转账
     */
    public Model getCashAction(String code,String money){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The SMS code and the amount are both sent as strings exactly as given; this request
            // goes to a path under /hmpm, unlike the /hmdm paths used elsewhere.
            map.put("SMSCode",code);
            map.put("tsfMoney",money);
            // The reply body is discarded; success means only that the transfer request did not
            // throw.
            XHttpClientManager.get(context).post("/hmpm/payOrder/2.0/docTransfers.do",map);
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
     * 获取提现记录
     */
    public Model<GetCashRecordEntity> getCashRecord(){
        Model<GetCashRecordEntity> entity = new Model<GetCashRecordEntity>();
        entity.setLoginListener(mListener);
        try {
            // Returns a JSON array of withdrawal records, each parsed into GetCashRecordEntity in
            // server order.
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/income/2.0/getDoctorWxTrade.do");
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<GetCashRecordEntity> list = new ArrayList<GetCashRecordEntity>();
            for(int i=0;i<array.length();i++){
                GetCashRecordEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), GetCashRecordEntity.class);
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
     * 获取诊所病历详情，type为-1时不传type
     */
    public Model<SquareDetailEntity> getSquareDetail(String squareId,int type){
        Model<SquareDetailEntity> entity = new Model<SquareDetailEntity>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("squareId",squareId);
            // -1 means "no type": for example type 2 sends squareId and type="2", while -1 sends
            // squareId alone.
            if(type != -1){
                map.put("type",type+"");
            }
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/square/2.0/getSquareInfo2.do",map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The reply object is mapped onto SquareDetailEntity and returned as the bean.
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
     * 获取月度收入列表
     */
    public Model<InComeMonthEntity> getIncomeMonth(String month){
        Model<InComeMonthEntity> entity = new Model<InComeMonthEntity>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The month string is forwarded as given with no formatting or checks.
            map.put("month",month);
            // Uses postArray with a form map; each element becomes an InComeMonthEntity in server
            // order.
            JSONArray array = XHttpClientManager.get(context).postArray("/hmdm/income/2.0/getMonthIncome.do",map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            List<InComeMonthEntity> list = new ArrayList<InComeMonthEntity>();
            for(int i=0;i<array.length();i++){
                InComeMonthEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), InComeMonthEntity.class);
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
     * 获取消息列表
     */
    public Model<MessageEntity> getMessageList(int startIndex){
        Model<MessageEntity> entity = new Model<MessageEntity>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // startIndex is turned into a decimal string; the first page is requested with
            // whatever start value the caller passes.
            map.put("startIndex",startIndex+"");
            // The page size is always 12 items.
            map.put("pageSize","12");
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/message/2.0/getMessage.do",map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // The server's nextStartIndex is stored on the Model so the caller can pass it as
            // startIndex to fetch the next page.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            // The items sit under dataList in the reply object, not at the top level; a missing
            // key throws JSONException.
            JSONArray array = result.getJSONArray("dataList");
            List<MessageEntity> list = new ArrayList<MessageEntity>();
            for(int i=0;i<array.length();i++){
                MessageEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), MessageEntity.class);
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
     * 设置消息已读
     */
    public Model setMessageRead(long id){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The id is sent as a decimal string, for example 42 becomes "42".
            map.put("id",id+"");
            XHttpClientManager.get(context).post("/hmdm/message/2.0/updateMessageState.do",map);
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
     * 删除消息
     */
    public Model deleteMessage(long id){
        Model entity = new Model();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            map.put("id",id+"");
            // Deletes the message by id; the reply is discarded and success means only that the
            // post did not throw.
            XHttpClientManager.get(context).post("/hmdm/message/2.0/delMessage.do",map);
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
     * 医生邀请分享信息
     */
    public Model<ShareInviteEntity> getInviteShareInfo(int type) {
        Model<ShareInviteEntity> entity = new Model<ShareInviteEntity>();
        entity.setLoginListener(mListener);
        try {
            Map<String,String> map = new LinkedHashMap<String, String>();
            // The type is sent as a decimal string, and the reply object becomes a
            // ShareInviteEntity bean.
            map.put("type",""+type);
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/doctorShare/2.0/getDoctorShareApp.do",map);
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
}
