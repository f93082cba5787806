/*
 * Holds per-device connection strings (scheme, base URL, several CGI paths, device id), a user
 * agent, two scale values and a density. Setters fill every field except the subscriber id.
 * refresh can also load the scales and density from DisplaySettings through AppConfig when either
 * scale is below 1. Both scales start at 0, so the first refresh loads them unless setters have
 * already raised both to 1 or more. Later calls reload only while a scale stays under 1.
 */
package app.device.info;

/**
 * The widthScale and heightScale fields hold scale values from DisplaySettings getScaleX and
 * getScaleY, not pixel counts.
 */
public class DeviceInfo
{
    private String baseScheme;
    private String baseUrl;
    private String deviceCgi;
    private String deviceId;
    private String displaySizeCgi;
    private String liveCgi;
    private String loginCgi;
    private String logoutCgi;
    private String ptzCgi;
    /**
     * Starting at 0 makes refresh treat the scales as not yet loaded.
     */
    private float widthScale = 0F;
    private float heightScale = 0F;
    private float density;
    private String userAgent;

    /**
     * The argument is discarded, and no field keeps a subscriber id.
     */
    public void setSubscriberId(String id)
    {
    }

    public void setUserAgent(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public String getBaseScheme() {
        return baseScheme;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getDeviceCgi() {
        return deviceCgi;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDisplaySizeCgi() {
        return displaySizeCgi;
    }

    public String getLiveCgi() {
        return liveCgi;
    }

    public String getLoginCgi() {
        return loginCgi;
    }

    public String getLogoutCgi() {
        return logoutCgi;
    }

    public String getPtzCgi() {
        return ptzCgi;
    }

    public float getWidthScale() {
        return widthScale;
    }

    public float getHeightScale() {
        return heightScale;
    }

    public float getDensity() {
        return density;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setBaseScheme(String baseScheme) {
        this.baseScheme = baseScheme;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setDeviceCgi(String deviceCgi) {
        this.deviceCgi = deviceCgi;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDisplaySizeCgi(String displaySizeCgi) {
        this.displaySizeCgi = displaySizeCgi;
    }

    public void setLiveCgi(String liveCgi) {
        this.liveCgi = liveCgi;
    }

    public void setLoginCgi(String loginCgi) {
        this.loginCgi = loginCgi;
    }

    public void setLogoutCgi(String logoutCgi) {
        this.logoutCgi = logoutCgi;
    }

    public void setPtzCgi(String ptzCgi) {
        this.ptzCgi = ptzCgi;
    }

    public void setWidthScale(float widthScale) {
        this.widthScale = widthScale;
    }

    public void setHeightScale(float heightScale) {
        this.heightScale = heightScale;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    public void refresh(android.content.Context context)
    {
        // With widthScale 1.5 and heightScale 0 this still reloads, and the reload overwrites both
        // scales and density together.
        if ((widthScale < 1) || (heightScale < 1))
        {
            app.model.DisplaySettings displaySettings= app.support.AppConfig.loadDisplaySettings(context);

            widthScale=displaySettings.getScaleX();
            heightScale=displaySettings.getScaleY();
            density=displaySettings.getScaledDensity();
        }
    }
}
