/*
 * Holds one API request body, filled through setters alone; the class never reads a field back, so
 * the values reach the server only through Gson serialization under these field names. The caller
 * sets the action and the device fields before the model goes to the repository. ApiUtils has
 * getters that match most of the device and version fields.
 */
package app.dormefen.model;

/**
 * The JSON body of the newer generation's API requests; Gson writes the fields under these names.
 * The action selects the answer: getStandardUserpass, getPremiumUserpass or getSSNode.
 */
public class CommonRequestModel {
    private String action;
    private String requestKey;
    private String deviceID;
    private String brandName;
    private String deviceType;
    private String devicePlatform;
    private String deviceVersion;
    private String appVersion;
    /**
     * A primitive: it goes out as 0 when the setter is never called.
     */
    private int intPkBrandsStatusID;
    private String versionCode;
    private String brandCode;
    /**
     * Serialized as a nested object carrying the Server's own fields, not just its id.
     */
    private Server userSelectedPoolObj;
    /**
     * A primitive, so it is sent as false unless set and is never left out as null.
     */
    private boolean rewardButtonClicked;

    public void setAction(String action) {
        this.action = action;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDevicePlatform(String devicePlatform) {
        this.devicePlatform = devicePlatform;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setIntPkBrandsStatusID(int intPkBrandsStatusID) {
        this.intPkBrandsStatusID = intPkBrandsStatusID;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    /**
     * The chosen server; the API reads its nodeID.
     */
    public void setUserSelectedPoolObj(Server userSelectedPoolObj) {
        this.userSelectedPoolObj = userSelectedPoolObj;
    }

    public void setRewardButtonClicked(boolean rewardButtonClicked) {
        this.rewardButtonClicked = rewardButtonClicked;
    }
}
