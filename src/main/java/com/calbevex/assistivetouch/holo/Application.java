/*
 * Starts EasyTouchService whenever the app process is created, but only while AssistiveTouchLogic
 * reports the assistive touch feature as enabled.
 */
package com.calbevex.assistivetouch.holo;

import android.content.Intent;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;
import com.calbevex.simpletools.common.BaseApplication;

public class Application extends BaseApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		
		AssistiveTouchLogic assistiveTouchLogic = AssistiveTouchLogic.getInstance();
		if (assistiveTouchLogic.isAssistantTouchEnable(getApplicationContext())) {
			this.startService(new Intent(getApplicationContext(), EasyTouchService.class));
		}
	}
}
