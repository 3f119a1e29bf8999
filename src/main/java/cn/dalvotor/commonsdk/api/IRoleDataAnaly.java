/*
 * Channel hook for two role events, creation and level change, each given the activity and the
 * role data object.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;

import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;

/**
 * 角色创建、升级数据上报给渠道
 */
public interface IRoleDataAnaly {

    void roleCreate(Activity activity, CommonSdkExtendData data);

    void roleLevelUpdate(Activity activity, CommonSdkExtendData data);
}
