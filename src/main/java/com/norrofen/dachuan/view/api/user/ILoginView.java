/*
 * View callbacks of the login screen's MVP contract. They report connection init, the login token,
 * a fetched code, a deletion at a position, doctor init, the WeChat bind state with its openid,
 * and an account list.
 */
package com.norrofen.dachuan.view.api.user;

import com.norrofen.dachuan.entity.InitConnectEntity;
import com.norrofen.dachuan.entity.doctor.InitEntity;
import com.norrofen.library.base.mvp.view.IBaseView;

import java.util.List;

public interface ILoginView extends IBaseView {
    void initConnectionSuccess(InitConnectEntity entity);
    void onLoginSuccess(String token);
    void getCodeSuccess(String code);
    void deleteSuccess(int position);
    void initDoctorSuccess(InitEntity initEntity);
    void onWeChatLoginResult(boolean isBind, String openid);
    void onAccounts(List<String> accounts);
}
