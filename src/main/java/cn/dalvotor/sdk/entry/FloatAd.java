/*
 * Holds the floating menu's advert: the image to show and the address it opens.
 */
package cn.dalvotor.sdk.entry;

/**
 * 悬浮窗菜单广告(menu_ad_cfg)
 */
public class FloatAd {
	private String menuAdImageUrl;
	private String menuAdUrl;

	public String getMenuAdImageUrl() {
		return menuAdImageUrl;
	}

	public void setMenuAdImageUrl(String menuAdImageUrl) {
		this.menuAdImageUrl = menuAdImageUrl;
	}

	public String getMenuAdUrl() {
		return menuAdUrl;
	}

	public void setMenuAdUrl(String menuAdUrl) {
		this.menuAdUrl = menuAdUrl;
	}
}
