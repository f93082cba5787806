package app.device.info;

/**
 * The screenWidth and screenHeight fields hold scale values from DisplaySettings getScaleX and
 * getScaleY, not pixel counts.
 */
public class DeviceInfo
{
    private String carrier;
    private String osVersion;
    private String locale;
    private String model;
    private String networkType;
    private String language;
    private String manufacturer;
    private String brand;
    private String country;
    /**
     * A start value of 0 makes the first refresh load the values.
     */
    private float screenWidth = 0F;
    private float screenHeight = 0F;
    private float density;
    private String deviceId;

    public void setSerialNumber(String id)
    {
    }

    public void setDeviceId(String id)
    {
        this.deviceId = id;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLocale() {
        return locale;
    }

    public String getModel() {
        return model;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getLanguage() {
        return language;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getBrand() {
        return brand;
    }

    public String getCountry() {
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

    public String getDeviceId() {
        return deviceId;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setCountry(String country) {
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
    public void refresh(android.content.Context context)
    {
        if ((screenWidth < 1) || (screenHeight < 1))
        {
            app.model.DisplaySettings displaySettings= app.support.AppConfig.loadDeviceInfo(context);

            screenWidth=displaySettings.getScaleX();
            screenHeight=displaySettings.getScaleY();
            // Density is replaced only together with the scales. A density set alone is
            // overwritten whenever a scale is below 1.
            density=displaySettings.getScaledDensity();
        }
    }
}
