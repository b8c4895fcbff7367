/*
 * Resolves resources by name at run time with getIdentifier against the app's own package name, so
 * the SDK's layouts, ids, strings and drawables must be packaged in the host app. The string and
 * colour getters pass the id straight on, while the drawable getters turn a missing id into null.
 */
package com.obbenex.sdk.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

/**
 * Looks resources up by name in the app's package; an id of 0 means there is none.
 */
public class ResourcesUtil {

	private static int getId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getLayoutId(Context context, String name) {
		return getId(context, name, "layout");
	}

	public static int getViewID(Context context, String name) {
		return getId(context, name, "id");
	}

	public static int getDrawableId(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static String getStringFormResouse(Context context, String name) {
		// A missing name gives id 0, and getString then throws Resources.NotFoundException; the
		// colour lookup behaves the same way.
		return context.getResources().getString(getId(context, name, "string"));
	}

	public static ColorStateList getColorState(Context context, String name) {
		return context.getResources().getColorStateList(getId(context, name, "color"));
	}

	/** The drawable of that name, or null when there is none. */
	public static Drawable getDrawable(Context context, String name) {
		int id = getDrawableId(context, name);
		return id == 0 ? null : context.getResources().getDrawable(id);
	}

	/** The nine-patch drawable of that name (given with its ".9"), or null when there is none. */
	public static NinePatchDrawable getNinePatchDrawable(Context context, String name, int density) {
		// Drops ".9" from the name; for example, "dkm_bg.9" looks up "dkm_bg".
		Drawable drawable = getDrawable(context, name.replace(".9", ""));
		// Also returns null when the drawable exists but is not a nine-patch.
		return drawable instanceof NinePatchDrawable ? (NinePatchDrawable) drawable : null;
	}
}
