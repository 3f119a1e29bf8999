/*
 * Lists what every channel adapter implements for the fused layer: two-step initialization, login
 * and relogin, charge, exit and person views, account and version queries, and role reporting. The
 * ImplCallback given to init is how the adapter reports login and payment events back. getOderId
 * lets a channel place the order itself, or defer to the fused server by returning null.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;
import android.content.res.Configuration;

import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.CommonSdkInitInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkLoginInfo;
import cn.dalvotor.commonsdk.entry.ResultInfo;

/**
 * 渠道对接实现类的统一接口，融合层通过它调用各渠道
 */
public interface CommonInterface {

    /**
     * 不需要权限的初始化，融合执行前调用
     */
    void initNoPermission(Activity activity, CommonSdkInitInfo info, CommonSdkCallBack callBack);

    /**
     * 服务端初始化成功后调用，渠道保存回调
     */
    void init(Activity activity, CommonSdkInitInfo info, CommonSdkCallBack callBack, ImplCallback implCallback);

    void login(Activity activity, CommonSdkLoginInfo info);

    void reLogin(Activity activity, CommonSdkLoginInfo info);

    void charge(Activity activity, CommonSdkChargeInfo chargeInfo);

    boolean getAdult(Activity activity);

    /**
     * 渠道自己下单时返回下单结果，返回 null 时由融合服务端下单
     */
    ResultInfo getOderId(CommonSdkChargeInfo chargeInfo, Activity activity);

    String getUserId();

    boolean hasExitView();

    String getChannelID();

    String getVersionName();

    /**
     * @return true 渠道有自己的退出界面
     */
    boolean showExitView(Activity activity);

    void DoRelease(Activity activity);

    /**
     * Takes the same show or hide flag as ISdkManager.controlFlowView.
     */
    void controlFlow(Activity activity, boolean isShow);

    boolean showPersonView(Activity activity);

    /**
     * @return true 下单时需要服务端返回签名
     */
    boolean isNeedChargeSign();

    void submitExtendData(Activity activity, CommonSdkExtendData data);

    void setDebug(boolean onOff);

    void onConfigurationChanged(Configuration newConfig);
}
