package com.dorrevik.antiaddiction.util;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * Resource ids of the SDK, found by name in the package of the context given to init (the host
 * app or a plugin), so the SDK needs no R class of its own.
 */
public class Resource {
	public static final class color {
		public static int daa_tips_content;
		public static int daa_orange;
	}

	public static final class layout {
		public static int daa_common_tips;
		public static int daa_real_name;
	}

	public static final class id {
		public static int daa_title;
		public static int daa_content;
		public static int daa_extra;
		public static int daa_cancel;
		public static int daa_confirm;
		public static int daa_name;
		public static int daa_id_no;
	}

	public static final class string {
		public static int daa_empty_name;
		public static int daa_empty_id_no;
	}

	/**
	 * Each field takes the id of the resource of its name, in the resource type named by its class.
	 */
	public static void init(Context context) {
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		// Each nested class name must be a resource type, and each field name must be a resource
		// name.
		for (Class<?> type : Resource.class.getDeclaredClasses()) {
			for (Field field : type.getDeclaredFields()) {
				try {
					// getIdentifier gives 0 for a name that is not found, so a missing resource
					// leaves the field at 0, with no error here.
					field.setInt(null, res.getIdentifier(field.getName(), type.getSimpleName(), pkg));
				} catch (IllegalAccessException e) {
					// Only reflection access errors are caught, and they leave the field as it
					// was.
					e.printStackTrace();
				}
			}
		}
	}
}
