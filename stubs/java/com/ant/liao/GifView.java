/*
 * Stand-in for the com.ant.liao GIF view library (not available here).
 * The app only declares a field of this type, so it is a plain View.
 */
package com.ant.liao;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class GifView extends View {

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
