/*
 * Plain mutable holder for a response made of flag strings, an error text, a body, a status code,
 * a live time and a timestamp. Its fields are private, so they are read and written only through
 * the getter and setter pairs. No method validates, converts or copies a value: each setter stores
 * what it is given, null included, and each getter returns it as is. Unset String fields read as
 * null, and unset numeric fields read as 0.
 */
package com.lorvolia.core;

public class AdClickResponse {
    /**
     * This accessor pair for showStartBackAd sits ahead of the field declarations but works like
     * every other pair in the class.
     */
    public String getShowStartBackAd() {
        return showStartBackAd;
    }

    public void setShowStartBackAd(String showStartBackAd) {
        this.showStartBackAd = showStartBackAd;
    }

    private String banner;//是否开启banner
    private String showAd;//是否开启插屏
    private String error;//返回错误信息
    private String body;
    /**
     * From here on the on/off style flags are kept as raw strings with no parsing here, so what
     * counts as enabled depends entirely on the text a caller stores.
     */
    private String passVerified;
    private String ins;
    private String showStartAppKP;
    private String showTTKP;
    /**
     * liveTime, status and timestamp are primitives, so they can never be null and stay 0 until
     * set.
     */
    private int liveTime;
    private String enableSubscribe;
    private String showSTBanner;
    private int status;
    private long timestamp;
    private String showStartBackAd;

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getShowAd() {
        return showAd;
    }

    public void setShowAd(String showAd) {
        this.showAd = showAd;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPassVerified() {
        return passVerified;
    }

    public void setPassVerified(String passVerified) {
        this.passVerified = passVerified;
    }

    public String getIns() {
        return ins;
    }

    public void setIns(String ins) {
        this.ins = ins;
    }

    public String getShowTTKP() {
        return showTTKP;
    }

    public void setShowTTKP(String showTTKP) {
        this.showTTKP = showTTKP;
    }

    public String getShowStartAppKP() {
        return showStartAppKP;
    }

    public void setShowStartAppKP(String showStartAppKP) {
        this.showStartAppKP = showStartAppKP;
    }

    public int getLiveTime() {
        return liveTime;
    }

    public void setLiveTime(int liveTime) {
        this.liveTime = liveTime;
    }

    public String getEnableSubscribe() {
        return enableSubscribe;
    }

    public void setEnableSubscribe(String enableSubscribe) {
        this.enableSubscribe = enableSubscribe;
    }

    public String getShowSTBanner() {
        return showSTBanner;
    }

    public void setShowSTBanner(String showSTBanner) {
        this.showSTBanner = showSTBanner;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
