/*
 * Holds one camera's stored row: its code, list position, title, web port, display size and
 * save-password flag, plus address, user name and password held as byte arrays. The byte-array
 * getters and setters carry raw column data to and from CameraInfoDao. The String variants pass
 * values through StringUtils.encryptString on the way in, and through StringUtils.decryptBytes and
 * then nullToEmpty on the way out.
 */
package app.model;

import app.support.StringUtils;

public class CameraInfo {

	private String cameraCode;
	private int listOrder; // position in the list
	private String title;
	private byte[] ipAddressBytes;
	private int webPort;
	private int displaySize;
	private byte[] userNameBytes;
	private byte[] passwordBytes;
	/**
	 * Kept as an int so it maps straight to the SAVE_PASSWORD integer column; isSavePassword
	 * treats only 1 as true, so a stored 2 reads as false.
	 */
	private int savePassword;

	public String getCameraCode() {
		return cameraCode;
	}

	public int getDisplaySize() {
		return displaySize;
	}

	public byte[] getIpAddressBytes() {
		return ipAddressBytes;
	}

	public String getIpAddress() {
		// The bytes returned by decryptBytes are turned into text with the platform default
		// charset before nullToEmpty is applied; the user-name and password getters below work the
		// same way.
		return StringUtils.nullToEmpty(new String(StringUtils.decryptBytes(ipAddressBytes)));
	}

	public int getListOrder() {
		return listOrder;
	}

	public int getSavePassword() {
		return savePassword;
	}

	public String getTitle() {
		return title;
	}

	public byte[] getUserNameBytes() {
		return userNameBytes;
	}

	public String getUserName() {
		return StringUtils.nullToEmpty(new String(StringUtils.decryptBytes(userNameBytes)));
	}

	public byte[] getPasswordBytes() {
		return passwordBytes;
	}

	public String getPassword() {
		return StringUtils.nullToEmpty(new String(StringUtils.decryptBytes(passwordBytes)));
	}

	public int getWebPort() {
		return webPort;
	}

	public String getWebPortText() {
		return String.valueOf(webPort);
	}

	public boolean isSavePassword() {
		return savePassword == 1;
	}

	public void setCameraCode(String cameraCode) {
		this.cameraCode = cameraCode;
	}

	public void setDisplaySize(int displaySize) {
		this.displaySize = displaySize;
	}

	public void setIpAddressBytes(byte[] ipAddressBytes) {
		this.ipAddressBytes = ipAddressBytes;
	}

	public void setIpAddress(String ipAddress) {
		ipAddressBytes = StringUtils.encryptString(ipAddress);
	}

	public void setListOrder(int listOrder) {
		this.listOrder = listOrder;
	}

	/**
	 * Stores the raw column value unchanged, unlike setSavePassword, which only ever writes 1 or
	 * 0.
	 */
	public void setSavePasswordFlag(int savePassword) {
		this.savePassword = savePassword;
	}

	public void setSavePassword(boolean b) {
		this.savePassword = b ? 1 : 0;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setUserNameBytes(byte[] userNameBytes) {
		this.userNameBytes = userNameBytes;
	}

	public void setUserName(String userName) {
		userNameBytes = StringUtils.encryptString(userName);
	}

	public void setPasswordBytes(byte[] passwordBytes) {
		this.passwordBytes = passwordBytes;
	}

	public void setPassword(String password) {
		passwordBytes = StringUtils.encryptString(password);
	}

	public void setWebPort(int webPort) {
		this.webPort = webPort;
	}

}
