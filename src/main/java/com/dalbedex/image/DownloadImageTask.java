package com.dalbedex.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the image at a URL, scaled when a size is given, puts it into the ImageView and tells
 * the listener; the listener gets null when the download failed.
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

	private DownloadImageListener listener;
	private ImageView imageView;
	/**
	 * Zero keeps the downloaded size; scaling happens only when both are positive.
	 */
	private int width = 0;
	private int height = 0;

	public DownloadImageTask(DownloadImageListener listener, ImageView imageView) {
		this.listener = listener;
		this.imageView = imageView;
	}

	public DownloadImageTask(DownloadImageListener listener, ImageView imageView, int width, int height) {
		this(listener, imageView);
		this.width = width;
		this.height = height;
	}

	@Override
	protected Bitmap doInBackground(String... urls) {
		try {
			// Only the first URL is used.
			InputStream in = new URL(urls[0]).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap != null && width > 0 && height > 0) {
				bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
			}
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		// On failure the view keeps its old image, but the listener is always called.
		if (result != null) {
			imageView.setImageBitmap(result);
		}
		listener.ImageDownloaded(result);
	}
}
