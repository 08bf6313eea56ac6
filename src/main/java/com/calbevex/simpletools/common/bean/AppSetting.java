/*
 * Plain holder for app-wide settings; fields start at Java's defaults.
 */
package com.calbevex.simpletools.common.bean;

/**
 * 应用程序配置
 */
public class AppSetting
{
    // 渠道
    public String channel;
    
    public String packageName;
    
    // 广告关闭按钮可用
    public boolean adCloseBtnEnable;
    
    public int fakeRate;
    
}
