package com.zalvinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigFileStoreTest {

	@Test
	public void propertiesAreSavedOnExternalStorageAndLoadedBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Properties saved = new Properties();
		saved.put("theme", "dark");
		ConfigFileStore.saveProperties(saved, "settings.prop");
		Properties loaded = ConfigFileStore.loadProperties("settings.prop");
		assertEquals("dark", loaded.getProperty("theme"));
		assertTrue(Long.parseLong(loaded.getProperty("LastSaveTime")) > 0);
		assertTrue(new java.io.File(Environment.getExternalStorageDirectory(), "Android/settings.prop").isFile());
		assertTrue(ConfigFileStore.loadProperties("missing.prop").isEmpty());
	}
}
