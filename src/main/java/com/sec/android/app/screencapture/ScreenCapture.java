/*
 * Takes a screenshot by reading the raw framebuffer through native methods from the screencapture
 * library, wrapping the bytes in a Bitmap and writing it as a quality-100 JPEG. Both capture
 * methods size the buffer from the native height and line length and from the display's pixel
 * format, try an ARGB_8888 bitmap first, and fall back to RGB_565 when the bytes do not fill it.
 * screenshotV1 writes to a caller-given path; screenshot2 writes a time-named file in DCIM and,
 * when the invert-color setting is on, swaps red and blue through fixColor. Each returns the
 * written File, or null when the read or the write fails.
 */
package com.sec.android.app.screencapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Environment;
import android.view.WindowManager;

import com.calbevex.assistivetouch.logic.AssistiveTouchLogic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ScreenCapture {
	private native boolean getFrameBuffer(byte[] surface);
    private native int getHeight();
    private native int getLineLength();
    private native int getBytePerPixel();

    	public boolean getFrameBufferData(byte[] surface) {
        return getFrameBuffer(surface);
    }

    public int getHeightData() {
        return getHeight();
    }

    public int getLineLengthData() {
        return getLineLength();
    }

    public int getBytePerPixelData() {
        return getBytePerPixel();
    }

    	static {
    		// Runs when the class first loads, so the native methods are bound before any instance
    		// can call them.
    		System.loadLibrary("screencapture");
    	}

    /**
     * version 1 没有对屏幕的颜色进度校正
     */
	public static File screenshotV1(Context context, String screenshotFilePath) {
		ScreenCapture s = new ScreenCapture();
		int width;
		int height = s.getHeightData();
		int linelength = s.getLineLengthData();

		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(windowManager.getDefaultDisplay().getPixelFormat(), info);
		int bytePerPixel = info.bytesPerPixel;
		// Width comes from the row length in bytes; e.g. 2880 bytes per line at 4 bytes per pixel
		// gives 720 pixels, so any padding at the end of a row becomes extra columns.
		width = linelength / bytePerPixel;
		// Sized for exactly width times height pixels of bytePerPixel bytes each, which the native
		// read fills.
		final byte[] surface = new byte[width * height * bytePerPixel];
		ByteBuffer b = ByteBuffer.wrap(surface);
		// A failed read leaves the buffer empty, which would be saved as a black image.
		if (!s.getFrameBufferData(surface)) {
			return null;
		}

		Bitmap screenShotBitmap;
		try {
			// copyPixelsFromBuffer throws when the buffer holds fewer bytes than the bitmap needs;
			// e.g. 720x1280 at 2 bytes per pixel gives 1,843,200 bytes against the 3,686,400
			// ARGB_8888 needs, so the catch retries with RGB_565, which needs exactly 1,843,200.
			screenShotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			screenShotBitmap.copyPixelsFromBuffer(b);
		} catch (Exception e) {
			e.printStackTrace();
			screenShotBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			screenShotBitmap.copyPixelsFromBuffer(b);
		}

		FileOutputStream fos = null;
		try {
			File f = new File(screenshotFilePath);
			File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			fos = new FileOutputStream(f.getAbsolutePath());
			screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
			fos.close();
			// Cleared after a normal close so the finally block does not close the stream a second
			// time.
			fos = null;
			// Only an existing file is returned; any exception falls through to the final null.
			if (f.exists()) {
				return f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

    /**
     * 考虑到部分手机的颜色bug、也算顺便对颜色修正了一下
     */
	public static File screenshot2(Context context) {
		ScreenCapture s = new ScreenCapture();
		int width;
		int height = s.getHeightData();
		int linelength = s.getLineLengthData();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		PixelFormat info = new PixelFormat();
		PixelFormat.getPixelFormatInfo(windowManager.getDefaultDisplay().getPixelFormat(), info);
		int bytePerPixel = info.bytesPerPixel;
		width = linelength / bytePerPixel;
		final byte[] surface = new byte[width * height * bytePerPixel];
		ByteBuffer b = ByteBuffer.wrap(surface);
		// A failed read leaves the buffer empty, which would be saved as a black image.
		if (!s.getFrameBufferData(surface)) {
			return null;
		}

		Bitmap screenShotBitmap;
		try {
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.copyPixelsFromBuffer(b);
			// The invert setting is read from AssistiveTouchLogic on each capture; when set, the
			// swapped copy replaces the original, which is recycled at once to free its pixels.
			if (AssistiveTouchLogic.getInstance().isInvertColor(context)) {
				screenShotBitmap = fixColor(bitmap);
				bitmap.recycle();
			} else {
				screenShotBitmap = bitmap;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			bitmap.copyPixelsFromBuffer(b);
			if (AssistiveTouchLogic.getInstance().isInvertColor(context)) {
				screenShotBitmap = fixColor(bitmap);
				bitmap.recycle();
			} else {
				screenShotBitmap = bitmap;
			}
		}

		try {
			Date date = new Date();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
			String filename = format.format(date);
			// The name has the form yyyy-MM-dd-HH-mm-ss.jpg inside the public DCIM directory.
			String screenShotFilePath = getScreenshotSaveDir() + "/" + filename + ".jpg";

			File f = new File(screenShotFilePath);
			File parent = f.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(screenShotFilePath);
			try {
				screenShotBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
			} finally {
				// The stream is closed even if compress or flush throws; that exception is then
				// caught below and null is returned.
				fos.close();
			}
			if (f.exists()) {
				return f;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * 颜色修正，修正一部分手机的R、B颜色反转bug。
     */
    public static Bitmap fixColor(Bitmap oldBitmap) {
        Bitmap destBitmap;
        int color;
        int[] pixels;
        int width = oldBitmap.getWidth();
        int height = oldBitmap.getHeight();
        destBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Works one row at a time through a single width-sized int array, so only one row of
        // pixels is held beyond the two bitmaps.
        pixels = new int[width];
        for (int i = 0; i < height; i++) {
            oldBitmap.getPixels(pixels, 0, width, 0, i, width, 1);
            for (int j = 0; j < pixels.length; j++) {
                color = pixels[j];
                int b = Color.blue(color);
                int g = Color.green(color);
                int r = Color.red(color);
                // Color.rgb sets alpha to 255, so any transparency in the source is dropped; e.g.
                // a pixel with red 200 and blue 10 comes out with red 10 and blue 200.
                color = Color.rgb(b, g, r);
                pixels[j] = color;
            }
            destBitmap.setPixels(pixels, 0, width, 0, i, width, 1);
        }
        return destBitmap;
    }

	public static String getScreenshotSaveDir() {
		// The public DCIM directory on external storage; screenshot2 creates it when it is
		// missing.
		File sdcardDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		return sdcardDirectory.getAbsolutePath();
	}

}
