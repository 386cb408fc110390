/*
 * Declares what the SDK asks of a share plug-in: posting, account access and sign-out, names,
 * icon, region, shareable targets, ordering data and self-checks. Most methods take a Context, an
 * untyped parameter map and a KTPluginExecutor.Callback beside a direct return value.
 */
package com.lanvotec.plugin.sns;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.lanvotec.plugin.KTPluginError;
import com.lanvotec.plugin.KTPluginExecutor.Callback;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A share plug-in that the SDK loads: created with new, then started with onCreate(context).
 */
public abstract class KTPluginSnsBase {

	public abstract void onCreate(Context context);

	public abstract boolean postStatus(Context context, HashMap params, Callback callback);

	public abstract KTSNSAccount account(Context context, HashMap params, Callback callback);

	public abstract void clearAuthorization(Context context, HashMap params, Callback callback);

	public abstract String localizedName(Context context);

	/**
	 * An overload of the one-argument localizedName that also takes params and a callback.
	 */
	public abstract String localizedName(Context context, HashMap params, Callback callback);

	public abstract Drawable localizedIcon(Context context, HashMap params, Callback callback);

	public abstract String region(Context context, HashMap params, Callback callback);

	public abstract String[] shareableTargets(Context context, HashMap params, Callback callback);

	public abstract String getName(Context context);

	public abstract String getCategory(Context context);

	public abstract int getPriority(Context context);

	public abstract String getVersion(Context context);

	public abstract Object property(Context context, String key);

	/**
	 * Unlike the raw maps of the other methods, the params here are typed String to Object.
	 */
	public abstract ArrayList<KTPluginError> integrationError(Context context, HashMap<String, Object> params);

	public abstract boolean checkAvailability(Context context, HashMap params, Callback callback);
}
