/*
 * Callback receiving a tapped page view and the tap's x and y values.
 */
package com.health.client.common.view.pdfview;

import android.view.View;

public interface OnPageClickListener {

	void onPageTap(View view, float x, float y);

}
