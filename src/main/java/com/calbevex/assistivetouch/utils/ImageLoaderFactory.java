/*
 * Lazily sets up and hands out the shared Universal Image Loader and one default display-options
 * object, both held in static fields. getInstance performs the one-time init with a 3-thread pool,
 * 2 MB memory cache and MD5-named disk files, so it must run before the loader is used.
 */
package com.calbevex.assistivetouch.utils;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ImageLoaderFactory {
	private static ImageLoader imageLoader;

	private static DisplayImageOptions DEFAULT_DISPLAY_IMAGE_OPTIONS;

	public static ImageLoader getInstance(Context context) {
		if (imageLoader == null) {
			// 创建imageLoader的配置项
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
					.threadPoolSize(3)// 线程池大小为3
					.threadPriority(Thread.NORM_PRIORITY)// 线程的优先级，与普通线程相同
					.memoryCacheSize(2 * 1024 * 1024)// 内存缓存大小为2M
					.denyCacheImageMultipleSizesInMemory()// 防止同一个图片在内存中存在多份缓存
					.discCacheFileNameGenerator(new Md5FileNameGenerator())
					.build();
			// The library's own singleton is reused, so only the first call's context reaches the
			// configuration.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		}
		return imageLoader;
	}

	public static DisplayImageOptions getDefaultDisplayImageOptions() {
		// Only disc caching is switched on; every other option keeps the library default.
		if (DEFAULT_DISPLAY_IMAGE_OPTIONS == null) {
			// 创建默认的图片显示选项
			DEFAULT_DISPLAY_IMAGE_OPTIONS = new DisplayImageOptions.Builder()
					.cacheOnDisc(true)// 开启disc缓存
					.build();
		}
		return DEFAULT_DISPLAY_IMAGE_OPTIONS;
	}
}
