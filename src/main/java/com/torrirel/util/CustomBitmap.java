package com.torrirel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CustomBitmap {
	/**
	 * Worked example: a 800x1000 image with a 400x250 request gives width ratio 2 and height ratio
	 * 4, so 2 is returned.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight) throws Exception {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height/ (float) reqHeight);
			final int widthRatio = Math.round((float) width/ (float) reqWidth);
			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}
	private static Bitmap decodeSampledBitmapFromResource(byte decodedIcon[],int offset, int len, int reqWidth,int reqHeight) throws Exception {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// This first pass only fills outWidth and outHeight, without allocating pixels.
		BitmapFactory.decodeByteArray(decodedIcon, 0,decodedIcon.length, options);
		// log2 of the width ratio
		double sample_size = Math.log((double) options.outWidth / reqWidth)/ Math.log(2);
		// Decode bitmap with inSampleSize set
		options.inJustDecodeBounds = false;
		// The sample size is 2 to the truncated log2. For example, width 1000 over 240 gives log2 of
		// about 2.06, so 4. BitmapFactory treats any value of 1 or less as 1.
		options.inSampleSize = (int) Math.pow(2, (int) sample_size);
		return BitmapFactory.decodeByteArray(decodedIcon, 0,decodedIcon.length, options);
	}

	public static Bitmap getDeviceHeightWidthBitmap(byte decodedIcon[],int offset, int len, int reqWidth,int reqHeight) throws Exception {
		return decodeSampledBitmapFromResource(decodedIcon, offset, len, reqWidth,reqHeight);
	}
}
