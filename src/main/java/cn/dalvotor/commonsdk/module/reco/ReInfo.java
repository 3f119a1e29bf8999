/*
 * Carries one recommended apk as a mutable bean; unset numbers stay 0 and unset strings null, and
 * reportRecommend sends packageName, url and versionCode to the server.
 */
package cn.dalvotor.commonsdk.module.reco;

/**
 * 推荐下载的 apk 信息
 */
public class ReInfo {
    // 下载任务id
    private long id;
    private String packageName;
    /**
     * Sent as decimal text in the recommend report, so a versionCode never set reports "0".
     */
    private int versionCode;
    // 推广图片
    private String imgUrl;
    // apk 下载地址
    private String url;
    // 保存的文件名
    private String saveName;
    // 保存路径，开始下载时才设置
    private String savePath;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSaveName() {
        return saveName;
    }

    public void setSaveName(String saveName) {
        this.saveName = saveName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    @Override
    public String toString() {
        // Lists all seven fields, printing null for strings that were never set.
        return "ReInfo [id=" + id + ", packageName=" + packageName + ", versionCode=" + versionCode + ", imgUrl="
                + imgUrl + ", url=" + url + ", saveName=" + saveName + ", savePath=" + savePath + "]";
    }
}
