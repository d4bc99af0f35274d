/*
 * Presenter for the main screen: each public method creates an XTaskHelper whose doThread fetches
 * a Model from one of the DAOs built in the constructor, and whose onSuccess checks HTTP success,
 * then business success, then the bean or list, before updating the IMainView or starting an
 * activity. initUpdate, checkNormalStatus, checkCanCallStatus, getCalllInfo and getFactoryInfo
 * report failures through showError, using getHttpMsg or getMsg. getDisCount and getNewPatients
 * stay silent on failure. Some results live in presenter fields that doThread and onSuccess share,
 * while getCalllInfo and getFactoryInfo keep their results inside the helper. checkCanCallStatus
 * calls checkNormalStatus when a call is currently allowed.
 */
package com.norrofen.dachuan.view.presenter;

import android.app.Activity;
import android.content.Intent;

import com.norrofen.dachuan.configure.MBasePresenter;
import com.norrofen.dachuan.dao.CallDao;
import com.norrofen.dachuan.dao.DiscoverDao;
import com.norrofen.dachuan.dao.InquiryDao;
import com.norrofen.dachuan.dao.MedicineDao;
import com.norrofen.dachuan.dao.PatientDao;
import com.norrofen.dachuan.dao.UserDao;
import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.MedicineFactoryEntity;
import com.norrofen.dachuan.entity.car.CallInfoEntity;
import com.norrofen.dachuan.entity.car.CallTimeStatusEntity;
import com.norrofen.dachuan.entity.car.DoctorCallStatusEntity;
import com.norrofen.dachuan.entity.discover.DisCountEntity;
import com.norrofen.dachuan.entity.patient.PatientListEntity;
import com.norrofen.dachuan.view.activity.car.call.CallChatActivity;
import com.norrofen.dachuan.view.activity.car.call.CallPatientInfoActivity;
import com.norrofen.dachuan.view.activity.car.call.CallWaitingActivity;
import com.norrofen.dachuan.view.activity.car.receive.ReceiveChatActivity;
import com.norrofen.dachuan.view.api.IMainView;
import com.norrofen.library.base.mvp.model.Model;
import com.norrofen.library.task.XTaskHelper;
import com.norrofen.library.util.XString;
import com.norrofen.library.widget.XConfirm;

public class MainPresenter extends MBasePresenter<IMainView> {

    /**
     * Result slots shared by each request's doThread, which assigns them, and its onSuccess, which
     * reads them. onSuccess dereferences them without a null check, so the matching doThread must
     * have stored a result first.
     */
    private Model<DisCountEntity> model;
    private DiscoverDao discoverDao;
    private PatientDao patientDao;
    private Model<PatientListEntity> newListModel;
    private Model<InitConnectEntity> connectModel;
    private UserDao userDao;
    private Model<DoctorCallStatusEntity> normalStatusModel;
    private InquiryDao inquiryDao;
    private CallDao callDao;
    private Model<CallTimeStatusEntity> canCallModel;
    private MedicineDao medicineDao;

    /**
     * Every DAO gets the activity and this presenter, and all of them are built up front so each
     * request method can use its DAO directly.
     */
    public MainPresenter(Activity activity) {
        super(activity);
        discoverDao = new DiscoverDao(activity, this);
        patientDao = new PatientDao(activity, this);
        userDao = new UserDao(activity, this);
        inquiryDao = new InquiryDao(activity, this);
        callDao = new CallDao(activity, this);
        medicineDao = new MedicineDao(activity, this);
    }

    /**
     * Turns the discover dot on when getActivityNum, getChineseNum or getFamousNum is above zero,
     * and off when all three are zero or less. For example, counts 0, 2, 0 turn it on.
     */
    public void getDisCount() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                // The nested checks never call the view on a transport failure, a business failure
                // or a null bean, so the dot keeps its previous state.
                if (model.getHttpSuccess()) {
                    if (model.getSuccess()) {
                        if (model.getBean() != null) {
                            if (model.getBean().getActivityNum() > 0 || model.getBean().getChineseNum() > 0 ||
                                    model.getBean().getFamousNum() > 0) {
                                mView.initDiscoverRedot(true);
                            } else {
                                mView.initDiscoverRedot(false);
                            }
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                model = discoverDao.getDiscoverCount();
            }
        };
    }

    /**
     * Turns the new-patient dot on only when the returned list has at least one entry. A null or
     * empty list turns it off, and a failed request leaves it unchanged.
     */
    public void getNewPatients() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (newListModel.getHttpSuccess()) {
                    if (newListModel.getSuccess()) {
                        if (newListModel.getListDatas() != null && newListModel.getListDatas().size() > 0) {
                            mView.initNewPatientRedot(true);
                        } else {
                            mView.initNewPatientRedot(false);
                        }
                    }
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                newListModel = patientDao.getNewPatients();
            }
        };
    }

    /**
     * Passes the connection bean to mView.initUpdate. A successful response with a null bean does
     * nothing, while failures are shown with getMsg for business errors or getHttpMsg for
     * transport errors.
     */
    public void initUpdate() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (connectModel.getHttpSuccess()) {
                    if (connectModel.getSuccess()) {
                        if (connectModel.getBean() != null) {
                            mView.initUpdate(connectModel.getBean());
                        }
                    } else {
                        mView.showError(connectModel.getMsg());
                    }
                } else {
                    mView.showError(connectModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                connectModel = userDao.initConnection();
            }
        };
    }

    /**
     * Shows loading before the request. onSuccess closes it before any check, so it closes
     * whatever the response.
     */
    public void checkNormalStatus() {
        mView.showLoading();
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                mView.closeLoading();
                if (normalStatusModel.getHttpSuccess()) {
                    if (normalStatusModel.getSuccess()) {
                        // A null bean leads to the patient-info call screen. With a bean, only
                        // status 0 (waiting screen) and status 1 (chat screen) start an activity,
                        // and any other status starts nothing.
                        if (normalStatusModel.getBean() != null) {
                            if (normalStatusModel.getBean().getStatus() == 0) {
                                // 跳到侯诊界面
                                Intent intent = new Intent(mActivity, CallWaitingActivity.class);
                                intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                // old_callId is the empty string when isRevisit is 0, and
                                // otherwise repeats the current call id. For example, isRevisit 1
                                // with call id "c" gives old_callId "c".
                                intent.putExtra("old_callId", normalStatusModel.getBean().getIsRevisit() == 0 ?
                                        "" : normalStatusModel.getBean().getCallId());
                                intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                intent.putExtra("isSelect", normalStatusModel.getBean().getCallDocSelect());
                                mActivity.startActivity(intent);
                            } else if (normalStatusModel.getBean().getStatus() == 1) {
                                // 跳到聊天界面
                                Intent intent = new Intent(mActivity, CallChatActivity.class);
                                intent.putExtra("call_id", normalStatusModel.getBean().getCallId());
                                // The chat screen gets the receiving doctor's id under the key
                                // lineDoctorId, which is the same key getCalllInfo uses.
                                intent.putExtra("lineDoctorId", normalStatusModel.getBean().getReceiveDoctorId());
                                intent.putExtra("isRevisit", normalStatusModel.getBean().getIsRevisit());
                                mActivity.startActivity(intent);
                            }
                        } else {
                            // 跳到呼叫界面
                            mActivity.startActivity(new Intent(mActivity, CallPatientInfoActivity.class));
                        }
                    } else {
                        mView.showError(normalStatusModel.getMsg());
                    }
                } else {
                    mView.showError(normalStatusModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                normalStatusModel = inquiryDao.getCallBeforStatus();
            }
        };
    }

    /**
     * Decides whether a call may start. Only when the bean reports isCallTime does it go on to
     * checkNormalStatus, which makes its own request and shows its own loading indicator. Outside
     * the allowed hours it shows a dialog, and a null bean does nothing.
     */
    public void checkCanCallStatus() {
        new XTaskHelper() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                if (canCallModel.getHttpSuccess()) {
                    if (canCallModel.getSuccess()) {
                        if (canCallModel.getBean() != null) {
                            if (canCallModel.getBean().isCallTime()) {
                                checkNormalStatus();
                            } else {
                                // The message tells the user that consultation calls are only
                                // accepted from getStartTime in the morning to getEndTime in the
                                // evening. It has a single "知道了" (got it) button and empty
                                // second-button text, and onClickOK only runs the default
                                // behaviour.
                                XConfirm xConfirm = new XConfirm(mActivity, "提示",
                                        "目前为非名医直通车会诊时间，请在会诊期早上" + canCallModel.getBean().getStartTime() + "至晚上"
                                                + canCallModel.getBean().getEndTime() + "内发起会诊呼叫。",
                                        "知道了", "") {
                                    @Override
                                    public void onClickOK() {
                                        super.onClickOK();
                                    }
                                };
                                xConfirm.showDialog();
                            }
                        }
                    } else {
                        mView.showError(canCallModel.getMsg());
                    }
                } else {
                    mView.showError(canCallModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                canCallModel = inquiryDao.getCanCallStatus();
            }
        };
    }

    /**
     * type selects the screen: 1 opens CallChatActivity, 2 opens ReceiveChatActivity, and any
     * other value opens nothing, even on success. callId and lineDoctorId pass through unchanged,
     * while isRevisit and the stage code come from the fetched CallInfoEntity.
     */
    public void getCalllInfo(final int type, final String callId, final String lineDoctorId) {
        new XTaskHelper() {
            // Kept inside the helper rather than on the presenter, so each getCalllInfo call has
            // its own result.
            private Model<CallInfoEntity> callInfoModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                if (callInfoModel.getHttpSuccess()) {
                    if (callInfoModel.getSuccess()) {
                        if (callInfoModel.getBean() != null) {
                            switch (type) {
                                case 1:
                                    Intent success = new Intent(mActivity, CallChatActivity.class);
                                    success.putExtra("call_id", callId);
                                    success.putExtra("lineDoctorId", lineDoctorId);
                                    success.putExtra("isRevisit", callInfoModel.getBean().getIsRevisit());
                                    // The stage code is 0 to 3 as computed by parseStatus, and the
                                    // receive branch sends the same value.
                                    success.putExtra("status", parseStatus(callInfoModel.getBean()));
                                    mActivity.startActivity(success);
                                    break;
                                case 2:
                                    Intent intent = new Intent(mActivity, ReceiveChatActivity.class);
                                    intent.putExtra("call_id", callId);
                                    intent.putExtra("lineDoctorId", lineDoctorId);
                                    intent.putExtra("isRevisit", callInfoModel.getBean().getIsRevisit());
                                    intent.putExtra("status", parseStatus(callInfoModel.getBean()));
                                    mActivity.startActivity(intent);
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else {
                        mView.showError(callInfoModel.getMsg());
                    }
                } else {
                    mView.showError(callInfoModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                callInfoModel = callDao.getCallInfo(callId);
            }
        };
    }

    /**
     * Maps call info to a stage code. Status 1 gives 0. Otherwise an empty isSquare gives 1, a
     * non-empty isSquare with an empty prescription id gives 2, and both non-empty give 3. For
     * example, status 2, isSquare "x" and an empty prescription id give 2. The initial 0 is
     * overwritten on every branch.
     */
    private int parseStatus(CallInfoEntity entity) {
        int status = 0;
        if (entity.getStatus() == 1) {
            status = 0;
        } else {
            if (XString.isEmpty(entity.getIsSquare())) {
                status = 1;
            } else if (XString.isEmpty(entity.getPrescriptionid())) {
                status = 2;
            } else {
                status = 3;
            }
        }
        return status;
    }

    /**
     * type is passed to the DAO query. flag is never sent with the request and is only handed back
     * unchanged, together with the list, to mView.medicineFactoryList.
     */
    public void getFactoryInfo(int type, int flag) {
        mView.showLoading();
        new XTaskHelper() {
            private Model<MedicineFactoryEntity> medicinesModel;

            @Override
            public void onSuccess() {
                super.onSuccess();
                // Loading closes before any check, matching the showLoading call above.
                mView.closeLoading();
                if (medicinesModel.getHttpSuccess()) {
                    if (medicinesModel.getSuccess()) {
                        // A successful response with a null or empty list ends quietly: loading
                        // closes, but the view receives neither a list nor an error.
                        if (medicinesModel.getListDatas() != null && medicinesModel.getListDatas().size() > 0) {
                            mView.medicineFactoryList(medicinesModel.getListDatas(), flag);
                        }
                    } else {
                        mView.showError(medicinesModel.getMsg());
                    }
                } else {
                    mView.showError(medicinesModel.getHttpMsg());
                }
            }

            @Override
            public void doThread() {
                super.doThread();
                // Assigns the helper's own result, which onSuccess reads without a null check.
                medicinesModel = medicineDao.getFactoryList(type);
            }
        };
    }
}
