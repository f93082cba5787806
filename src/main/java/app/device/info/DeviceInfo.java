package app.device.info;

/**
 * The screenWidth and screenHeight fields hold scale values from DisplaySettings getScaleX and
 * getScaleY, not pixel counts.
 */
public class DeviceInfo
{
    private java.lang.String carrier;
    private java.lang.String osVersion;
    private java.lang.String locale;
    private java.lang.String model;
    private java.lang.String networkType;
    private java.lang.String language;
    private java.lang.String manufacturer;
    private java.lang.String brand;
    private java.lang.String country;
    /**
     * A start value of 0 makes the first refresh load the values.
     */
    private float screenWidth = 0F;
    private float screenHeight = 0F;
    private float density;
    private java.lang.String deviceId;

    public void setSerialNumber(java.lang.String mId)
    {
    }

    public void setDeviceId(java.lang.String mId)
    {
        this.deviceId = mId;
    }

    public java.lang.String getCarrier() {
        return carrier;
    }

    public java.lang.String getOsVersion() {
        return osVersion;
    }

    public java.lang.String getLocale() {
        return locale;
    }

    public java.lang.String getModel() {
        return model;
    }

    public java.lang.String getNetworkType() {
        return networkType;
    }

    public java.lang.String getLanguage() {
        return language;
    }

    public java.lang.String getManufacturer() {
        return manufacturer;
    }

    public java.lang.String getBrand() {
        return brand;
    }

    public java.lang.String getCountry() {
        return country;
    }

    public float getScreenWidth() {
        return screenWidth;
    }

    public float getScreenHeight() {
        return screenHeight;
    }

    public float getDensity() {
        return density;
    }

    public java.lang.String getDeviceId() {
        return deviceId;
    }

    public void setCarrier(java.lang.String carrier) {
        this.carrier = carrier;
    }

    public void setOsVersion(java.lang.String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLocale(java.lang.String locale) {
        this.locale = locale;
    }

    public void setModel(java.lang.String model) {
        this.model = model;
    }

    public void setNetworkType(java.lang.String networkType) {
        this.networkType = networkType;
    }

    public void setLanguage(java.lang.String language) {
        this.language = language;
    }

    public void setManufacturer(java.lang.String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrand(java.lang.String brand) {
        this.brand = brand;
    }

    public void setCountry(java.lang.String country) {
        this.country = country;
    }

    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
    }

    public void setScreenHeight(float screenHeight) {
        this.screenHeight = screenHeight;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * Loads values only while either scale is below 1. Once both are 1 or more, refresh changes
     * nothing, even after the settings change.
     */
    public void refresh(android.content.Context mContext)
    {
        if ((screenWidth < 1) || (screenHeight < 1))
        {
            app.model.DisplaySettings displaySettings= app.support.AppConfig.loadDeviceInfo(mContext);

            screenWidth=displaySettings.getScaleX();
            screenHeight=displaySettings.getScaleY();
            // Density is replaced only together with the scales. A density set alone is
            // overwritten whenever a scale is below 1.
            density=displaySettings.getScaledDensity();
        }
    }
}
