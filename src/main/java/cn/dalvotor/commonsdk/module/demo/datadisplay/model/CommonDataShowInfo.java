/*
 * Holds the last request URL, its uploaded parameters and its result as plain strings in one
 * shared instance, which the data popup reads whenever it refreshes.
 */
package cn.dalvotor.commonsdk.module.demo.datadisplay.model;

public class CommonDataShowInfo {
    private static CommonDataShowInfo commonDataShowInfo;
    /**
     * All three fields start as empty strings rather than null, so the getters return null only
     * after a setter has stored null.
     */
    private String url = "";
    private String uploadParameter = "";
    private String resultParameter = "";

    /**
     * Lazily created on first use; writers and the popup always share this same instance.
     */
    public static CommonDataShowInfo getInstance() {
        if (commonDataShowInfo == null) {
            commonDataShowInfo = new CommonDataShowInfo();
        }
        return commonDataShowInfo;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUploadParameter() {
        return uploadParameter;
    }

    public void setUploadParameter(String uploadParameter) {
        this.uploadParameter = uploadParameter;

    }

    public String getResultParameter() {
        return resultParameter;
    }

    public void setResultParameter(String resultParameter) {
        this.resultParameter = resultParameter;

    }
}
