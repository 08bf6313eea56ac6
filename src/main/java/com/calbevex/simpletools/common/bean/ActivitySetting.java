/*
 * Holds an activity's settings: four feature switches, three on and one off by default, plus
 * resource ids for the rating prompt's icon, title and message.
 */
package com.calbevex.simpletools.common.bean;

import com.calbevex.simpletools.common.R;

public class ActivitySetting
{
    public boolean rateEnable = true;
    
    public boolean updateEnable = true;
    
    public boolean pushEnable = true;
    
    public boolean kuzhaiEnable = false;
    
    public int rateIcon = R.drawable.ic_notification;
    
    public int rateTitle = R.string.simple_tools;
    
    public int rateMessage = R.string.info_rate;
}
