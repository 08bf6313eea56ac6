/*
 * Stores ten values named for app version, device, OS, screen, carrier, network and SIM details.
 * Each value is a private field with a final getter and setter pair. A caller fills an instance
 * through the setters and readers use the getters. No field depends on another, and the calls need
 * no particular order.
 */
package cn.bmob.config;

/**
 * Plain holder with no validation or synchronisation. Until set, versionCode is 0 and every string
 * is null.
 */
public final class DeviceInfo {
	
	/**
	 * The only primitive field; the other nine are String references.
	 */
	private int versionCode;
	private String versionName;
	private String brand; 
	private String model;
	private String deviceId;
	private String osVersion;
	/**
	 * Kept as one string rather than split into width and height.
	 */
	private String resolution;
	private String operator;
	private String networkType;
	/**
	 * Every setter stores its argument as given, and every getter returns the stored reference.
	 */
	private String simSerialNumber;

	public final int getVersionCode() {
		return versionCode;
	}

	public final void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public final String getVersionName() {
		return versionName;
	}

	public final void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public final String getBrand() {
		return brand;
	}

	public final void setBrand(String brand) {
		this.brand = brand;
	}

	public final String getModel() {
		return model;
	}

	public final void setModel(String model) {
		this.model = model;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	public final void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final String getResolution() {
		return resolution;
	}

	public final void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public final String getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final String getOperator() {
		return operator;
	}

	public final void setOperator(String operator) {
		this.operator = operator;
	}

	public final String getSimSerialNumber() {
		return simSerialNumber;
	}

	public final void setSimSerialNumber(String simSerialNumber) {
		this.simSerialNumber = simSerialNumber;
	}

}
