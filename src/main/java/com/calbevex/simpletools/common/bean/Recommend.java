/*
 * Plain record for one recommended app: name, package, description, and URLs for its icon, APK and
 * publicity page.
 */
package com.calbevex.simpletools.common.bean;

public class Recommend
{
    public String apkUrl;
    
    public String description;
    
    public String iconUrl;
    
    public String name;
    
    public String objectId;
    
    public String packageName;
    
    public String publicizeUrl;
    
}
