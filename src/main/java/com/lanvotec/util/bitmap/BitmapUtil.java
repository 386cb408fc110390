package com.lanvotec.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

	/**
	 * @return the image at the path, fitted into the box; null for a missing or unreadable image
	 */
	public static Bitmap optimizeBitmap(String path, int maxWidth, int maxHeight) {
		// Returns null when the file is missing or cannot be decoded, since the Bitmap overload
		// passes null through.
		return optimizeBitmap(BitmapFactory.decodeFile(path), maxWidth, maxHeight);
	}

	/**
	 * @return the JPEG or PNG image, fitted into the box; null for unreadable data
	 */
	public static Bitmap optimizeBitmap(byte[] data, int maxWidth, int maxHeight) {
		// data must not be null, because its length is read before decoding.
		return optimizeBitmap(BitmapFactory.decodeByteArray(data, 0, data.length), maxWidth, maxHeight);
	}

	/**
	 * @return the bitmap scaled down, aspect kept, to fit into the box; itself when it fits
	 */
	public static Bitmap optimizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (bitmap == null) {
			return null;
		}
		// The smaller ratio makes both sides fit: 512x256 into a 128x128 box gives min(0.25, 0.5)
		// = 0.25, so the result is 128x64.
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// Never enlarges; a bitmap that already fits comes back as the same instance.
		if (scale >= 1) {
			return bitmap;
		}
		// The floor of 1 keeps a very thin side from rounding to 0, which createScaledBitmap
		// rejects.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/**
	 * @return the bitmap as JPEG bytes, empty for null
	 */
	public static byte[] bitmapToJpeg(Bitmap bitmap) {
		if (bitmap == null) {
			return new byte[0];
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100, so the JPEG keeps as much detail as the format allows.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
