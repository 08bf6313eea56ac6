package cn.bmob.config;

/**
 * Plain holder with no validation or synchronisation. Until set, retryLimit is 0 and every string
 * is null.
 */
public final class DeviceInfo {
	
	private int retryLimit;
	private String sessionToken;
	private String appId; 
	private String appKey;
	private String deviceName;
	private String osVersion;
	private String networkType;
	private String timeZone;
	private String locale;
	private String channel;

	public final int getRetryLimit() {
		return retryLimit;
	}

	/**
	 * Any value is accepted, including negative.
	 */
	public final void setRetryLimit(int retryLimit) {
		this.retryLimit = retryLimit;
	}

	public final String getSessionToken() {
		return sessionToken;
	}

	public final void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getAppKey() {
		return appKey;
	}

	public final void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public final String getDeviceName() {
		return deviceName;
	}

	public final void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public final String getOsVersion() {
		return osVersion;
	}

	public final void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public final String getNetworkType() {
		return networkType;
	}

	public final void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public final String getLocale() {
		return locale;
	}

	public final void setLocale(String locale) {
		this.locale = locale;
	}

	public final String getTimeZone() {
		return timeZone;
	}

	public final void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public final String getChannel() {
		return channel;
	}

	public final void setChannel(String channel) {
		this.channel = channel;
	}

}
