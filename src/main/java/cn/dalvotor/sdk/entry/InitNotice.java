package cn.dalvotor.sdk.entry;

/**
 * 初始化公告(init_notice): 文字公告或图片公告
 */
public class InitNotice {
	private String id;
	private String title;
	private String content;
	private String image; // 竖屏图片
	private String landImage; // 横屏图片
	private String url; // 跳转地址
	private String urlType; // 1 外部浏览器打开, 其它 内部网页打开

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLandImage() {
		return landImage;
	}

	public void setLandImage(String landImage) {
		this.landImage = landImage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrlType() {
		return urlType;
	}

	public void setUrlType(String urlType) {
		this.urlType = urlType;
	}
}
