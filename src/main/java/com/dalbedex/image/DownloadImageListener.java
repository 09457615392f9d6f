/*
 * Callback contract through which an image download hands back its decoded Bitmap.
 */
package com.dalbedex.image;

import android.graphics.Bitmap;

public interface DownloadImageListener {

	void ImageDownloaded(Bitmap result);
}
