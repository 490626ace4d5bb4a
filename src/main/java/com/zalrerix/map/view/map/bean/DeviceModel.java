/*
 * Holds one snapshot of device fields as a plain bean with a getter and setter per field and no
 * other logic. Most int fields start at -1, while String and object fields start at null, so a
 * field that no setter has touched reads back as -1 or null. Two fields nest other beans,
 * AreaListBean and SweepAppointmentList, and references passed to setters are stored as given, not
 * copied.
 */
package com.zalrerix.map.view.map.bean;

public class DeviceModel {

    private String mode;
    private String subMode;
    /**
     * The -1 initializers mark an int as not yet set; a reader that sees -1 cannot tell that apart
     * from a setter call that passed -1.
     */
    private int elecReal=-1;
    private int cleanArea=-1;
    private int allArea=-1;
    private int cleanTime=-1;
    private int allTime=-1;
    private int windLv=-1;
    private int waterLv=-1;
    private int vol=-1;
    private int led=-1;
    private int mop=-1;
    private int runTimes=-1;
    private int mainBrushTime=-1;
    private int sideBrushTime=-1;
    private int filterTime=-1;
    /**
     * map, hisPath and curPath are kept as raw strings, and nothing in this class parses them.
     */
    private String map;
    private String hisPath;
    private String curPath;
    /**
     * areaList and appointment stay null until set, so readers must null-check them before walking
     * their lists.
     */
    private AreaListBean areaList;
    private String nickname;
    private SweepAppointmentList appointment;
    private String operation;
    /**
     * These fields keep mixed-case names, and their accessors repeat those exact spellings, such
     * as getWiFI_IP and getMcuVersion.
     */
    private String WIFI_AP_BSSID;
    private String WiFI_IP;
    private String MACAddress;
    private String McuVersion;
    /**
     * GitCnt, dustFreq and workstationType follow the same -1 unset convention as the int fields
     * above.
     */
    private int GitCnt=-1;
    private int dustFreq=-1;
    private int workstationType=-1;
    private String VoicePackProgress;
    //是否可以禁忌模式
    private int forbidMode;
    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getSubMode() {
        return subMode;
    }

    public void setSubMode(String subMode) {
        this.subMode = subMode;
    }

    /**
     * Returns -1 if setElecReal was never called, as do the other int getters whose field has a -1
     * initializer.
     */
    public int getElecReal() {
        return elecReal;
    }

    public void setElecReal(int elecReal) {
        this.elecReal = elecReal;
    }

    public int getCleanArea() {
        return cleanArea;
    }

    public void setCleanArea(int cleanArea) {
        this.cleanArea = cleanArea;
    }

    public int getAllArea() {
        return allArea;
    }

    public void setAllArea(int allArea) {
        this.allArea = allArea;
    }


    public int getCleanTime() {
        return cleanTime;
    }

    public void setCleanTime(int cleanTime) {
        this.cleanTime = cleanTime;
    }

    public int getAllTime() {
        return allTime;
    }

    public void setAllTime(int allTime) {
        this.allTime = allTime;
    }

    public int getWindLv() {
        return windLv;
    }

    public void setWindLv(int windLv) {
        this.windLv = windLv;
    }

    public int getWaterLv() {
        return waterLv;
    }

    public void setWaterLv(int waterLv) {
        this.waterLv = waterLv;
    }

    public int getVol() {
        return vol;
    }

    public void setVol(int vol) {
        this.vol = vol;
    }

    public int getLed() {
        return led;
    }

    public void setLed(int led) {
        this.led = led;
    }

    public int getMop() {
        return mop;
    }

    public void setMop(int mop) {
        this.mop = mop;
    }

    /**
     * Returns the string exactly as stored, or null when it was never set.
     */
    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getHisPath() {
        return hisPath;
    }

    public void setHisPath(String hisPath) {
        this.hisPath = hisPath;
    }

    public String getCurPath() {
        return curPath;
    }

    public void setCurPath(String curPath) {
        this.curPath = curPath;
    }

    /**
     * Returns the stored reference itself, so changes made through it show up in this model.
     */
    public AreaListBean getAreaList() {
        return areaList;
    }

    public void setAreaList(AreaListBean areaList) {
        this.areaList = areaList;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public SweepAppointmentList getAppointment() {
        return appointment;
    }

    public void setAppointment(SweepAppointmentList appointment) {
        this.appointment = appointment;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getRunTimes() {
        return runTimes;
    }

    public void setRunTimes(int runTimes) {
        this.runTimes = runTimes;
    }

    public int getMainBrushTime() {
        return mainBrushTime;
    }

    public void setMainBrushTime(int mainBrushTime) {
        this.mainBrushTime = mainBrushTime;
    }

    public int getSideBrushTime() {
        return sideBrushTime;
    }

    public void setSideBrushTime(int sideBrushTime) {
        this.sideBrushTime = sideBrushTime;
    }

    public int getFilterTime() {
        return filterTime;
    }

    public void setFilterTime(int filterTime) {
        this.filterTime = filterTime;
    }

    public String getWIFI_AP_BSSID() {
        return WIFI_AP_BSSID;
    }

    public void setWIFI_AP_BSSID(String WIFI_AP_BSSID) {
        this.WIFI_AP_BSSID = WIFI_AP_BSSID;
    }

    public String getWiFI_IP() {
        return WiFI_IP;
    }

    public void setWiFI_IP(String wiFI_IP) {
        // The parameter differs from the field only in case, so the field is assigned without
        // this; the same holds in setMcuVersion and setGitCnt.
        WiFI_IP = wiFI_IP;
    }

    public String getMACAddress() {
        return MACAddress;
    }

    public void setMACAddress(String MACAddress) {
        this.MACAddress = MACAddress;
    }

    public String getMcuVersion() {
        return McuVersion;
    }

    public void setMcuVersion(String mcuVersion) {
        McuVersion = mcuVersion;
    }

    public int getGitCnt() {
        return GitCnt;
    }

    public void setGitCnt(int gitCnt) {
        GitCnt = gitCnt;
    }

    public int getDustFreq() {
        return dustFreq;
    }

    public void setDustFreq(int dustFreq) {
        this.dustFreq = dustFreq;
    }

    public int getWorkstationType() {
        return workstationType;
    }

    public void setWorkstationType(int workstationType) {
        this.workstationType = workstationType;
    }

    public String getVoicePackProgress() {
        return VoicePackProgress;
    }

    public void setVoicePackProgress(String voicePackProgress) {
        VoicePackProgress = voicePackProgress;
    }

    /**
     * forbidMode has no -1 initializer, so this returns 0 until setForbidMode is called, and an
     * unset value reads the same as a stored 0.
     */
    public int getForbidMode() {
        return forbidMode;
    }

    public void setForbidMode(int forbidMode) {
        this.forbidMode = forbidMode;
    }
}
