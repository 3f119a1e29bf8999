/*
 * Channel hook for role message, task and honor reports, plus immersive mode and sharing; the
 * three reports take the same parameters as ISdkManager's sendExtendDataRoleMsg, Task and Honor.
 */
package cn.dalvotor.commonsdk.api;

import android.app.Activity;

import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;

/**
 * 应用宝类渠道：角色信息、任务、荣誉上报，论坛与分享
 */
public interface YYBRoleDataAnaly {

    void roleMsg(Activity activity, CommonSdkExtendData data);

    void roleTask(Activity activity, CommonSdkExtendData data);

    void roleHonor(Activity activity, CommonSdkExtendData data);

    void openImmersive();

    void share(String url, String name);
}
