/*
 * Compares payment amounts and channels against advert settings stored as application meta-data.
 */
package cn.dalvotor.commonsdk.module.advert.config;

import android.content.Context;

import cn.dalvotor.commonsdk.util.PhoneInfoUtil;

/**
 * 广告生效配置
 */
public class AdvertConfig {

    /**
     * 是否生效，生效返回true，不生效返回false
     *
     * @param context
     * @param money
     * @return
     */
    public static boolean getMoneyMin(Context context, int money) {
        int advertMinMoney = PhoneInfoUtil.getMetaInt(context, "DALVOTOR_ADVERT_MONEY_MIN");
        // Returns true when money is at or below the threshold. For example, with
        // DALVOTOR_ADVERT_MONEY_MIN set to 6, money 6 gives true and money 7 gives false.
        if (money <= advertMinMoney) {
            return true;
        }
        return false;
    }

    /**
     * 当前渠道是否生效
     *
     * @param context
     * @return
     */
    public static boolean getAdvertChannel(Context context, String channel) {
        // This is a substring test on the raw meta-data text, so channel "12" matches a list that
        // contains "123".
        if (PhoneInfoUtil.getMetaData(context, "DALVOTOR_ADVERT_CHANNEL").contains(channel)) {
            return true;
        }
        return false;
    }
}
