/*
 * Provides the shared HTTP transport and parameter building for an abstract SDK client whose
 * endpoint calls are left to subclasses. A typical call fills a map with getOtherParams,
 * getOrderParams or getRoleParams. httpPost then encrypts that map as one JSON string, sends it as
 * form fields p and ts through doRequestPost, and parses code, msg and data from the reply into a
 * ResultInfo. Each request builds a fresh HttpClient via getHttpClient, which returns null when no
 * network is active, and that null carries through to a null response string. The only state
 * shared by the helpers is the Context passed to the constructor.
 */
package cn.dalvotor.commonsdk.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import cn.dalvotor.commonsdk.CommonSdkImpl;
import cn.dalvotor.commonsdk.entry.CommonBackLoginInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkChargeInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkClientConfigInfo;
import cn.dalvotor.commonsdk.entry.CommonSdkExtendData;
import cn.dalvotor.commonsdk.entry.ResultInfo;
import cn.dalvotor.commonsdk.util.PhoneInfoUtil;
import cn.dalvotor.commonsdk.util.Utils;
import com.dalvotor.utils.util.EncoderUtil;
import com.dalvotor.utils.Encryption;
import cn.dalvotor.commonsdk.util.log.FLogger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseClient {
	
	/**
	 * Context used by every helper that reads device, network or config data; it is set once by
	 * the constructor and never replaced.
	 */
	Context mContext;
	
	public BaseClient(Context context){
		mContext=context;
	}
	
	public abstract ResultInfo sdkInit(HashMap<String, String> params);
	
	public abstract ResultInfo sdkActive(HashMap<String, String> params);
	
	public abstract ResultInfo userLoginVerify(HashMap<String, String> params);
	
	public abstract ResultInfo orderCreate(CommonSdkChargeInfo charge, JSONObject ext);
	
	public abstract String H5orderCreateUrl(CommonSdkChargeInfo charge, JSONObject ext);
	
	public abstract ResultInfo getPayMethod(HashMap<String, String> params);
	
	public abstract void userLoginDotLog();

	public abstract void sendErrorLog(String logContent);
	
	public abstract void refreshToken(HashMap<String, String> params);
	
	public abstract int roleCreate(CommonSdkExtendData data, HashMap<String, String> params);
	
	public abstract void roleLevelUpdate(CommonSdkExtendData data, HashMap<String, String> params);
	
	public abstract void roleHonor(CommonSdkExtendData data, String action,String honorLevel);
	
	public abstract void roleTask(CommonSdkExtendData data, String taskId,String anser);
	
	public abstract void roleMSG(CommonSdkExtendData data, String resId,String action);
	
	public abstract void roleLogin(CommonSdkExtendData data, HashMap<String, String> params);
	
	public abstract ResultInfo realNameApply(HashMap<String, String> params);
	
	public abstract String downTime();
	public abstract ResultInfo orderNotice(String orderId,HashMap<String, String> params);
	
	/**
	 * 通用发起Get请求SDK建立基础
	 * @param APIUrl 请求的API地址
	 * @param parmas 未使用
	 * @return
	 */
	protected String httpGet(String APIUrl,String parmas) {
		return readJsonData(doRequestGet(APIUrl, null));
	}
	
	/**
	 * 通用发起Post请求SDK建立基础
	 * @param APIUrl 请求的API地址
	 * @param headRequest Http HeadRequest头部参数 如 key=getTgcZone
	 * @param parmas 参数例 Map两个  参数 p 和ts
	 * @return
	 */
	protected ResultInfo httpPost(String APIUrl,HashMap<String,String> headRequest,HashMap<String, String> parmas) {
		// The caller's entries go only into this JSON object. Since org.json put removes a key
		// when the value is null, any entry whose value is null is left out of the request.
		JSONObject paramsJson = new JSONObject();
		// Builds the p and ts query tail for the debug log only; it is not sent.
		StringBuffer strBuffer = new StringBuffer("");
		if (parmas != null) {
			Iterator iter = parmas.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();
				String val = (String) entry.getValue();
				try {
					paramsJson.put(key, val);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		String now = "" + System.currentTimeMillis();
		// ts comes from the current time joined with Utils.ranNumber, passed through encodeByMD5,
		// so it differs from call to call.
		String ts = EncoderUtil.encodeByMD5(now+Utils.ranNumber());
		String md5Ts = EncoderUtil.encodeByMD5(ts);
		// The encryption key depends only on ts: it hashes ts again, doubles the result and passes
		// it to Utils.getEvenStr. Because ts travels with p, whoever receives both can rebuild the
		// key from ts alone by repeating these steps.
		String encryptKey = Utils.getEvenStr(md5Ts+md5Ts);
		String p = Encryption.encrypt(paramsJson.toString(), encryptKey);
		FLogger.d("url="+APIUrl);
		FLogger.d("json="+paramsJson.toString());
		// Rebinds the local variable to a new map, so the caller's map is not modified and only p
		// and ts are posted as form fields.
		parmas = new HashMap<>();
		parmas.put("p", p);
		parmas.put("ts", ts);
		strBuffer.append("&p="+p);
		strBuffer.append("&ts="+ts);
		FLogger.d("url="+APIUrl+strBuffer.toString());
		String dataStr = readJsonData(doRequestPost(APIUrl, headRequest, parmas));
		ResultInfo resultInfo = null;
		try {
			resultInfo = new ResultInfo();
			// dataStr must be a JSON object with a string msg and an int code. A missing key
			// throws and leaves the later fields at their defaults. data is optional and goes
			// through Utils.decodeResult before being stored.
			JSONObject dataObject = new JSONObject(dataStr);
			resultInfo.msg = dataObject.getString("msg");
			resultInfo.code = dataObject.getInt("code");
			if(dataObject.has("data")){
				resultInfo.data = Utils.decodeResult(dataObject.getString("data"));
			}
		} catch (Exception e) { // 无网络或非 200 时 dataStr 为 null，保留 ResultInfo 的失败默认值
			e.printStackTrace();
		}
		FLogger.d("result="+dataStr);
		FLogger.d("resultInfo="+resultInfo.toString());
		return resultInfo;
	}
	
	/**
	 * 获取Http头部添加的参数，如需修改头部内的参数，请重写该方法
	 * @param hrs
	 * @return
	 */
	protected HashMap<String, String> getHeadr(HashMap<String, String> hrs){
		// Accepts null and then returns a new map. Otherwise it overwrites these keys in the given
		// map and returns that same map.
		if (null == hrs) {
			hrs = new HashMap<String, String>();
		}
		hrs.put("version",   "2.2.3");
		hrs.put("gameversion",          PhoneInfoUtil.getGameVersion(mContext));
		hrs.put("platformversion",     CommonSdkImpl.VersionName);
		hrs.put("imei",                 PhoneInfoUtil.getImeiFitstCode(mContext));
		hrs.put("screen",               PhoneInfoUtil.getResolution(mContext));
		hrs.put("os",                   "1");
		hrs.put("osversion",            Build.VERSION.RELEASE);
		// The model goes through encode, so an empty model is sent as none, and a name such as
		// "Pixel 7" is sent as "Pixel+7".
		hrs.put("model",                encode(PhoneInfoUtil.getPhoneType()));
		hrs.put("network",              PhoneInfoUtil.getNet(mContext));
		hrs.put("operators",            PhoneInfoUtil.getOper(mContext));
		hrs.put("location",             PhoneInfoUtil.getLocation(mContext));
		hrs.put("mac",                  PhoneInfoUtil.getMacAddress(mContext));
		return hrs;
	}
	
	/**
	 * Double类型格式控制
	 * @param number
	 * @return
	 */
	public String decimalFormat(long number){
		// Treats the input as millionths. For example, 1234567 becomes 1.234567 and is formatted
		// as "1.23", and 2500000 becomes "2.50". The value is first cast to float, so very large
		// inputs lose precision.
		DecimalFormat df=new DecimalFormat("0.00");
		return df.format((float)number/1000000);
	}
	
	/**
	 * 请求网络 POST 方式，以表单提交参数
	 * @param path
	 * @return
	 */
	private InputStream doRequestPost(String path,HashMap<String, String> hrs,HashMap<String, String> kvs) {
		// With no active network the client is null and this method returns null, the same as for
		// a non-200 status or an I/O error.
		HttpClient hc =getHttpClient(mContext);
		if (hc == null) {
			return null;
		}
		InputStream in = null;
		HttpPost hg = new HttpPost(path);
		if (hrs != null) {
			Set<String> keys = hrs.keySet();
			for (String key : keys) {
				hg.addHeader(key, hrs.get(key));
			}
		}
		// Parameters are sent as a UTF-8 form body. If building the entity fails, the request
		// still goes out with no body.
		if (kvs != null) {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Set<String> keys = kvs.keySet();
			for (String key : keys) {
				params.add(new BasicNameValuePair(key, kvs.get(key)));
			}
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				hg.setEntity(entity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			HttpResponse hr = hc.execute(hg);
			int status = hr.getStatusLine().getStatusCode();
			FLogger.d("status == " + status);
			// The response stream is returned unread, so the caller owns it and must close it,
			// which readJsonData does. Any other status, including a redirect code, gives null.
			if (status == 200) {
				in = hr.getEntity().getContent();
				return in;
			}
		} catch (ClientProtocolException e) {
			FLogger.d(e.getMessage());
		} catch (IOException e) {
			FLogger.d(e.getMessage());
		}
		return null;

	}
	
	/**
	 * 请求网络 POST方式
	 * @param path
	 * @return
	 */
	protected InputStream doRequestPost(String path,String data) {
		HttpClient hc = getHttpClient(mContext);

		if (hc == null) {
			return null;
		}
		InputStream in = null;
		HttpPost hg = new HttpPost(path);
		// setHeader replaces any earlier content-type. The body is the raw bytes of data in the
		// platform default charset, not a form encoding.
		hg.setHeader("content-type", "text/html");
		if(data!=null){
			try {
				// A null data sends a POST with no body.
				hg.setEntity(new ByteArrayEntity(data.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			HttpResponse hr = hc.execute(hg);
			int status = hr.getStatusLine().getStatusCode();
			FLogger.d("status == "+status);
			if (status == 200) {
				in = hr.getEntity().getContent();
				return in;
			}
		} catch (ClientProtocolException e) {
			FLogger.d(e.getMessage());
		} catch (IOException e) {
			FLogger.d(e.getMessage());
		}
		return null;

	}
	
	/**
	 * 请求网络 GET 方式
	 * @param path
	 * @return
	 */
	protected InputStream doRequestGet(String path,String data) {
		HttpClient hc = getHttpClient(mContext);
		if (hc == null) {
			return null;
		}
		InputStream in = null;
		HttpGet hg = new HttpGet(path);
		hg.setHeader("content-type", "text/html");
		try {
			HttpResponse hr = hc.execute(hg);
			int status = hr.getStatusLine().getStatusCode();
			FLogger.d("status == "+status);
			// Only 200 yields a stream; the caller is expected to pass it to readJsonData so it
			// gets closed.
			if (status == 200) {
				in = hr.getEntity().getContent();
				return in;
			}
		} catch (ClientProtocolException e) {
			FLogger.d(e.getMessage());
		} catch (IOException e) {
			FLogger.d(e.getMessage());
		}
		return null;

	}

	/**
	 * 网络链接初始化
	 * 
	 * @param context
	 * @return
	 */
	public HttpClient getHttpClient(Context context) {
		// No active network means null here, and every request helper turns that into a null
		// result without trying to connect.
		final String netType = getNetworkTypeName(context);
		if (netType == null) {
			return null;
		}
		HttpClient hc = null;
		// isCmwapType reads the active network's extra info. It runs only after getNetworkTypeName
		// has just found an active network.
		if (isCmwapType(context)) {
			HttpParams httpParams = new BasicHttpParams();
			// For the three WAP APN names, requests go through a fixed HTTP proxy on port 80, with
			// 30-second connect and read timeouts, a 100 KB socket buffer and redirects followed.
			HttpConnectionParams.setConnectionTimeout(httpParams, 1000 * 30); // 请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 1000 * 30); // 读取超时
			HttpConnectionParams.setSocketBufferSize(httpParams, 1024 * 100);
			HttpClientParams.setRedirecting(httpParams, true);
			HttpHost proxy = new HttpHost("10.0.0.172", 80);
			httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
			hc = new DefaultHttpClient(httpParams);
		} else {
			// All other networks connect directly with the same 30-second connect and read
			// timeouts and the library's other defaults.
			hc = new DefaultHttpClient();
			HttpParams httpParams = hc.getParams();
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					1000 * 30);
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT,
					1000 * 30);
		}
		return hc;
	}

	/**
	 * 检测网络是否可用
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// Counts a network that is still connecting as connected. getHttpClient does not call this
		// method; it checks for an active network through getNetworkTypeName instead.
		if (info != null && info.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	private boolean isCmwapType(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		String exNet = info.getExtraInfo();
		if (exNet == null)
			return false;
		// The match ignores case, so "CMWAP" and "cmwap" both select the proxy route. A null extra
		// info means a direct connection.
		if ("cmwap".equalsIgnoreCase(exNet)) {
			return true;
		} else if ("3gwap".equalsIgnoreCase(exNet)) {
			return true;
		} else if ("uniwap".equalsIgnoreCase(exNet)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 获取连接类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getNetworkTypeName(Context context) {
		final ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();
		if (networkInfo == null)
			return null;
		String type = networkInfo.getExtraInfo();
		// Prefers the extra info (often the APN name on mobile) when it is non-empty. Otherwise it
		// falls back to the type name such as "WIFI" or "MOBILE", so the result is null only when
		// there is no active network.
		if (type != null && type.length() > 0)
			return type;
		return networkInfo.getTypeName();
	}
	
	/**
	 * 将网络请求返回流转换成String数据
	 * @param in
	 * @return
	 */
	protected String readJsonData(InputStream in) {
		if (in == null) {
			return null;
		}
		StringBuilder content = new StringBuilder();
		// The reader uses the platform default charset, which is UTF-8 on Android.
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		try {
			String line = "";
			while ((line = br.readLine()) != null) {
				// Line breaks are dropped. A body of "{\"a\":1}" split across two lines comes back
				// joined as one line, which is fine for JSON but loses any newlines inside the
				// data.
				content.append(line);
			}
			return content.toString();
		} catch (Exception e) {
			// A read failure returns null, the same value as a failed request, so callers cannot
			// tell the two apart.
			return null;
		}finally{
			// Closing happens on every path. The reader and then the raw stream are closed, so the
			// connection is released after each response.
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (in != null) {
				try {
					in.close();
					in = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	
	/**
	 * 原生 HttpClient 发起Post请求
	 * @param url
	 * @param params
	 * @return
	 */
	protected String doPost(String url, List<NameValuePair> params) { 
		String strResult="";  
		HttpPost httpPost = new HttpPost(url);  
		try {  
			httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));  
			// This path skips getHttpClient, so it uses a direct client with the library's default
			// timeouts and does not check the network first.
			HttpResponse httpResponse =new DefaultHttpClient().execute(httpPost);  
			if(httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK){  
				strResult=EntityUtils.toString(httpResponse.getEntity());  
			}else{  
				// A non-200 status gives an empty string rather than null.
				strResult="";  
			}  
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();  
			// On an exception the returned text is the exception message, so callers receive it in
			// place of a response body.
			strResult=e.getMessage().toString();  
		} catch (ClientProtocolException e) {  
			e.printStackTrace();  
			strResult=e.getMessage().toString();  
		} catch (IOException e) {
			e.printStackTrace(); 
			strResult=e.getMessage().toString();
		}  
		return strResult;
	}
	
	
    /**
     * 对包含中文的字符串进行转码，此为UTF-8格式。
	 * @param param 待编码字符串
	 * @return 编码后的字符串
	 */
	protected String encode(String param){
		// null and "" both become the literal none. Other values are URL-encoded with the platform
		// default charset, so spaces turn into plus signs.
		if (TextUtils.isEmpty(param)) {
			param = "none";
		}else{
			param = URLEncoder.encode(param);
		}
		return param;
	}
	
	/**
	 * 获取真实对于java string值没有为 ""
	 * @param param
	 * @return
	 */
	protected String getRealString(String param){
		// Treats null, "" and the placeholder text "无" alike and maps each of them to "".
		if (TextUtils.isEmpty(param) || param.equals("无")) {
			param = "";
		}
		return param;
	}
	
	/**
	 * 获取真实对于java String值为没有int型字段，返回为 "0"
	 * @param param
	 * @return
	 */
	protected String getRealStringInt(String param){
		// Same rule as getRealString but for numeric fields. null, "" and "无" become "0", so
		// balance is always sent as a number-like string.
		if (TextUtils.isEmpty(param) || param.equals("无")) {
			param = "0";
		}
		return param;
	}
	
	/**
	 * 获取签名参数
	 * @param param
	 */
	public void getSignSeret(HashMap<String, String> param){
		// param must be non-null. Any existing key and sign entries are overwritten.
		String newStr = "" + System.currentTimeMillis();
		String keyMd5 = newStr + Utils.randStr();
		// key is the encodeByMD5 result of the current time joined with Utils.randStr, so it
		// changes on every call.
		String 	key = EncoderUtil.encodeByMD5(keyMd5);
		param.put("key", key);
		// sign is derived from key plus a fixed suffix, so the pair is only consistent when both
		// come from the same call.
		String signKey = key + "SIGN_SECRET_PLACEHOLDER";
		String sign = EncoderUtil.encodeByMD5(signKey);
		param.put("sign", sign);
	}
	
	/**
	 * 其他公共参数
	 * @param params
	 * @return
	 */
	public HashMap<String, String> getOtherParams(HashMap<String, String> params) {
		// Accepts null and returns a new map. Otherwise it fills and returns the map it was given.
		if (null == params) {
			params = new HashMap<String, String>();
		}
		CommonSdkClientConfigInfo configInfo = CommonSdkClientConfigInfo.getInstance(mContext);
		// When the caller's map has an ac key, these three values are URL-encoded through encode,
		// so an empty value becomes none. Without ac they are sent as read.
		if (params.containsKey("ac")) {
			params.put("game_name", encode(PhoneInfoUtil.getGameName(mContext)));
			params.put("model", encode(PhoneInfoUtil.getPhoneType()));
			params.put("mac", encode(PhoneInfoUtil.getMacAddress(mContext)));
		}else{
			params.put("game_name", PhoneInfoUtil.getGameName(mContext));
			params.put("model", PhoneInfoUtil.getPhoneType());
			params.put("mac", PhoneInfoUtil.getMacAddress(mContext));
		}
		
		// channel is the only field here that a caller can preset; every later put overwrites any
		// value the caller supplied.
		if (!params.containsKey("channel")) {
			params.put("channel", CommonSdkImpl.chandID);
		}
		params.put("from_id",     PhoneInfoUtil.getRealFromId(mContext));
		params.put("origin_from_id", PhoneInfoUtil.getConfigFromId(mContext));
		params.put("game_id", configInfo.getGameId());
		// game_version and app_version receive the same value.
		params.put("game_version",    PhoneInfoUtil.getGameVersion(mContext));
		params.put("app_version",    PhoneInfoUtil.getGameVersion(mContext));
		params.put("platform_version", CommonSdkImpl.VersionName);
		params.put("version", "2.2.3");
		params.put("os", "1");
		params.put("gosdk_type", PhoneInfoUtil.getCheckClient(mContext, "DALVOTOR_CLIENTTYPE")); 
		params.put("screen", PhoneInfoUtil.getResolution(mContext));
		params.put("os_version",  Build.VERSION.RELEASE);
		params.put("net",PhoneInfoUtil.getNet(mContext));
		params.put("operators", PhoneInfoUtil.getOper(mContext));
		params.put("location", PhoneInfoUtil.getLocation(mContext));
		params.put("imei", PhoneInfoUtil.getImeiFitstCode(mContext));
        params.put("oaid",PhoneInfoUtil.getOaidCode(mContext));
		params.put("serial", PhoneInfoUtil.getSerial());
		params.put("deviceId", PhoneInfoUtil.getDevice());
		params.put("utma", PhoneInfoUtil.getUname(mContext));
		//是否模拟器
		if (Utils.isEmulator(mContext)) {
			params.put("simulator", "1");
		}else{
			params.put("simulator", "0");
		}
		//是否root
		if (Utils.isDeviceRooted()) {
			params.put("isroot", "1");
		}else{
			params.put("isroot", "0");
		}
		params.put("serial_number", PhoneInfoUtil.getSerialNumber());
		params.put("imsi", PhoneInfoUtil.getIMSI(mContext));
		params.put("android_id", PhoneInfoUtil.getAndroidId(mContext));
		return params;
	}
	
	/**
	 * charge must be non-null. Only the uid is normalized through getRealString; a null from
	 * another getter becomes a null map value, which httpPost then drops from the JSON.
	 */
	protected HashMap<String, String> getOrderParams(HashMap<String, String> params,CommonSdkChargeInfo charge) {
		if (null == params) {
			params = new HashMap<String, String>();
		}
		
		params.put("user_id", getRealString(charge.getUid()));
		params.put("server_id", charge.getServerId());
		params.put("server_name", charge.getServerName());
		params.put("role_id", charge.getRoleId());
		params.put("role_name", charge.getRoleName());
		params.put("role_level", charge.getRoleLevel());
		// Converts the amount to text by concatenation, so its formatting follows the getter's
		// type.
		params.put("amount", charge.getAmount()+"");
		params.put("notify_url", charge.getCallbackURL());
		params.put("callback_info", charge.getCallBackInfoCP());
		params.put("cp_order_id", charge.getCpOrderId());
		params.put("product_name", charge.getProductName());
		return params;
	}
	
	protected HashMap<String, String> getRoleParams(HashMap<String, String> params, CommonSdkExtendData data){
		if (null == params) {
			params = new HashMap<String, String>();
		}
		// user_id is read from the CommonBackLoginInfo singleton, not from data, so it reflects
		// whatever login info that singleton currently holds.
		params.put("user_id", CommonBackLoginInfo.getInstance().userId);
		params.put("role_id", getRealString(data.getRoleId()));
		params.put("role_name", getRealString(data.getRoleName()));
		params.put("role_level", getRealString(data.getRoleLevel()));
		params.put("vip_level", getRealString(data.getVipLevel()));
		params.put("balance", getRealStringInt(data.getUserMoney()));
		params.put("server_id", getRealString(data.getServceId()));
		params.put("server_name", getRealString(data.getServceName()));
		params.put("guild_name", getRealString(data.getPartyname()));
		// Party id and power are turned into text before the empty check, so a numeric 0 is sent
		// as "0".
		params.put("guild_id", getRealString(data.getPartyid()+""));
		params.put("fighting", getRealString(data.getPower()+""));
		// These three defaults apply only when the caller has not already set the key, so values
		// supplied by the caller are kept.
		if (!params.containsKey("phone")) {
			params.put("phone", "");
		}
		if (!params.containsKey("is_bind_phone")) {
			params.put("is_bind_phone", "0");
		}
		if (!params.containsKey("is_realname")) {
			params.put("is_realname", "0");
		}
		return params;
	}
	
	
	/**
	 * 获取日志的 reportJOSN
	 * @param data 传递过来的CommonSdkExtendData
	 * @param eventId 事件ID
	 * @param appID 游戏 app id
	 * @param openID 游戏 open id 即用户id
	 * @return
	 */
	protected JSONObject getHeadObject(CommonSdkExtendData data,String eventId,String appID,String openID){
		// A JSONException stops filling the object at that field, and the object is returned with
		// the fields added up to that point.
		JSONObject headJs = new JSONObject();
		try {
			headJs.put("event_id", eventId);
			headJs.put("event_time",data.getEvent_time());
			headJs.put("appid",appID);
			headJs.put("openid", openID);
			headJs.put("zone_id", data.getServceId());
			headJs.put("zone_name", data.getServceName());
			headJs.put("platform",data.getPlatform());
			headJs.put("imei",PhoneInfoUtil.getImeiFitstCode(mContext));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return headJs;
	}
	
	/**
	 * 获取H5游戏参数
	 * @param PARAMS
	 * @param info
	 * @return
	 */
	protected HashMap<String, String> getH5PayParams(HashMap<String, String> PARAMS,CommonSdkChargeInfo info){
		if (null == PARAMS) {
			PARAMS = new HashMap<String, String>();
		}
		CommonSdkClientConfigInfo sdkConfig = CommonSdkClientConfigInfo.getInstance(mContext);
		PARAMS.put("uid", getRealString(info.getUid()));
		PARAMS.put("server_id", info.getServerId());
		PARAMS.put("server_name", info.getServerName());
		PARAMS.put("role_id", info.getRoleId());
		PARAMS.put("user_name", info.getRoleName());
		PARAMS.put("fee", info.getAmount()+"");
		// callback_info here carries the charge's order id, whereas getOrderParams sends
		// getCallBackInfoCP under the same key.
		PARAMS.put("callback_info", info.getOrderId());
		
		PARAMS.put("app_package", PhoneInfoUtil.getAppName(mContext));
		PARAMS.put("app_name", PhoneInfoUtil.getGameName(mContext));
		PARAMS.put("device", PhoneInfoUtil.getDevice());
		PARAMS.put("system_language", PhoneInfoUtil.getLanguage(mContext));
		PARAMS.put("operator", PhoneInfoUtil.getOper(mContext));
		PARAMS.put("game_name", PhoneInfoUtil.getGameName(mContext));
		PARAMS.put("model", PhoneInfoUtil.getPhoneType());
		PARAMS.put("mac", PhoneInfoUtil.getMacAddress(mContext));
		PARAMS.put("from_id", PhoneInfoUtil.getRealFromId(mContext));
		// game_id here is taken from getAppId of the config, while getOtherParams uses getGameId.
		PARAMS.put("game_id", sdkConfig.getAppId());
		PARAMS.put("game_version", PhoneInfoUtil.getGameVersion(mContext));
		PARAMS.put("version", "2.2.3");
		PARAMS.put("os", "1");
		PARAMS.put("screen", PhoneInfoUtil.getResolution(mContext));
		PARAMS.put("os_version", Build.VERSION.RELEASE);
		PARAMS.put("net",PhoneInfoUtil.getNet(mContext));
		// operators repeats the value already stored under operator, so both keys carry the same
		// carrier text.
		PARAMS.put("operators", PhoneInfoUtil.getOper(mContext));
		PARAMS.put("location", PhoneInfoUtil.getLocation(mContext));
		PARAMS.put("imei", PhoneInfoUtil.getImeiFitstCode(mContext));
		PARAMS.put("serial", PhoneInfoUtil.getSerial());
		PARAMS.put("deviceId", PhoneInfoUtil.getDevice());
		PARAMS.put("utma", PhoneInfoUtil.getUname(mContext));
		if (Utils.isEmulator(mContext)) {
			PARAMS.put("simulator", "1");
		}else{
			PARAMS.put("simulator", "0");
		}
		if (Utils.isDeviceRooted()) {
			PARAMS.put("isroot", "1");
		}else{
			PARAMS.put("isroot", "0");
		}
		PARAMS.put("serial_number", PhoneInfoUtil.getSerialNumber());
		PARAMS.put("imsi", PhoneInfoUtil.getIMSI(mContext));
		PARAMS.put("android_id", PhoneInfoUtil.getAndroidId(mContext));
		// app_version duplicates game_version, matching what getOtherParams sends.
		PARAMS.put("app_version", PhoneInfoUtil.getGameVersion(mContext));
		return PARAMS;
	}
	
	
}
