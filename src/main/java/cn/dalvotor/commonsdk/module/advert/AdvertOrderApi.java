/*
 * Static entry point that starts the advert order check by handing off to the AdvertOrderManager
 * singleton for the given context.
 */
package cn.dalvotor.commonsdk.module.advert;

import android.content.Context;

import cn.dalvotor.commonsdk.module.advert.impl.AdvertOrderManager;

/**
 * 广告订单查询接口
 */
public class AdvertOrderApi {
    /**
     * 查询订单情况
     *
     * @param context
     */
    public static void queryOrder(Context context) {
        AdvertOrderManager.getInstance(context).querySdkOrder();
    }
}
