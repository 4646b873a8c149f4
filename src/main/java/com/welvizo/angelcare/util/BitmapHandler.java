/*
 * Prepares bitmaps for upload and display: rotation by the photo's EXIF orientation, shrinking to
 * a 500px longest side, and a centred square crop scaled to a given size. The three bitmap methods
 * return null for null input and hand back the same bitmap object when no change is needed.
 * FlushedInputStream wraps a stream so that skip() keeps going until the requested count or end of
 * stream.
 */
package com.welvizo.angelcare.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.welvizo.angelcare.MyApplication;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 上传和显示图片时用到的图片处理。
 */
public class BitmapHandler {

	private static final String TAG = "BitmapHandler";
	// 上传图片的最长边（px）
	private static final int MAX_SIDE = 500;

	/**
	 * 按照照片文件EXIF中的方向把图片转正。读不到方向时原样返回。
	 */
	public static Bitmap resetImageOrientation(String filePath, Bitmap bitmap) {
		if (bitmap == null)
			return null;
		// Degree stays 0 for normal, mirrored or transposed orientations and when the EXIF read
		// throws, so those cases return the input bitmap unchanged.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(filePath);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			if (MyApplication.inDebug)
				e.printStackTrace();
		}
		if (degree == 0)
			return bitmap;
		MyApplication.log(TAG, "rotate [" + degree + "]");
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		// With a 90 or 270 degree matrix the new bitmap's width and height are swapped relative to
		// the source.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 把图片缩小到最长边不超过500px，小图原样返回。
	 */
	public static Bitmap decodeFile(Bitmap bitmap) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int max = Math.max(w, h);
		if (max <= MAX_SIDE)
			return bitmap;
		// Example: 2000x1000 gives scale 0.25, so the result is 500x250; the longer side always
		// lands on MAX_SIDE.
		float scale = (float) MAX_SIDE / max;
		// Math.max(1, ...) stops a very thin image from rounding a side down to zero pixels.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(w * scale)),
				Math.max(1, Math.round(h * scale)), true);
	}

	/**
	 * 取图片中间的正方形，并缩放为size x size。
	 */
	public static Bitmap getSquarePic(Bitmap bitmap, int size) {
		if (bitmap == null)
			return null;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		// Offsets centre the crop: 800x600 gives side 600, x offset 100, y offset 0.
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		if (side == size)
			return square;
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	/**
	 * BitmapFactory.decodeStream在网络流上skip()不足时会解码失败，
	 * 这里的skip()会一直跳过到要求的字节数或流结束为止。
	 */
	public static class FlushedInputStream extends FilterInputStream {

		public FlushedInputStream(InputStream inputStream) {
			super(inputStream);
		}

		@Override
		public long skip(long n) throws IOException {
			long totalBytesSkipped = 0L;
			while (totalBytesSkipped < n) {
				long bytesSkipped = in.skip(n - totalBytesSkipped);
				// When the wrapped skip makes no progress, one read() tells end of stream from a
				// stalled skip, so each pass either advances by at least one byte or leaves the
				// loop.
				if (bytesSkipped == 0L) {
					if (read() < 0) {
						break; // 流结束
					} else {
						bytesSkipped = 1; // 读掉了一个字节
					}
				}
				totalBytesSkipped += bytesSkipped;
			}
			return totalBytesSkipped;
		}
	}
}
