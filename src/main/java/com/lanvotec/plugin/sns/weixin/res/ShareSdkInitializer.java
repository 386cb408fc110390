/*
 * initialize() must run before any id here is read; until then each field holds 0. It starts
 * ShareSDK with the context, then walks every nested class and sets each public static field to
 * the id of the app resource whose type is the nested class's simple name and whose name is the
 * field's name.
 */
package com.lanvotec.plugin.sns.weixin.res;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;

import java.lang.reflect.Field;

/**
 * Starts ShareSDK and looks up the plug-in's resources by name in the app's resources, since the
 * plug-in ships without an R class of its own.
 */
public class ShareSdkInitializer {

	/**
	 * The nested class names must match Android resource types exactly, since getSimpleName()
	 * supplies the type in the lookup.
	 */
	public static final class string {
		/**
		 * Each field name must match a resource name; e.g. plugin_name is looked up as the string
		 * resource plugin_name in the app's package.
		 */
		public static int plugin_name;
		public static int plugin_category;
		public static int plugin_version;
		public static int region;
		public static int target_weixin;
		public static int target_weixin_moments;
		public static int name_weixin;
		public static int name_weixin_moments;
		public static int image_type;
		public static int image_path_type;
		public static int weixin_unavailable_description;
		public static int weixin_unavailable_reason;
		public static int weixin_unavailable_suggestion;
		public static int network_unavailable_description;
		public static int network_unavailable_reason;
		public static int network_unavailable_suggestion;
		public static int missing_activity_description;
		public static int missing_activity_reason;
		public static int missing_activity_suggestion;
		public static int missing_permission_description;
		public static int missing_permission_reason;
		public static int missing_permission_suggestion;
		public static int image_too_large_description;
		public static int image_too_large_reason;
		public static int error_missing_target;
		public static int error_missing_param;
	}

	public static final class drawable {
		public static int icon_weixin;
		public static int icon_weixin_moments;
	}

	public static final class array {
		public static int shareable_targets;
	}

	public static final class integer {
		public static int plugin_priority;
	}

	public static void initialize(Context context) {
		// ShareSDK is started before any id is looked up.
		ShareSDK.start(context);
		for (Class<?> type : ShareSdkInitializer.class.getDeclaredClasses()) {
			for (Field field : type.getFields()) {
				try {
					// getIdentifier returns 0 for a name it cannot find, so a missing resource
					// leaves its field at 0 without an error.
					field.setInt(null, context.getResources().getIdentifier(field.getName(), type.getSimpleName(),
							context.getPackageName()));
				} catch (IllegalAccessException e) {
					// Rethrown unchecked, which ends initialize() partway with the remaining
					// fields unset.
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
