package cn.dalvotor.commonsdk.api;

import android.app.Activity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 渠道向融合服务端共享数据时实现此接口
 */
public interface IDataShare {

    /**
     * 服务端初始化时附带的渠道参数
     */
    HashMap<String, String> getDataMap(Activity activity, HashMap<String, String> params);

    /**
     * 登录校验成功后通知渠道
     */
    JSONObject getDataJson(Activity activity, JSONObject data);
}
