/*
 * Holds server addresses for the app as string constants, grouped by feature under the section
 * headers. XInit.isDEBUG selects a development or production host for ROOT_URL and the id below,
 * and the page and upload addresses built from ROOT_URL follow that choice. Every other API entry
 * is a bare path with no scheme or host, while the APK download address has its host written out.
 * The class has no methods and no state beyond these static finals, so any code can read them
 * without an instance.
 */
package com.norrofen.dachuan.configure;

import com.norrofen.library.app.XInit;

/**
 * The relative API paths follow one layout: service prefix (/hmdm, /hmfind, /hmpm, /hmmsg,
 * /hmAppmsg), controller, a 2.0 version segment, then an action ending in .do. Several constants
 * share a path with another constant, so changing one path may mean changing its twin too.
 */
public class MUri {

    ///////////////////////////////////////////////////////////////////////////
    // 基础地址
    ///////////////////////////////////////////////////////////////////////////
    public static final String ROOT_URL = XInit.isDEBUG ? "http://dev.doctor-app.example" : "http://www.doctor-app.example";
    /**
     * A string id that, like ROOT_URL, differs between debug and release builds under the same
     * flag, so one build never pairs the production host with the debug id. It is text, not a
     * number, so it has to be compared as a string.
     */
    public static final String ZHU_LI_ID = XInit.isDEBUG ? "9004" : "222";

    /**
     * Built from ROOT_URL, so it follows the debug switch. It uses /hmUpload with a 1.0 version
     * segment, while the relative API paths below use 2.0.
     */
    public static final String IMAGE_UPLOAD_URL = ROOT_URL + "/hmUpload/upload/1.0/upload_file.do";
    /**
     * This page and the ones on the following lines are complete addresses built from ROOT_URL
     * under /hmdm/html/newpatient, so they need no base added.
     */
    public static final String FOUR_INQUIRY_URL = ROOT_URL + "/hmdm/html/newpatient/callExplain.html";              // 会诊说明
    public static final String ABOUT_US_URL = ROOT_URL + "/hmdm/html/newpatient/aboutUs.html";                      // 关于我们
    public static final String DOCTOR_DEPARTMENT_URL = ROOT_URL + "/hmdm/html/newpatient/doctorDeal.html";          // 医生协议
    public static final String NEW_SHOU_USER_URL = ROOT_URL + "/hmdm/html/newpatient/newPatient.html";              // 新手必读
    public static final String NEW_SHOU_USER_FAMOUS_URL = ROOT_URL + "/hmdm/html/newpatient/newPatientFamousdoctor.html";   // 新手必读-名医上线
    public static final String HUADONG_YIYAO_URL = ROOT_URL + "/hmdm/html/newpatient/huadongyaoye.html";      // 宣传页1
    public static final String ZUOLI_YIYAO_URL = ROOT_URL + "/hmdm/html/newpatient/zuoliyaoye.html";            // 宣传页2
    public static final String TIANJIANG_YAOYE_URL = ROOT_URL + "/hmdm/html/newpatient/tianjiangyaoye.html";           //宣传页3
    /**
     * This page sits under /hmpm/html, not /hmdm/html like the pages above, so a change to the
     * /hmdm page prefix does not reach it.
     */
    public static final String QUERY_LOGISTICE_URL = ROOT_URL + "/hmpm/html/order/checklogistics.html";     // 查询物流


    ///////////////////////////////////////////////////////////////////////////
    // 上传
    ///////////////////////////////////////////////////////////////////////////
    public static final String APP_UPLOAD_URL = "http://www.doctor-app.example/upload/apk/android/pro.apk";     // APP版本升级

    ///////////////////////////////////////////////////////////////////////////
    // 登录
    ///////////////////////////////////////////////////////////////////////////
    public static final String LOGIN_URL = "/hmdm/login/2.0/login.do";                                  //LOGIN（登录）（密码、验证码）
    /**
     * Like LOGIN_URL above, this is a bare path with no scheme or host, so it is not a complete
     * address by itself and needs a base before it can be requested.
     */
    public static final String FIND_PWD_VCODE_URL = "/hmdm/doctor/2.0/getCode.do";                      // 获取验证码
    /**
     * Same path as MODIFY_PWD_URL in the 修改信息 group, so password reset and password change reach
     * one endpoint. If that path moves, both constants have to be edited to stay in step.
     */
    public static final String FIND_PWD_RESET_URL = "/hmdm/login/2.0/updatePassword.do";                // 修改密码
    public static final String DOCTOR_INIT_URL = "/hmdm/login/2.0/doctorInit.do";                       // 医生初始化

    ///////////////////////////////////////////////////////////////////////////
    // 注册
    ///////////////////////////////////////////////////////////////////////////
    public static final String LOGIN_BY_CODE_URL = "/hmdm/doctor/2.0/loginByMobile.do";                // 注册（密码、验证码）
    /**
     * Binding by open id uses the /hmdm/doctor controller, while the authorization login on the
     * next line uses /hmdm/login. The two WeChat paths are separate actions and cannot be swapped.
     */
    public static final String LOGIN_BY_WEIXIN_BINGURL = "/hmdm/doctor/2.0/loginByOpenId.do";          // 微信绑定URL
    public static final String LOGIN_BY_WEIXIN_SHOUQUAN_URL = "/hmdm/login/2.0/weixiLogin.do";         // 微信授权URL
    public static final String REGISTER_STATUS_URL = "/hmdm/doctor/2.0/isRegister.do";                  // 获取登录参数

    ///////////////////////////////////////////////////////////////////////////
    // 系统参数
    ///////////////////////////////////////////////////////////////////////////
    public static final String QUERY_MEDICINE_MAKE_LOGISTICS_URL = "/hmdm/square/2.0/getSysParams.do"; // 医联体(诊疗、配药)

    ///////////////////////////////////////////////////////////////////////////
    // 患者信息
    ///////////////////////////////////////////////////////////////////////////
    public static final String GET_PATIENT_DETAIL_URL = "/hmdm/patient/2.0/getPatientInfo.do";     //获取患者个人信息
    public static final String MODIFY_PATIENT_DESC_URL = "/hmdm/patient/2.0/updatePatientDescStr.do";  //修改患者相关信息

    /**
     * Unlike the /hmdm patient paths above, this one goes to the /hmmsg service. Message entries
     * further down use /hmAppmsg, which is a different prefix, so the two must not be merged.
     */
    public static final String GET_ZHULI_DETAIL_URL = "/hmmsg/patientAction/2.0/patientInfo.do";

    ///////////////////////////////////////////////////////////////////////////
    // 注册信息
    ///////////////////////////////////////////////////////////////////////////
    public static final String REGISTER_PATIENT_URL = "/hmpm/patient/2.0/saveDoctorPatient.do";             // patient依据mobile注册患者信息
    /**
     * Despite the registration header, this path and the next three go to /hmfind (activity,
     * article, collection controllers), not /hmdm.
     */
    public static final String COMMIT_LECTURE_INFO_URL = "/hmfind/activity/2.0/addActivityApply.do";        // 提交活动报名
    public static final String COMMIT_ARTCLE_INFO_URL = "/hmfind/article/2.0/getArticleById.do";            // 根据id获取文章信息
    public static final String QUERY_DETAIL_COLLECTION_URL = "/hmfind/collection/2.0/getCollectionByCondition.do";   // 根据文章、活动获取收藏信息
    public static final String CHANGE_COLLECTION_URL = "/hmfind/collection/2.0/addCollection.do";            // 文章，活动收藏

    ///////////////////////////////////////////////////////////////////////////
    // 健康指导 （获取参数）
    ///////////////////////////////////////////////////////////////////////////
    public static final String GET_TIME_CAN_CALL_URL = "/hmdm/CallPatient/2.0/getCallTime.do";          // 获取时间表
    /**
     * URL paths are compared case-sensitively, so keep the capitalised CallPatient segment exactly
     * as written here and in the other call entries.
     */
    public static final String GET_DOCTOR_CALL_INFO_URL = "/hmdm/CallPatient/2.0/getCallListInfo.do";       // 获取叫叫信息
    public static final String GET_DOCTOR_SET_TIME_URL = "/hmdm/CallPatient/2.0/getCallSetInfo.do";      // 预约时间设置
    public static final String DOCTOR_SET_TIME_URL = "/hmdm/CallPatient/2.0/callSetInfo.do";         // 设置预约时间
    public static final String DOCTOR_SET_SHIPIN_YINSI_URL = "/hmdm/CallPatient/2.0/updateVideoPrivacy.do";         // 设置视频隐私

    public static final String SAVE_CALL_PATIENT_INFO_URL = "/hmdm/CallPatient/2.0/saveCallPatientInfo.do";
    public static final String GET_CALL_PATIENT_INFO_URL = "/hmdm/CallPatient/2.0/getCallPatientInfo.do";
    public static final String GET_DOCTOR_INFO_BY_ID_URL = "/hmdm/CallPatient/2.0/getDoctorInfoById.do";
    public static final String NORMAL_DOCTOR_CALL_HISTORY_URL = "/hmdm/CallPatient/2.0/getCallListInfoByCallDoctor.do";        // 获取普通用户叫叫历史
    public static final String NORMAL_DOCTOR_CALL_BEFORE_STATUS_URL = "/hmdm/CallPatient/2.0/getCallingCount.do"; // 获取普通用户叫叫叫号状态
    public static final String GET_DOCTOR_CALL_TIMEOUT_URL = "/hmdm/CallPatient/2.0/getCallEndTime.do";   // 叫叫结束时间
    /**
     * Within this call group, this is the only path on /hmAppmsg/callAction; the others use
     * /hmdm/CallPatient.
     */
    public static final String GET_DOCTOR_CALL_PHONE_URL = "/hmAppmsg/callAction/2.0/callPhoneMsg.do";   // 叫叫电话

    public static final String GET_CALL_WAIT_RECEIVE_URL = "/hmdm/CallPatient/2.0/getWaitCallPatientInfo.do";   // 获取待接收
    /**
     * Same controller as the line above, with a 2 appended to the action name. The two are
     * distinct endpoints, not versions of one.
     */
    public static final String GET_CALL_WAIT_ZHAUN_RECEIVE_URL = "/hmdm/CallPatient/2.0/getWaitCallPatientInfo2.do";   // 获取待转诊接收
    public static final String GET_CALL_RECEIVE_DOCTOR_HISTORY_URL = "/hmdm/CallPatient/2.0/getCallListInfoByReceiveDoctor.do";        // 叫叫列表

    /**
     * This path and the next three share the /hmpm/appPay controller. The quick-pay paths a few
     * lines down use /hmdm/square instead.
     */
    public static final String GET_CALL_BALANCE_PAY_URL = "/hmpm/appPay/2.0/appBalancePay.do";          // 余额支付
    public static final String GET_CALL_WEIXIN_PREORDER_URL = "/hmpm/appPay/2.0/appWeixinPay.do";       // 微信统一下单参数
    public static final String GET_CALL_ALIPAY_ORDERINFO_URL = "/hmpm/appPay/2.0/aliAppPay.do";         // 支付宝转账参数
    public static final String GET_CALL_PAY_RESULT_URL = "/hmpm/appPay/2.0/getAppPayOrder.do";         // 查询支付结果

    public static final String QUICK_PAY_CODE_URL = "/hmdm/square/2.0/quicklypayCode.do";          // 快捷支付转账
    public static final String GET_QUICK_PAY_URL = "/hmdm/square/2.0/getPayShareUrl.do";            // 获取快捷支付分享url


    ///////////////////////////////////////////////////////////////////////////
    // 修改信息
    ///////////////////////////////////////////////////////////////////////////
    public static final String MODIFY_PWD_URL = "/hmdm/login/2.0/updatePassword.do";       // 修改密码
    public static final String GET_DOCTOR_INFO_URL = "/hmdm/doctor/2.0/getHmdmUserInfo.do";     // 获取医生基本信息


    ///////////////////////////////////////////////////////////////////////////
    // 推送消息
    ///////////////////////////////////////////////////////////////////////////
    public static final String QUERY_DISCOVER_COUNT_URL = "/hmdm/message/2.0/getFindRedMsg.do";       //查询未读消息数目（文章,活动）
    /**
     * This line and the next two all use /hmAppmsg, with different controllers in turn:
     * initAction, patientAction and callAction.
     */
    public static final String UPDATE_MSG_REDNUM_URL = "/hmAppmsg/initAction/2.0/updateMsgRedNum.do"; //更新未接收消息
    public static final String GET_MSG_OFFLINE_LIST_URL = "/hmAppmsg/patientAction/2.0/getMsgInfoList2.do";    // 获取离线消息
    public static final String GET_CALL_MSGINFO_LIST_URL = "/hmAppmsg/callAction/2.0/getCallMsgInfoList.do";   // 获取工作站离线信息

    public static final String QUERY_MESSAGE_LIST_URL = "/hmdm/message/2.0/getMessage.do";          // 查询某个用户消息
    public static final String SET_MESSAGE_RED_URL = "/hmdm/message/2.0/updateMessageState.do";      // 标记已阅读,删除标志位置
    public static final String GET_SHARE_INQUIRY_URL = "/hmdm/inquiry/2.0/getSendInquiryUrl.do";

    ///////////////////////////////////////////////////////////////////////////
    // 医生处理
    ///////////////////////////////////////////////////////////////////////////
    public static final String QUERY_COLLECTION_LIST_URL = "/hmfind/collection/2.0/getCollection.do";   // 收藏查询
    public static final String SET_LECTURE_READ_URL = "/hmfind/activity/2.0/updateClickNum.do";          // 讲座阅读人数增加
    public static final String SET_ARTCLE_READ_URL = "/hmfind/article/2.0/updateClickNum.do";            // 文章阅读人数增加
    public static final String QUERY_DISCOVER_LECTURE_URL = "/hmfind/activity/2.0/getActivity.do";     // 查询讲座（列表或单个数据,id,page)
    public static final String QUERY_ARTCLE_LIST_URL = "/hmfind/article/2.0/getArticle.do";            // 查询文章（列表或单个数据,id,page）
    public static final String QUERY_LECTURE_DETAIL_URL = "/hmfind/activity/2.0/getActivityDetail.do";   // 查询讲座详情

    public static final String DOCTOR_NEWPATIENT_REDDOTE_URL = "/hmdm/patient/2.0/getNewDoctorPagtient.do";    // 获取你的新患者是否有新增
    public static final String DOCTOR_ELEAR_NEWPATIENT_REDDOTE_URL = "/hmdm/patient/2.0/updateNewDoctorPatient.do";    // 清除新增指示


    public static final String QUERY_DOCTOR_THANKS_LIST_URL = "/hmdm/message/2.0/getFollowThanks.do";    // 查询医生感谢患者列表
    /**
     * Listed next to the thanks list, which uses the message controller, but this count is on the
     * depart controller, so the two do not share a prefix.
     */
    public static final String QUERY_DOCTOR_THANKS_COUNT_URL = "/hmdm/depart/2.0/getFollowThanksNum.do";  // 查询医生感谢医生数目
    public static final String DELETE_MESSAGE_URL = "/hmdm/message/2.0/delMessage.do";      // 广场单个删除消息

    public static final String QUERY_DOCTOR_BIND_WEXIN_URL = "/hmdm/doctor/2.0/isbindWeixin.do";    // 是否绑定微信


    ///////////////////////////////////////////////////////////////////////////
    // 患者处理
    ///////////////////////////////////////////////////////////////////////////
    public static final String DOCTOR_GET_PATIENT_BY_USERID_URL = "/hmdm/patient/2.0/patientListByUserId.do";    // 依据患者ID获取患者信息
    ///////////////////////////////////////////////////////////////////////////
    // 获取微信二维码
    ///////////////////////////////////////////////////////////////////////////
    public static final String DOCTOR_QRCODE_URL = "/hmdm/doctor/2.0/getDoctorMyCard.do";

    ///////////////////////////////////////////////////////////////////////////
    // 补充医生处理
    ///////////////////////////////////////////////////////////////////////////
    public static final String QUERY_DOCTOR_GOOD_AT_URL = "/hmdm/ills/2.0/getDoctorIills.do";   // 医生擅长疾病查询
    public static final String QUERY_DOCTOR_ALL_DISEASE_URL = "/hmdm/ills/2.0/getAllDisease.do";   // 查询全部疾病
    public static final String QUERY_DOCTOR_SAVE_DISEASE_URL = "/hmdm/ills/2.0/saveDoctorIlls.do";   // 保存医生擅长疾病
    public static final String QUERY_DOCTOR_INQUIRY_URL = "/hmdm/depart/2.0/getDoctorDepart.do";   // 查询医生科室
    public static final String ADD_DOCTOR_INQUIRY_URL = "/hmdm/depart/2.0/saveDoctorDepart.do";   // 添加医生科室
    public static final String MODIFY_DOCTOR_INQUIRY_URL = "/hmdm/depart/2.0/updateDoctorDepart.do";   // 修改医生科室
    public static final String DELETE_DOCTOR_INQUIRY_URL = "/hmdm/depart/2.0/delDoctorDepart.do";   // 删除医生科室
    public static final String QUERY_DOCTOR_MAIN_INFO_URL = "/hmdm/doctor/2.0/getDoctorInfo.do";  // 医生信息查询
    public static final String MODIFY_DOCTOR_MAIN_INFO_URL = "/hmdm/doctor/2.0/updateDoctorInfo.do"; // 更改医生信息
    public static final String MODIFY_DOCTOR_ICON_URL = "/hmdm/doctor/2.0/updateHeadPic.do"; // 修改头像
    public static final String MODIFY_DOCTOR_DEPARTMENT_URL = "/hmdm/doctor/2.0/updateDoctorDepartment.do"; // 修改科室
    public static final String MODIFY_DOCTOR_ADDRESS_URL = "/hmdm/doctor/2.0/updateDoctorAddress.do";       // 更改医院地址
    public static final String MODIFY_DOCTOR_MAIN_NOTICE_URL = "/hmdm/doctor/2.0/updateDoctorNotice.do";   // 修改公告
    /**
     * Same updateDoctorNotice path as MODIFY_DOCTOR_MAIN_NOTICE_URL on the line above, so editing
     * the notice and sending it to all reach one endpoint.
     */
    public static final String SEND_ALL_GONGGAO_URL = "/hmdm/doctor/2.0/updateDoctorNotice.do";           // 全部发送公告
    public static final String SEND_MESSAGE_URL = "/hmdm/square/2.0/sendSms.do";   // 开处方不协同回复短信息
    public static final String DOCTOR_UNRED_PINGLUN_URL = "/hmdm/message/2.0/getNoReadFolThanksNum.do"; // 查询医生没读的评论
    /**
     * Audit status is read from the cooperDoctor controller, which no other constant here uses.
     * Audit info and submission further down are on the doctor controller.
     */
    public static final String DOCTOR_AUDIT_STATUS_URL = "/hmdm/cooperDoctor/2.0/getCooperDoctorAudit.do"; // 获取医生审核状态

    ///////////////////////////////////////////////////////////////////////////
    // 获取医生收入
    ///////////////////////////////////////////////////////////////////////////
    public static final String DOCTOR_INCOME_MONTH_RECORD_URL = "/hmdm/income/2.0/getMonthIncome.do";  // 获取月收入记录
    public static final String DOCTOR_CASH_RECORD_URL = "/hmdm/income/2.0/getDoctorWxTrade.do";    // 获取提现记录
    public static final String DOCTOR_GET_CAN_CASH_URL = "/hmdm/income/2.0/getAllowTradeBalance.do";  // 可以提现的取url
    /**
     * The withdrawal action goes to /hmpm/payOrder, while the balance and record lookups around it
     * use /hmdm/income.
     */
    public static final String DOCTOR_GET_CASH_URL = "/hmpm/payOrder/2.0/docTransfers.do";          // 点击提取Url
    /**
     * Binding uses the bindWeixin action. The check whether a binding exists is
     * QUERY_DOCTOR_BIND_WEXIN_URL (isbindWeixin) on the same controller.
     */
    public static final String DOCTOR_BIND_WEXIN_URL = "/hmdm/doctor/2.0/bindWeixin.do";            // 医生提取微信绑定
    public static final String DOCTOR_AUDIT_INFO_URL = "/hmdm/doctor/2.0/getAuditInfo.do";          // 医生审核信息地址
    public static final String DOCTOR_COMMIT_AUDIT_URL = "/hmdm/doctor/2.0/saveDoctorAudit.do";    // 医生审核
    public static final String INVITE_DOCTOR_SHARE_URL = "/hmdm/doctorShare/2.0/getInvitationDoctor.do";           // 设置邀请分享
    public static final String SHARE_APP_URL = "/hmdm/doctorShare/2.0/getDoctorShareApp.do";       // 设置APP分享
    public static final String GET_ALL_INVITE_DOCTOR_URL = "/hmdm/doctor/2.0/getInviteDoctor.do";       // 邀请医生列表
    public static final String GET_DOCTOR_INCOME_YEAR_URL = "/hmdm/income/2.0/getDoctorIncome.do";  // 获取医生年收入
    public static final String GET_DOCTOR_INCOME_URL = "/hmdm/income/2.0/getInComeTotal.do";  // 获取医生收入

    ///////////////////////////////////////////////////////////////////////////
    // 获取注册处方单或药品名称
    ///////////////////////////////////////////////////////////////////////////
    public static final String QUERY_MEDICINE_PRESCIPTION_URL = "/hmdm/prescription/2.0/prescriptionMedicine2.do";// 获取药品名称
    public static final String QUERY_MEDICINE_LIKENAME_URL = "/hmdm/prescription/2.0/likeMedicine.do";              // 获取类似药品名称
    public static final String QUERY_ALL_PRESCRIPTION_URL = "/hmdm/prescription/2.0/prescriptionList.do";           // 获取全部处方单
    public static final String SAVE_PRESCRIPTION_URL = "/hmdm/prescription/2.0/savePrescription.do";                // 存储处方单
    public static final String MODIFY_PRESCRIPTION_URL = "/hmdm/prescription/2.0/updatePrescription.do";                // 修改处方单
    public static final String DELETE_PRESCRIPTION_BYID_URL = "/hmdm/prescription/2.0/delPrescription.do";           // 删除处方单
    public static final String GET_ZHENG_CE_DESC_URL = "/hmdm/prescription/2.0/getPolicy.do";                // 政策说明

    ///////////////////////////////////////////////////////////////////////////
    // 获取订单及详情
    ///////////////////////////////////////////////////////////////////////////
    public static final String SEARCH_ALL_RECORD_ORDER_URL = "/hmdm/square/2.0/getLikeDoctorSquarePage.do";           // 搜索广场
    public static final String GET_ALL_RECORD_ORDER_URL = "/hmdm/square/2.0/getDoctorSquarePage.do";              // 获取广场列表
    /**
     * Unlike its neighbours on /hmdm/square, this list comes from the patient controller and its
     * action name ends in 2.
     */
    public static final String GET_PATIENT_SQUARE_LIST_URL = "/hmdm/patient/2.0/getSquareLastInfo2.do";              // 获取首页广场列表
    public static final String DOCTOR_SAVE_ORDER_URL = "/hmdm/square/2.0/newSaveSquare.do";                         // 广场处理订单
    public static final String DOCTOR_CONFIRM_ORDER_URL = "/hmdm/square/2.0/confirmCallOrder.do";                   // 确认订单
    public static final String DOCTOR_DELETE_ORDER_URL = "/hmdm/square/2.0/cancleOrder.do";                       // 取消订单
    /**
     * Same cancleOrder path as DOCTOR_DELETE_ORDER_URL on the line above; the two names reach one
     * endpoint.
     */
    public static final String DELETE_ORDER_URL = "/hmdm/square/2.0/cancleOrder.do";                       // 取消订单
    /**
     * Despite its name, this constant points at the updateSquare action, not cancleOrder. The
     * cancel path is the one on the two lines above.
     */
    public static final String DOCTOR_CANCEL_ORDER_URL = "/hmdm/square/2.0/updateSquare.do";                       // 更新订单
    public static final String DOCTOR_SET_DEFAULT_MONEY_URL = "/hmdm/square/2.0/updateDoctorFee.do";                  // 设置默认金额
    public static final String DOCTOR_GET_DEFAULT_MONEY_URL = "/hmdm/square/2.0/getDoctorFee.do";                   // 获取默认金额
    public static final String DOCTOR_GET_SQUAREINFO_URL = "/hmdm/square/2.0/getSquareInfo2.do";               // 获取广场信息
    public static final String DOCTOR_GET_PATIENT_CASE_URL = "/hmdm/square/2.0/getPatientCase2.do";             // 获取患者病例
    /**
     * Uses the patient controller's patientTel action, not square, although it is listed with the
     * order entries.
     */
    public static final String DOCTOR_GET_LIKEPATIENT_URL = "/hmdm/patient/2.0/patientTel.do";  // 查询模糊电话

    ///////////////////////////////////////////////////////////////////////////
    // 获取和处理患者信息
    ///////////////////////////////////////////////////////////////////////////
    public static final String GET_PATIENT_LIST_URL = "/hmdm/patient/2.0/patientList.do";                           // 获取患者列表
    public static final String DOCTOR_DETELE_PATIENT_URL = "/hmdm/patient/2.0/delDoctorPatient.do";                   // 患者删除

    ///////////////////////////////////////////////////////////////////////////
    // 获取药品单位
    ///////////////////////////////////////////////////////////////////////////
    public static final String GET_PRESCRIPTION_UNIT_URL = "/hmdm/square/2.0/getPrescriptionUnit.do";              // 获取药品单位一类型
    public static final String GET_CHOICE_MEDICINE_UNIT_URL = "/hmdm/square/2.0/getPrescriptionUnitByType.do";    // 获取处方中次数
    public static final String QUERY_MEDICINE_UNIT_URL = "/hmdm/square/2.0/medicineUnit.do";                    // 获取药品单位
    public static final String QUERY_MEDICINE_FACTORY_URL = "/hmdm/square/2.0/getFactoryInfoList.do";            // 获取药厂列表
    public static final String GETINCOMPATIBILITY_URL = "/hmdm/square/2.0/getIncompatibility.do";             // 不协同说明
    public static final String DOCTOR_GET_LOGISTICE_URL = "/hmdm/square/2.0/getCourierInfoList.do";            // 获取物流列表


    ///////////////////////////////////////////////////////////////////////////
    // 患者指导
    ///////////////////////////////////////////////////////////////////////////
    public static final String GET_INQUIRY_ORDER_URL = "/hmdm/inquiry/2.0/getInquirysByDocId.do";   //查询患者线上问诊单
    public static final String DOCTOR_GET_PATIENT_REVISIT_URL = "/hmdm/inquiry/2.0/getVisitInfo.do"; //查询患者线下复诊
    public static final String GET_VISITS_ORDER_URL = "/hmdm/inquiry/2.0/getVisitsByDocId.do";    //查询患者线下发问诊单
    public static final String AGAIN_SEND_INQUIRY_ORDER_URL = "/hmdm/inquiry/2.0/againSendInquiry.do"; //重发线上问诊单
    public static final String AGAIN_SEND_VISITS_ORDER_URL = "/hmdm/inquiry/2.0/againSendVisits.do";  //重发线下问诊单
    public static final String CANCEL_SEND_VISITS_ORDER_URL = "/hmdm/inquiry/2.0/updateCandelSendVisit.do";   //取消发单
    /**
     * Listed with the inquiry entries, but this path goes to the doctorClinic controller, the same
     * one the workstation settings at the end use.
     */
    public static final String AUTO_SEN_SUIFANG_URL = "/hmdm/doctorClinic/2.0/updateIsfollowUpByDocId.do";  // 随访计划
    public static final String SEND_CLINIC_SHEETMSG_URL = "/hmdm/inquiry/2.0/sendClinicSheetMsg.do";    // 线下求助
    public static final String SEND_FOLLOWUP_LISTMSG_URL = "/hmdm/inquiry/2.0/sendFollowUpListMsg.do";    // 发送随访单


    public static final String DOCTOR_GET_PATIENT_INQUIRY_STATUS_URL = "/hmdm/inquiry/2.0/getHistoryOrdersByVisitId.do"; //线下问诊返回的线上信息

    public static final String DOCTOR_GET_PATIENT_INQUIRY_URL = "/hmdm/inquiry/2.0/getInquiryReport.do"; //查询患者线上问诊报告
    public static final String DOCTOR_LONG_CONNNECT_URL = "/hmAppmsg/initAction/2.0/initHost.do";                // 服务器地址

    public static final String DOCTOR_GET_PAY_QRCODE_URL = "/hmdm/square/2.0/pcPayCode.do";               // 获取支付公众号二维码
    ///////////////////////////////////////////////////////////////////////////
    // 工作站服务
    ///////////////////////////////////////////////////////////////////////////
    public static final String CLINIC_SET_URL = "/hmdm/doctorClinic/2.0/getDoctorClinicByDocId.do";               // 工作站设置
    public static final String CLINIC_DONOT_CALL_URL = "/hmdm/doctorClinic/2.0/updateDisturbInfoByDocId.do";       // 免打扰
    /**
     * The free-shipping amount goes to the updateDrugPrice action, while the shipping fee on the
     * next line goes to updateDeliCost, so they are separate settings.
     */
    public static final String SET_KUAIDI_FREE_MONEY_URL = "/hmdm/doctorClinic/2.0/updateDrugPriceByDocId.do";      // 设置快递免费金额
    public static final String SET_KUAIDI_MONEY_URL = "/hmdm/doctorClinic/2.0/updateDeliCostByDocId.do";        // 设置快递费用
    public static final String SET_CLINIC_NAME_URL = "/hmdm/doctorClinic/2.0/updateClinicNameByDocId.do";   // 设置工作站名
    public static final String INQUIRY_ONLINE_MONEY_URL = "/hmdm/doctorClinic/2.0/updateInquiryFeeByDocId.do";   // 设置线上问诊费
    public static final String SET_WELCOME_URL = "/hmdm/doctorClinic/2.0/updateWelSpeechByDocId.do";   // 设置工作站欢迎语

}
