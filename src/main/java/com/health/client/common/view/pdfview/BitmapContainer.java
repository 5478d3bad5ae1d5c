/*
 * Int-keyed store of bitmaps with lookup, single removal and clearing.
 */
package com.health.client.common.view.pdfview;

import android.graphics.Bitmap;

public interface BitmapContainer {

	Bitmap get(int key);

	void remove(int key);

	void clear();
}
