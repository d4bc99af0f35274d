/*
 * Wraps each discovery server call in a method that runs on the calling thread: it builds an
 * ordered form map, posts it through XHttpClientManager for the DAO's context, and returns a Model
 * instead of throwing. Every method follows the same pattern. It attaches the DAO's login listener
 * and sets httpSuccess and success to true once the post returns. It then fills a bean or a list
 * from the JSON using fastjson. XHttpException clears httpSuccess, JSONException or IOException
 * clear success and keep the message, and XLogicException clears success and copies its code and
 * message. Paged calls return nextStartIndex so the caller can ask for the following page.
 */
package com.norrofen.dachuan.dao;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.norrofen.dachuan.configure.UserData;
import com.norrofen.dachuan.entity.discover.ArticleEntity;
import com.norrofen.dachuan.entity.discover.DisCountEntity;
import com.norrofen.dachuan.entity.discover.LectureEntity;
import com.norrofen.dachuan.entity.doctor.CollectionItemEntity;
import com.norrofen.dachuan.entity.doctor.CollectionListEntity;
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
 * Holds no fields of its own; context and mListener come from BaseDao through the constructor and
 * are read by every method.
 */
public class DiscoverDao extends BaseDao{
    public DiscoverDao(Context cnx, ILoginListener listener) {
        super(cnx, listener);
    }

    /**
     * Sends the four dates stored in UserData's discover-time record as form fields and maps the
     * whole response object onto one DisCountEntity bean.
     */
    public Model<DisCountEntity> getDiscoverCount(){
        Model<DisCountEntity> entity = new Model<>();
        // Attaching mListener makes the returned Model carry the same login listener this DAO was
        // built with; every method here does this first.
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            // The discover-time record is fetched again for each field; a null record would throw
            // NullPointerException out of the method, since only the three checked exception types
            // are caught.
            map.put("chineseDate", UserData.getInstance(context).getDiscoverTime().getChineseDate());
            map.put("famousDate", UserData.getInstance(context).getDiscoverTime().getFamousDate());
            map.put("courseDate", UserData.getInstance(context).getDiscoverTime().getCourseDate());
            map.put("activityDate", UserData.getInstance(context).getDiscoverTime().getActivityDate());
            JSONObject result = XHttpClientManager.get(context).post("/hmdm/message/2.0/getFindRedMsg.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            DisCountEntity auditEntity = JSON.parseObject(result.toString(),DisCountEntity.class);
            entity.setBean(auditEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Requests one page of activities; numbers go out as decimal strings, e.g. startIndex 0 and
     * pageSize 10 send "0" and "10".
     */
    public Model<LectureEntity> getLetureList(int startIndex, int pageSize){
        Model<LectureEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex + "");
            map.put("pageSize", pageSize + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmfind/activity/2.0/getActivity.do", map);
            // Both flags turn true as soon as the post returns. A missing nextStartIndex or
            // dataList key then makes the org.json getters throw JSONException, and the catch
            // flips success back to false while httpSuccess stays true.
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            JSONArray array = result.getJSONArray("dataList");
            List<LectureEntity> list = new ArrayList<>();
            // Each array element is turned back into text and parsed into a LectureEntity, keeping
            // server order; an empty array gives an empty list, not null.
            for (int i=0;i<array.length();i++){
                LectureEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), LectureEntity.class);
                list.add(doctorEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Uses postString, so the reply arrives as raw text rather than a JSONObject and is parsed
     * directly into CollectionItemEntity.
     */
    public Model<CollectionItemEntity> getCollectionById(long id, int type){
        Model<CollectionItemEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("articleId", id+"");
            map.put("type", type+"");
            String result = XHttpClientManager.get(context).postString("/hmfind/collection/2.0/getCollectionByCondition.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // An empty reply sets no bean while success stays true, so a null bean with success
            // true means the server returned no record for this articleId and type.
            if (!XString.isEmpty(result)){
                CollectionItemEntity doctorEntity = JSON.parseObject(result.toString(), CollectionItemEntity.class);
                entity.setBean(doctorEntity);
            }
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Posts articleId, type, pic and title to the add-collection endpoint; the response body is
     * discarded, so only the outcome flags and messages come back.
     */
    public Model chageCollection(long articleId, int type, String pic, String title){
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("articleId", articleId+"");
            map.put("type",type+"");
            // pic and title are passed on as given; LinkedHashMap accepts null values, so nulls
            // reach XHttpClientManager unchanged.
            map.put("pic", pic);
            map.put("title", title);
            XHttpClientManager.get(context).post("/hmfind/collection/2.0/addCollection.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * Fetches one activity by id and maps the whole response object onto LectureEntity, the same
     * type getLetureList uses for its list items.
     */
    public Model<LectureEntity> getLectureInfo(long id){
        Model<LectureEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            JSONObject result = XHttpClientManager.get(context).post("/hmfind/activity/2.0/getActivityDetail.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            LectureEntity doctorEntity = JSON.parseObject(result.toString(), LectureEntity.class);
            entity.setBean(doctorEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * Posts only the activity id to the click-count endpoint; the reply is ignored.
     */
    public Model setLectureClick(long id){
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id + "");
            XHttpClientManager.get(context).post("/hmfind/activity/2.0/updateClickNum.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * The id is sent as activityId and userName as patientName; the form fields follow the map's
     * insertion order, not the parameter order.
     */
    public Model signUpLecture(long id, String userName, String mobile, String hospital, String department, String profession){
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("activityId", id + "");
            map.put("hospital", hospital);
            map.put("profession", profession);
            map.put("department", department);
            map.put("patientName", userName);
            map.put("mobile", mobile);
            XHttpClientManager.get(context).post("/hmfind/activity/2.0/addActivityApply.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * Uses the same paging contract as getLetureList plus a type field, e.g. type 2, startIndex 20
     * and pageSize 10 send type=2, startIndex=20 and pageSize=10 in that order.
     */
    public Model<ArticleEntity> getArticleList(int type, int startIndex, int pageSize){
        Model<ArticleEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("type", type+"");
            map.put("startIndex", startIndex+"");
            map.put("pageSize", pageSize+"");
            JSONObject result = XHttpClientManager.get(context).post("/hmfind/article/2.0/getArticle.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            // As in getLetureList, both nextStartIndex and dataList must be present, or
            // JSONException turns the result into success false.
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            JSONArray array = result.getJSONArray("dataList");
            List<ArticleEntity> list = new ArrayList<>();
            for (int i=0;i<array.length();i++){
                ArticleEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), ArticleEntity.class);
                list.add(doctorEntity);
            }
            entity.setListDatas(list);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

    /**
     * Loads a single article by id and maps the whole response object onto ArticleEntity.
     */
    public Model<ArticleEntity> getArticleInfo(long id){
        Model<ArticleEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id+"");
            JSONObject result = XHttpClientManager.get(context).post("/hmfind/article/2.0/getArticleById.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            ArticleEntity doctorEntity = JSON.parseObject(result.toString(), ArticleEntity.class);
            entity.setBean(doctorEntity);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * Posts the article id to the article click-count endpoint and reports only the outcome flags.
     */
    public Model setArticleClick(long id){
        Model entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("id", id+"");
            XHttpClientManager.get(context).post("/hmfind/article/2.0/updateClickNum.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }


    /**
     * Pages through collection entries; nextStartIndex is read unconditionally, so it must be
     * present even when the list is empty.
     */
    public Model<CollectionListEntity> getCollectionList(int startIndex, int pageSize){
        Model<CollectionListEntity> entity = new Model<>();
        entity.setLoginListener(mListener);
        try {
            Map<String, String> map = new LinkedHashMap<>();
            map.put("startIndex", startIndex+"");
            map.put("pageSize", pageSize+"");
            JSONObject result = XHttpClientManager.get(context).post("/hmfind/collection/2.0/getCollection.do", map);
            entity.setHttpSuccess(true);
            entity.setSuccess(true);
            entity.setNextStartIndex(result.getInt("nextStartIndex"));
            // Unlike the other list calls, an absent or JSON-null dataList is accepted; listDatas
            // is then left unset rather than given an empty list.
            if (!result.isNull("dataList")) {
                JSONArray array = result.getJSONArray("dataList");
                List<CollectionListEntity> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    CollectionListEntity doctorEntity = JSON.parseObject(array.getJSONObject(i).toString(), CollectionListEntity.class);
                    list.add(doctorEntity);
                }
                entity.setListDatas(list);
            }
        } catch (XHttpException e) {
            entity.setHttpSuccess(false);
            entity.setHttpMsg(e.getMessage());
        } catch (JSONException | IOException e) {
            entity.setSuccess(false);
            entity.setMsg(e.getMessage());
        } catch (XLogicException e){
            entity.setSuccess(false);
            entity.setCode(e.getCode());
            entity.setMsg(e.getMsg());
        }
        return entity;
    }

}
