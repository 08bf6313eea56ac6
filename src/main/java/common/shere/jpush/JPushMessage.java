/*
 * Plain data holder for a push notification's English and Chinese title and message, icons, action
 * method, and vibrate and sound flags.
 */
package common.shere.jpush;

public class JPushMessage
{
	private String titleEN;
	private String titleCN;
	private String messageEN;
	private String messageCN;
	private String icon;
	private String method;
	private boolean vibrate;// 震动
	private boolean sound;// 声音
	private String notificationIcon;//状态栏notification图标

}
