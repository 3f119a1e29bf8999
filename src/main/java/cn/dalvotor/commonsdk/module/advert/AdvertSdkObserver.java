package cn.dalvotor.commonsdk.module.advert;

import android.content.Context;

import cn.dalvotor.commonsdk.module.advert.impl.AdvertStatusEnum;

/**
 * 广告 SDK 事件接收者，每个广告渠道实现一个
 */
public interface AdvertSdkObserver {

    /**
     * @param obj 事件数据：登录为 JSONObject，用户id为 String，下单为 CommonSdkChargeInfo，角色为 CommonSdkExtendData
     */
    void reportAdvertEvent(Context context, AdvertStatusEnum statusEnum, Object obj);
}
