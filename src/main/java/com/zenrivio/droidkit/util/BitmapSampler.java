/*
 * Decodes images near a requested width and height. It first reads only the bounds, then picks a
 * power-of-two sample size, then does the real decode. The source can be a file path, a file
 * descriptor or a stream. A video file gets a system thumbnail instead, and Bitmap2Bytes turns a
 * bitmap into PNG bytes.
 */
package com.zenrivio.droidkit.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;

public class BitmapSampler
{
	/**
	 * Videos get a mini thumbnail. Other files are decoded twice: first for bounds only, then at
	 * the computed sample size.
	 */
	public static Bitmap decodeSampledBitmapFromLocalDisk(String localPath,
			int reqWidth, int reqHeight)
	{
		// The MIME type comes from the text after the last dot. With no dot, lastIndexOf gives -1,
		// so the whole path is looked up. An unknown type becomes "" so that startsWith never sees
		// null.
		String MimeType = Objects.toString(MimeTypeUtils.getMimeType(localPath.substring(localPath.lastIndexOf('.') + 1)), "");
		if (MimeType.startsWith("video")) {
			// Returns null when the video cannot be read.
			return ThumbnailUtils.createVideoThumbnail(localPath,
					MediaStore.Images.Thumbnails.MINI_KIND);
		}
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The bounds pass fills outWidth and outHeight without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(localPath, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(localPath, options);
	}

	/**
	 * Returns 1 or a power of two. For example, a 4000x3000 image with a 500x500 request gives 8,
	 * which decodes to 500x375.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqheight)
	{
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// No sampling happens when the image already fits within both limits.
		if (height > reqheight || width > reqWidth) {
			inSampleSize = 2;
			int halfHeight = height / 2;
			int halfwidth = width / 2;
			// Trace for 4000x3000 at 500x500: the halves are 2000x1500. With a sample of 2, the
			// results 1000 and 750 keep the loop going. With 4, width 500 is still >= 500, so it
			// goes on. With 8, the results 250 and 187 end the loop, so the answer is 8. The loop
			// continues while either dimension is still at or over its limit.
			while ((halfHeight / inSampleSize) >= reqheight
					|| (halfwidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * Uses the same two-pass decode as the path version, reading from the descriptor. The caller
	 * keeps the descriptor and closes it.
	 */
	public static Bitmap decodeFileDescriptor(ParcelFileDescriptor descriptor,
			int reqWidth, int reqHeight)
	{
		final FileDescriptor fd = descriptor.getFileDescriptor();
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFileDescriptor(fd, null, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth,
				reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFileDescriptor(fd, null, options);
	}

	public static Bitmap decodeFromInputStream(InputStream inputStream,
			int reqWidth, int reqHeight)
	{
		BufferedInputStream inputStreamnew = null;
		Bitmap mBitmap = null;
		try {
			inputStreamnew = new BufferedInputStream(inputStream);
			// The mark lets reset rewind to the start for the second decode. The read limit is
			// the whole stream, however much the bounds pass reads.
			inputStreamnew.mark(Integer.MAX_VALUE);
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(inputStreamnew, null, options);
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			options.inJustDecodeBounds = false;
			// If the mark was lost, reset throws an IOException. The catch block swallows it and
			// mBitmap stays null.
			inputStreamnew.reset();
			mBitmap = BitmapFactory.decodeStream(inputStreamnew, null, options);
		} catch (IOException e) {
		} finally {
			if (inputStreamnew != null) {
				try {
					// Closing the buffered wrapper also closes the caller's stream.
					inputStreamnew.close();
					inputStreamnew = null;
				} catch (IOException e1) {
				}
			}
		}

		// This is null if either decode failed or the stream could not be rewound.
		return mBitmap;
	}

	public static byte[] Bitmap2Bytes(Bitmap bm)
	{
		// A null bitmap gives null. Otherwise the result is the full PNG encoding.
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		// The whole encoded image is held in memory as one array.
		return baos.toByteArray();
	}
}
