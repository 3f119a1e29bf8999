/*
 * Shared JSON field-name constants. Within these files, InitResult reads TITLE, CONTENT, ID, ICON,
 * NAME, VIEW, VERSION and PROMPT from the decrypted init data, and Result's helpers read SIGN,
 * CONTENT, RAND, KEY, TN, TOKEN_ID, BARGAINOR_ID, VERSION_CODE and RSA_ALIPAY_PUBLIC from payment
 * responses. The values are wire names, so changing one breaks parsing of any response that uses
 * it.
 */
package cn.dalvotor.sdk.entry;

public class Keys {

	public static final String GOURL = "gourl"; // 跳转地址
	
	public static final String IS_VIEW = "is_view"; // 是否显示标记


	/**
	 * Read from both the init notice and the login notice objects.
	 */
	public static final String TITLE = "title"; // 标题

	public static final String INFO = "info"; // 信息

	/**
	 * In pareJsonCFT this field holds ciphertext, which is decrypted with the key derived from
	 * RAND.
	 */
	public static final String KEY = "key"; // 密钥

	public static final String CONTENT = "content"; // 内容

	public static final String CODE = "code"; // 代码

	/**
	 * Required in the init notice, the login notice and each menu item.
	 */
	public static final String ID = "id";
	
	public static final String ICON = "icon"; // 图标

	public static final String NAME = "name"; // 名字

	/**
	 * Read with getInt in each menu item, so the server must send a number.
	 */
	public static final String VIEW = "view"; // 标记

	public static final String UID = "uid";
	
	public static final String CARD_TYPE = "card_type"; // 游戏卡类型
	
	public static final String OLD_UID = "old_uid";

	public static final String DATA = "data"; // 系统分配字符串

	public static final String P = "p"; // 身份码字符串

	/**
	 * Its value is MD5-hashed and passed through StrUtil.getEvenStr to form the decryption key for
	 * KEY or RSA_ALIPAY_PUBLIC.
	 */
	public static final String RAND = "rand"; // 密钥混淆字符串

	/**
	 * pareJsonZFB returns null when this field is absent. It is also read from the decrypted data
	 * inside pareJsonWX.
	 */
	public static final String SIGN = "sign"; // 签名字符串

	public static final String S = "s"; // 服务器分配字符串

	public static final String U = "u"; // 用户唯一标识 

	public static final String K = "k";

	public static final String TN = "tn"; // 查看银联接口的tn

	public static final String IS_END = "is_end"; // 字串组织结束

	public static final String ACTIVATION = "activation"; // 激活标记

	public static final String NET = "net"; // 是否联网

	public static final String PAY_TYPE = "pay_type"; // 支付方式

	public static final String BARGAINOR_ID = "bargainor_id"; // 财付通的商户号
	
	/**
	 * pareJsonCFT reads it as a string.
	 */
	public static final String VERSION_CODE = "version_code"; // 财付通版本

	public static final String TOKEN_ID = "token_id"; // tokenId

	public static final String APP_ID = "app_id"; // 游戏编号

	public static final String AREA_ID = "area_id"; // 游戏区服编号

	public static final String AREA_NAME = "area_name"; // 游戏区服名

	public static final String ROLE_ID = "role_id"; // 游戏角色编号

	public static final String FROM_ID = "from_id"; // 用户来源

	public static final String TIMESTAMP = "timestamp"; // 时间戳

	public static final String OPERATORS = "operators"; // 运营商（sdk内部参数）

	public static final String MOBILE = "mobile"; // 用户电话

	public static final String PLATFORM = "platform"; // 平台标记（sdk内部参数）

	/**
	 * Read as an int under pay_cfg.pay_mod to fill UpdateInfo.code.
	 */
	public static final String VERSION = "version"; // 版本号（sdk内部参数）

	public static final String HAS_SD = "has_sd"; // 有无SD卡标记

	public static final String CALLBACK_INFO = "callback_info"; // 订单的扩展信息

	public static final String NOTIFY_URL = "notify_url";

	public static final String SYSVERSION = "sysversion"; // 客户端的操作系统版本

	public static final String SCREEN = "screen";

	public static final String PHONE = "phone";

	public static final String PHONE_TYPE = "phone_type";

	public static final String MESSAGE = "message";

	public static final String TESTENVIRONMENT = "test_environment";

	public static final String NUMBER = "number";

	public static final String MONEY = "money";

	public static final String FEE = "fee";

	public static final String REMARK = "remark";

	public static final String GAME = "game";

	public static final String INSTALL_PACKAGE_NAME = "install_package_name";

	public static final String TYPE = "type";

	public static final String USER = "user";

	public static final String STAR = "star";

	public static final String IMAGE_URL = "image_url";

	public static final String IMAGES = "images";

	public static final String IMG = "img";

	public static final String IMG2 = "img2";

	public static final String INTRO = "intro";

	public static final String IMAGE_INDEX = "image_index";

	public static final String SERVICE = "service";

	public static final String SIZE = "size";

	public static final String FROM_ACTIVITY = "from_activity";

	public static final String GAME_ID = "game_id";

	public static final String SECRET = "secret";

	public static final String CONFIG = "config";

	public static final String LIST = "list";

	public static final String NOTICE = "notice";
	
	/**
	 * Read as a string from pay_cfg into InitResult.prompt.
	 */
	public static final String PROMPT = "prompt"; // 是否显示提示

	/**
	 * Decrypted and trimmed into Result.key by pareJsonZFB.
	 */
	public static final String RSA_ALIPAY_PUBLIC = "rsa_alipay_public";
	
}
