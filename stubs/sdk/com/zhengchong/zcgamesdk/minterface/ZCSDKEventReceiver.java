// Stand-in for the ZC channel SDK's event receiver (com.zhengchong.zcgamesdk.minterface.ZCSDKEventReceiver).
package com.zhengchong.zcgamesdk.minterface;

import com.zhengchong.zcgamesdk.model.SubAccount;

public interface ZCSDKEventReceiver {
    void onZCInitSuccess();

    void onZCInitFailed(String reason);

    void onZCLoginSuccess(SubAccount subAccount);

    void onZCLoginFailed(String reason);

    void onZCLoginCancel(String reason);

    void onZCPaySuccess();

    void onZCPayCancel();

    void onZCPayFailed(String reason);

    void onZCLogoutSuccess();

    void onZCSDKExit();
}
