/*
 * Holds one floating-menu entry: id, normal and pressed icons, name, a view value and the address
 * to open.
 */
package cn.dalvotor.sdk.entry;

/**
 * 悬浮窗菜单项(menu): id 1 公告, 2 账号, 3 攻略, 4 礼包, 其它打开 url
 */
public class FloatMenu {
	/**
	 * The id is a String, so it must be compared as text such as "1", not as a number.
	 */
	private String id;
	private String icon; // 普通状态图标
	private String icon2; // 按下状态图标
	private String name;
	private int view;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon2() {
		return icon2;
	}

	public void setIcon2(String icon2) {
		this.icon2 = icon2;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setView(int view) {
		this.view = view;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
