package app.model;

/**
 * Scales default to 1.0 and scaledDensity to 0, updateDate to null; DisplayPreferences.load
 * overwrites all of them, with zero scales when nothing was saved.
 */
public class DisplaySettings {
	private float scaleX = 1.0f;
	private float scaleY = 1.0f;
	private float scaledDensity;
	private String updateDate;
	/**
	 * @return the scaleX
	 */
	public float getScaleX() {
		return scaleX;
	}

	/**
	 * @return the scaleY
	 */
	public float getScaleY() {
		return scaleY;
	}

	/**
	 * @return the scaledDensity
	 */
	public float getScaledDensity() {
		return scaledDensity;
	}

	/**
	 * @return the updateDate
	 */
	public String getUpdateDate() {
		return updateDate;
	}

	/**
	 * @param scaleX the scaleX to set
	 */
	public void setScaleX(float scaleX) {
		this.scaleX = scaleX;
	}

	/**
	 * @param scaleY the scaleY to set
	 */
	public void setScaleY(float scaleY) {
		this.scaleY = scaleY;
	}

	/**
	 * @param scaledDensity the scaledDensity to set
	 */
	public void setScaledDensity(float scaledDensity) {
		this.scaledDensity = scaledDensity;
	}

	/**
	 * @param updateDate the updateDate to set
	 */
	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

}
