/*
 * Packs red, green and blue components, with an optional 0–1 alpha scaled to 0–255, into ARGB
 * ints.
 */
package com.brinedor.instapage.Utils;

import android.graphics.Color;

public class ColorUtil {

	public static int RGBCOLOR(int r, int g, int b)
	{
		return Color.rgb(r, g, b);
	}
	
	public static int RGBACOLOR(int r, int g, int b, float alpha)
	{
		return Color.argb((int)(alpha*255.0f), r, g, b);
	}
}
