/*
 * Declares a registry that adds and removes AdvertSdkObserver instances and forwards each SDK
 * event with its context and payload to them.
 */
package cn.dalvotor.commonsdk.module.advert;

import android.content.Context;

import cn.dalvotor.commonsdk.module.advert.impl.AdvertStatusEnum;

/**
 * 广告事件分发：注册广告渠道，并把 SDK 事件通知给所有已注册的渠道
 */
public interface AdvertSdkObserverable {

    void registerAdvert(AdvertSdkObserver observer);

    void removeAdvert(AdvertSdkObserver observer);

    void notifyAdvertReport(Context context, AdvertStatusEnum statusEnum, Object obj);
}
