/*
 * Bridges the ElmeTia, KTLeaderboard, KTFriendship and KTAccountManager Java calls to a game host,
 * forwarding requests inward and routing each asynchronous result back out by one of two paths.
 * When sIsPlatformUnity is true, a result becomes JSON shaped like
 * {"what":code,"params":...,"requestInfo":...} and goes to a caller-named Unity object and method
 * through a reflective UnityPlayer.UnitySendMessage call. Otherwise the raw Java objects go to one
 * of four native dispatchEvent2C4 methods, inside a Runnable handed to Tools.runOnUiThread. The
 * flag is read each time a result arrives, so setOwnerActivity or getIsPlatformUnity must run
 * before listeners fire if results are to reach Unity.
 */
package com.elmetia.open;

import android.app.Activity;
import android.text.TextUtils;

import com.lanvotec.util.KTLog;
import com.elmetia.core.ChannelId;
import com.elmetia.core.WhatMessage;
import com.elmetia.o.OwnerActivity;
import com.elmetia.response.parse.LanvotecRewardItemPagination;
import com.elmetia.tools.Tools;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *    描述：与C++交互的Adapter
 */

public class LanvotecAdapter {

	/**
	 * Every KTLog call in this class passes this tag, so a single filter on it gathers both the
	 * outgoing calls and the returning callbacks.
	 */
	private static final String TAG = "LanvotecAdapter";
	
	static {
	    // The four libraries load once, when the class is first initialised and before any static
	    // method runs. The native dispatchEvent2C4 methods below are bound against them. If any
	    // library is missing, System.loadLibrary throws UnsatisfiedLinkError, class initialisation
	    // fails, and no method of this class can then be used.
	    System.loadLibrary("ElmeTia");
	    System.loadLibrary("KTAccountmanager");
	    System.loadLibrary("KTFriendship");
	    System.loadLibrary("KTLeaderboard");
	}

	// "what" codes sent to Unity / C++
	private static final int DidAppear = 0;
	private static final int DidDisappear = 1;
	private static final int DidDispatchReward = 2;
	private static final int ShouldShowTip = 3;
	private static final int AvailabilityChanged = 4;
	/**
	 * Codes fall into ranges by source. 0 to 4 are ElmeTia events sent through
	 * dispatchEvent2C4ElmeTia, 100 to 104 are account results through
	 * dispatchEvent2C4KTAccountmanager, 200 and 201 are friendship results through
	 * dispatchEvent2C4KTFriendship, and 300 to 302 are leaderboard results through
	 * dispatchEvent2C4KTLeaderboard. Unity JSON carries the same number in its what field, so
	 * receivers on both sides must stay in step with these values.
	 */
	private static final int LoginStatusChanged = 100;
	private static final int UserProfile = 101;
	private static final int LoginViewLogin = 102;
	private static final int LoginWithGame = 103;
	private static final int SetNickName = 104;
	private static final int FriendList = 200;
	private static final int AddFriends = 201;
	private static final int ReqFriendsLeaderboard = 300;
	private static final int ReqGlobalLeaderboard = 301;
	private static final int ReportScore = 302;
	/**
	 * Only the Unity path uses this code. Every failed request reports what 1000 with params
	 * {code, description}, so a Unity receiver learns which call failed from requestInfo or from
	 * the callback object and method it arrives on. The native path instead keeps the request's
	 * own code and passes isSuccess false together with the KTError.
	 */
	private static final int Error = 1000;

	/**
	 * Holds the activity last given to setOwnerActivity. The native branches take their activity
	 * from OwnerActivity.get(), which setOwnerActivity fills with the same object.
	 */
	private static Activity sOwner = null;
    private static boolean sInitialized = false;
    /**
     * Picks the delivery route for every callback: true sends JSON to Unity and false calls the
     * native dispatch methods. It starts false, so results that arrive before setOwnerActivity or
     * getIsPlatformUnity has set it go to native code, even inside a Unity game.
     */
    private static boolean sIsPlatformUnity = false;
	
	/**
	 * Reads the static field currentActivity of com.unity3d.player.UnityPlayer by reflection, so
	 * no compile-time Unity dependency is needed. It returns null when the class is absent, when
	 * the field is missing or when the read throws, because every exception is swallowed.
	 */
	private static Object getUnityActivity() {
		Object unityActivity = null;
		try {
			Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
			// Class.forName throws ClassNotFoundException rather than returning null, so a missing
			// class lands in the catch block and this test passes whenever the lookup succeeds.
			if(c != null) {
				unityActivity = c.getField("currentActivity").get(null);
				return unityActivity;
			}
		} catch (Exception e) {}
		// Reached only after an exception in the lookup, since a successful read returns above.
		// The null result then makes setOwnerActivity choose the native route.
		KTLog.d(TAG, "enter unityActivity, can not get the currentActivity from UnityPlayer");
		return unityActivity;
	}
	
	

    /**
     * Delivers one string to a Unity script by invoking the static UnitySendMessage(String,
     * String, String), found by reflection, with the target object name, its method name and the
     * payload. Every Unity branch in this class goes through here. Failures are logged and never
     * thrown back into the SDK listener that called it.
     */
    private static void unitySendMessage(final String callbackObj, final String callbackMethod, final String messageContent) {
        KTLog.d(TAG, "enter unitySendMessage, callbackObj = " + callbackObj);
        KTLog.d(TAG, "enter unitySendMessage, callbackMethod = " + callbackMethod);
        KTLog.d(TAG, "enter unitySendMessage, messageContent = " + messageContent);
        // All three arguments must be non-empty. TextUtils.isEmpty treats both null and "" as
        // empty, so a caller who passed "" as callbackObj gets past the listeners' null checks but
        // still has the message dropped here, with only a warning.
        if (!TextUtils.isEmpty(callbackObj) && !TextUtils.isEmpty(callbackMethod) && !TextUtils.isEmpty(messageContent)) {
            try {
                Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
                KTLog.d(TAG, "enter unitySendMessage, c = " + c);
                if (c != null) {
                    // The parameter types must match the Unity method exactly. Any other signature
                    // makes getMethod throw NoSuchMethodException, and the catch below logs it.
                    Method m = c.getMethod("UnitySendMessage", String.class, String.class, String.class);
                    KTLog.d(TAG, "enter unitySendMessage, m = " + m);
                    // UnitySendMessage is static, so Method.invoke ignores the receiver argument
                    // c. An exception thrown inside Unity's method arrives wrapped in
                    // InvocationTargetException.
                    m.invoke(c, callbackObj, callbackMethod, messageContent);
                } else {
                    KTLog.w(TAG, "enter unitySendMessage, c == null");
                }
            } catch (Exception e) {
                // Catching Exception keeps every reflective failure here, whether a missing class
                // or method, an access error or a wrapped exception. The calling listener
                // therefore returns normally and the message is simply lost.
                e.printStackTrace();
                KTLog.w(TAG, "enter unitySendMessage, can not sendMessage to Unity",
                        e);
            }

        } else {
            KTLog.w(TAG, "enter unitySendMessage, parameter is null");
        }

    }
    
    /**
     * Records the host activity and chooses the delivery route. Call it before registering
     * listeners or issuing requests whose results should reach Unity, because each callback reads
     * sIsPlatformUnity when it fires. Calling it again with another activity recomputes the flag.
     */
    public static void setOwnerActivity(Activity owner) {
    		KTLog.d(TAG, "enter setOwnerActivity, owner = " + owner);
        sOwner = owner;
        // OwnerActivity.get() is what every native branch below passes to Tools.runOnUiThread, so
        // this call is what supplies those branches with their activity.
        OwnerActivity.set(owner);
        Object unityActivity = getUnityActivity();
        KTLog.d(TAG, "enter setOwnerActivity, unityActivity = " + unityActivity);
        // Unity is chosen only when the given activity is the very same object as
        // UnityPlayer.currentActivity. A plain native app without the UnityPlayer class gets null
        // here, so the flag is false. A Unity game passing currentActivity gets true. A Unity game
        // passing some other activity of its own gets false and is routed to native code.
        sIsPlatformUnity = (unityActivity != null && owner == unityActivity);
        KTLog.d(TAG, "enter setOwnerActivity, sIsPlatformUnity = " + sIsPlatformUnity);
    }

    /**
     * Despite the get prefix it returns nothing. It overwrites sIsPlatformUnity with whether
     * UnityPlayer can be loaded at all, ignoring which activity owns the bridge. Whichever of this
     * method and setOwnerActivity runs last decides the route.
     */
    public static void getIsPlatformUnity() {
        try {
            Class<?> c = Class.forName("com.unity3d.player.UnityPlayer");
            // Class.forName either returns a class or throws, so this assignment always yields
            // true, and false comes only from the catch.
            sIsPlatformUnity = c != null;
        } catch (Exception e) {
            sIsPlatformUnity = false;
        }
        KTLog.w(TAG, "enter getIsPlatformUnity, sIsPlatformUnity is "
                + sIsPlatformUnity);
    }

    /**
     * Read afresh in every callback rather than captured at registration, so changing the route
     * later also redirects listeners that are already registered.
     */
    private static boolean isPlatformUnity() {
        KTLog.d(TAG, "enter isPlatformUnity, sIsPlatformUnity = " + sIsPlatformUnity);
        return sIsPlatformUnity;
    }

    /**
     * Rewards go to Unity as {"what":2,"params":[{typeId,name,value},...]}. On the C++ side the
     * list is wrapped in a LanvotecRewardItemPagination and passed as the third native argument.
     */
    public static void setOnDispatchRewardsListener(final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setOnDispatchRewardsListener");
        ElmeTia.setOnDispatchRewardsListener(new ElmeTia.OnDispatchRewardsListener() {
            @Override
            public void onDispatchRewards(final ArrayList<KTRewardItem> rewards) {
                // Each reward event picks its route when it is delivered, using the callback names
                // captured when the listener was registered.
                if (isPlatformUnity()) {
                    KTLog.d(TAG, "enter onDispatchRewards, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                    // Only null is rejected here. Empty names pass this check and are dropped
                    // later by unitySendMessage.
                    if (callbackObj != null && callbackMethod != null) {
                        JSONObject message = new JSONObject();
                        try {
                            message.put("what", DidDispatchReward);
                            JSONArray params = new JSONArray();
                            KTRewardItem reward = null;
                            JSONObject param = null;
                            // Builds one JSON object per reward, in list order. For instance,
                            // rewards (typeId 1, name "coin", value 50) and (typeId 2, name "gem",
                            // value 5) produce params
                            // [{"typeId":1,"name":"coin","value":50},{"typeId":2,"name":"gem","value":5}].
                            // An empty list yields params [].
                            for (int i = 0; i < rewards.size(); i++) {
                                reward = rewards.get(i);
                                param = new JSONObject();
                                param.put("typeId", reward.getTypeId());
                                param.put("name", reward.getName());
                                param.put("value", reward.getValue());
                                params.put(param);
                            }
                            message.put("params", params);
                        } catch (JSONException e) {
                            KTLog.e(TAG, "onDispatchRewards failed", e);
                        }
                        unitySendMessage(callbackObj, callbackMethod, message.toString());
                    } else {
                        KTLog.w(TAG, "enter onDispatchRewards, callback is null");
                    }
                } else {
                	KTLog.d(TAG, "enter onDispatchRewards, C++ Platform");
                    // The native side receives the list wrapped in this object rather than as the
                    // bare ArrayList. It is final so that the Runnable below can capture it.
                    final LanvotecRewardItemPagination lanvotecRewardItemPagination = new LanvotecRewardItemPagination();
                    lanvotecRewardItemPagination.setRewards(rewards);
                    // On the C++ side the native call is made inside the Runnable handed to
                    // Tools.runOnUiThread together with OwnerActivity.get(), never straight from
                    // the listener.
                    Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
                        @Override
                        public void run() {
                            // isSuccess is a fixed false here, and the pagination object is the
                            // only payload the native side gets.
                            dispatchEvent2C4ElmeTia(DidDispatchReward, false, lanvotecRewardItemPagination);
                        }
                    });
                }
            }
        });
    }

    /**
     * The callback names are captured for the life of the registered listener. Registering again
     * hands ElmeTia.setOnAppearListener a new listener that carries the new names.
     */
    public static void setOnAppearListener(final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setOnAppearListener");
        ElmeTia.setOnAppearListener(new ElmeTia.OnAppearListener() {

            @Override
            public void onAppear() {
                if (isPlatformUnity()) {
                    KTLog.d(TAG, "enter onAppear, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                    if (callbackObj != null && callbackMethod != null) {
                        // Appear and disappear events are serialised by WhatMessage, not by
                        // building JSON here. Field what carries the code, 0 for appear here.
                        WhatMessage message = new WhatMessage();
                        message.what = DidAppear;
                        unitySendMessage(callbackObj, callbackMethod, message.toJson());
                    } else {
                        KTLog.w(TAG, "enter onAppear, callback is null");
                    }
                } else {
                	KTLog.d(TAG, "enter onAppear, C++ Platform");
                    Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
                        @Override
                        public void run() {
                            // An appear event carries no data, so args is null and the boolean
                            // slot is a fixed false.
                            dispatchEvent2C4ElmeTia(DidAppear, false, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Works like setOnAppearListener, but reports code 1 (DidDisappear): through WhatMessage on
     * Unity, and through a native call with null args otherwise.
     */
    public static void setOnDisappearListener(final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setOnDisappearListener");
        ElmeTia.setOnDisappearListener(new ElmeTia.OnDisappearListener() {

            @Override
            public void onDisappear() {
                if (isPlatformUnity()) {
                    KTLog.d(TAG, "enter onDisappear, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                    if (callbackObj != null && callbackMethod != null) {
                        WhatMessage message = new WhatMessage();
                        message.what = DidDisappear;
                        unitySendMessage(callbackObj, callbackMethod, message.toJson());
                    } else {
                        KTLog.w(TAG, "enter onDisappear, callback is null");
                    }
                } else {
                	KTLog.d(TAG, "enter onDisappear, C++ Platform");
                    Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
                        @Override
                        public void run() {
                            dispatchEvent2C4ElmeTia(DidDisappear, false, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Reports whether ElmeTia has new activity to show. For true, Unity gets
     * {"what":3,"params":{"hasNewActivity":true}}. The native side gets no args and reads the flag
     * from the isSuccess position, so there the second argument means hasActivity, not success.
     */
    public static void setOnActivityStatusChangedListener(
            final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setOnActivityStatusChangedListener");
        ElmeTia.setOnActivityStatusChangedListener(new ElmeTia.OnActivityStatusChangedListener() {

            @Override
            public void onActivityChanged(final boolean hasActivity) {
                if (isPlatformUnity()) {
                    KTLog.d(TAG, "enter onActivityChanged, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                    if (callbackObj != null && callbackMethod != null) {
                    	KTLog.d(TAG, "onActivityChanged dispatch isHasNew=" + hasActivity);
                    		JSONObject message = new JSONObject();
                        try {
                            message.put("what", ShouldShowTip);
                            JSONObject params = new JSONObject();
                            params.put("hasNewActivity", hasActivity);
                            message.put("params", params);
                        } catch (JSONException e) {
                        	KTLog.e(TAG, "onDispatchRewards failed", e);
                        }
                        unitySendMessage(callbackObj, callbackMethod, message.toString());
                    } else {
                        KTLog.w(TAG, "enter onActivityChanged, callback is null");
                    }
                } else {
                	KTLog.d(TAG, "enter onActivityChanged, C++ Platform");
                    Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                        @Override
                        public void run() {
                            dispatchEvent2C4ElmeTia(ShouldShowTip, hasActivity, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Follows the same pattern for availability: Unity gets what 4 with params
     * {"isEnabled":enabled}. For example, {"what":4,"params":{"isEnabled":false}} is sent when
     * ElmeTia reports the feature disabled.
     */
    public static void setOnAvailabilityChangedListener(
            final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setOnAvailabilityChangedListener");
        ElmeTia.setOnAvailabilityChangedListener(new ElmeTia.OnAvailabilityChangedListener() {

            @Override
            public void onAvailabilityChanged(final boolean enabled) {
                if (isPlatformUnity()) {
                    KTLog.d(TAG, "enter onAvailabilityChanged, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                    if (callbackObj != null && callbackMethod != null) {
                    	KTLog.d(TAG, "onAvailabilityChanged dispatch isEnabled=" + enabled);
                    		JSONObject message = new JSONObject();
                        try {
                            message.put("what", AvailabilityChanged);
                            JSONObject params = new JSONObject();
                            params.put("isEnabled", enabled);
                            message.put("params", params);
                        } catch (JSONException e) {
                        	KTLog.e(TAG, "onAvailabilityChanged failed", e);
                        }
                        unitySendMessage(callbackObj, callbackMethod, message.toString());
                    } else {
                        KTLog.w(TAG, "enter onAvailabilityChanged, callback is null");
                    }
                } else {
                	KTLog.d(TAG, "enter onAvailabilityChanged, C++ Platform");
                    Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                        @Override
                        public void run() {
                            // As with ShouldShowTip, the boolean slot carries the enabled state,
                            // so for code 4 native code must read it as a value, not as a success
                            // flag.
                            dispatchEvent2C4ElmeTia(AvailabilityChanged, enabled, null);
                        }
                    });
                }
            }
        });
    }

    /**
     * Native entry for ElmeTia events, bound through JNI to the libraries loaded in the static
     * block. Every caller in this class ignores the returned Object.
     */
    public static native Object dispatchEvent2C4ElmeTia(int what, boolean isSuccess,Object args);

    /**
     * Like the forwarders that follow it down to setNotificationEnabled, this logs and then calls
     * the ElmeTia method of the same name, so the behaviour is ElmeTia's.
     */
    public final static void showLanvotecView() {
    		KTLog.d(TAG, "enter showLanvotecView");
        ElmeTia.show();
    }
 
    public final static void dismiss() {
    		KTLog.d(TAG, "enter dismiss");
        ElmeTia.dismiss();
    }

    /**
     * Returns ElmeTia's answer unchanged; nothing is cached on this side.
     */
    public final static boolean isEnabled() {
    		KTLog.d(TAG, "enter isEnabled");
        return ElmeTia.isEnabled();
    }

    public final static boolean isShowing() {
    		KTLog.d(TAG, "enter isShowing");
        return ElmeTia.isShowing();
    }

    /**
     * imagePath and description reach ElmeTia unchecked, so the validity of the path is up to the
     * caller and ElmeTia.
     */
    public final static void shareImageToKT(String imagePath, String description) {
    		KTLog.d(TAG, "enter shareImageToKT, imagePath = " + imagePath + "; description = " + description);
        ElmeTia.shareImageToKT(imagePath, description);
    }

    public final static void shareScreenshotToKT(String description) {
    		KTLog.d(TAG, "enter shareScreenshotToKT, description = " + description);
        ElmeTia.shareScreenshotToKT(description);
    }

    /**
     * degree is passed on as given, so any range limit is ElmeTia's to enforce.
     */
    public final static void setScreenshotRotation(float degree) {
    		KTLog.d(TAG, "enter setScreenshotRotation, degree = " + degree);
        ElmeTia.setScreenshotRotation(degree);
    }

    public final static void captureScreenshotAndShare() {
    }

	/**
	 * Unlike its neighbours it writes no log line, so frequent calls add nothing to the trace.
	 */
	public final static void update() {
	    ElmeTia.update();
	}
    
    public final static void setNotificationEnabled(boolean isEnabled) {
    		KTLog.d(TAG, "enter setNotificationEnabled, isEnabled = " + isEnabled);
        ElmeTia.setNotificationEnabled(isEnabled);
    }

    public final static void setChannelId(String channelId) {
    		KTLog.d(TAG, "enter setChannelId, channelId = " + channelId);
        // The channel id goes to core class ChannelId. It is not passed to ElmeTia.
        ChannelId.set(channelId);
    }

    public static void setOnRegisterWithUserNameListener(String callbackObj, String callbackMethod) {
        
    }

    public final static void registerWithUserName(String userName, String password) {
        
    }

    public static void setOnLoginWithUserNameListener(String callbackObj, String callbackMethod) {
        
    }

    public final static void loginWithUserName(String userName, String password) {
        
    }

    public final static void loginWithUsername(String userName, String passWord) {
    		KTLog.d(TAG, "enter loginWithUsername  userName=" + userName);
    }
    
    public final static void loginWithSNS(String channelId, String channelUserId) {
    		KTLog.d(TAG, "enter loginWithSNS  channelId=" + channelId +",channelUserId=" +channelUserId);
    }
    
    public final static void loginWithDeviceId(String deviceid) {
    		KTLog.d(TAG, "enter loginWithDeviceId  device=" + deviceid );
    }
    
    public final static void loginWithChannel(String channelId, String identifier) {
    		KTLog.d(TAG, "enter loginWithChannel  channelId=" + channelId +",channelUserId=" +identifier);
    }
   

    public static void setOnResetPasswordListener(String callbackObj, String callbackMethod) {
        
    }

    public final static void resetPassword(String userEmail) {
    }

    /**
     * Requests one page of a friends leaderboard, passing start and count straight to
     * KTLeaderboard. The listener brings either a paginator on success or a KTError on failure,
     * and each outcome is routed by platform, which gives four branches. The Unity success message
     * has what 300 with total, cursors, itemCount, items, and the leaderboard name, icon and id.
     * Unlike the game and global leaderboard methods, it has no myRank.
     */
    public final static void friendsLeaderboard(String leaderboardId, int start, int count, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter friendsLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + start + "; count = " + count);
    		KTLeaderboard.friendsLeaderboard(leaderboardId, start, count, new KTLeaderboard.OnGetFriendsLeaderboardListener() {
			
			@Override
			public void onGetFriendsLeaderboardResult(boolean isSuccess, String leaderboardId,
					KTLeaderboardPaginator paginator, KTError error) {
				if (isSuccess) {
					if (isPlatformUnity()) {
                      KTLog.d(TAG, "enter onLeaderboardReqSuccess, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                      if (callbackObj != null && callbackMethod != null) {
                          KTLog.d(TAG, "onLeaderboardReqSuccess dispatch paginator");
                          JSONObject message = new JSONObject();
                          try {
                              message.put("what", ReqFriendsLeaderboard);
                              JSONObject params = new JSONObject();
                              params.put("total", paginator.getTotal());
                              params.put("nextCursor", paginator.getNextCursor());
                              params.put("previousCursor", paginator.getPreviousCursor());
                              params.put("itemCount", paginator.getItemCount());
                              JSONArray items = new JSONArray();
                              // Each user becomes an object with the same ten keys used for a
                              // KTUser throughout this class. A page of three users gives three
                              // objects in items, in the order getUsers returns them, independent
                              // of the itemCount value sent beside them.
                              for (KTUser kTUser : paginator.getUsers()) {
                              	JSONObject item = new JSONObject();
                              	item.put("userId", kTUser.getUserId());
                              	item.put("headerUrl", kTUser.getHeaderUrl());
                              	item.put("nickname", kTUser.getNickname());
                              	item.put("gender", kTUser.getGender());
                              	item.put("city", kTUser.getCity());
                              	item.put("score", kTUser.getScore());
                              	item.put("rank", kTUser.getRank());
                              	item.put("snsUserId", kTUser.getSnsUserId());
                              	item.put("loginType", kTUser.getLoginType());
                              	item.put("gameUserId", kTUser.getGameUserId());
                              	items.put(item);
							}
                              params.put("items", items);
                              params.put("leaderboardName", paginator.getLeaderboardName());
                              params.put("leaderboardIcon", paginator.getLeaderboardIcon());
                              params.put("leaderboardId", paginator.getLeaderboardId());
                              message.put("params", params);
                              // requestInfo echoes the listener's leaderboardId parameter, which
                              // shadows the method argument of the same name. It is therefore the
                              // id KTLeaderboard reports, not necessarily the string the caller
                              // passed.
                              JSONObject requestInfo = new JSONObject();
                              requestInfo.put("leaderboardId", leaderboardId);
                              message.put("requestInfo", requestInfo);
                          } catch (JSONException e) {
                          	KTLog.e(TAG, "onLeaderboardReqSuccess failed", e);
                          }
                          unitySendMessage(callbackObj, callbackMethod, message.toString());
                      } else {
                          KTLog.w(TAG, "enter onLeaderboardReqSuccess, callback is null");
                      }
                  } else {
                  	KTLog.d(TAG, "enter onLeaderboardReqSuccess, C++ Platform");
                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                          @Override
                          public void run() {
                              // On success the native side gets the paginator as args. On failure
                              // below it gets the leaderboardId string and the error, so args
                              // changes type with isSuccess.
                              dispatchEvent2C4KTLeaderboard(ReqFriendsLeaderboard, isSuccess, paginator, 0, null);
                          }
                      });
                  }
              } else {
              	if (isPlatformUnity()) {
                      KTLog.d(TAG, "enter onLeaderboardReqFailure, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                      if (callbackObj != null && callbackMethod != null) {
                          KTLog.d(TAG, "onLeaderboardReqFailure dispatch paginator");
                          JSONObject message = new JSONObject();
                          try {
                              // Failures send the generic what 1000. requestInfo with the
                              // leaderboardId is the only part that ties the error back to this
                              // request.
                              message.put("what", Error);
                              JSONObject params = new JSONObject();
                              params.put("code", error.code);
                              params.put("description", error.description);
                              message.put("params", params);
                              JSONObject requestInfo = new JSONObject();
                              requestInfo.put("leaderboardId", leaderboardId);
                              message.put("requestInfo", requestInfo);
                          } catch (JSONException e) {
                          	KTLog.e(TAG, "onDispatchRewards failed", e);
                          }
                          unitySendMessage(callbackObj, callbackMethod, message.toString());
                      } else {
                          KTLog.w(TAG, "enter onLeaderboardReqFailure, callback is null");
                      }
                  } else {
                  	KTLog.d(TAG, "enter onLeaderboardReqFailure, C++ Platform");
                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                          @Override
                          public void run() {
                              dispatchEvent2C4KTLeaderboard(ReqFriendsLeaderboard, isSuccess, leaderboardId, 0, error);
                          }
                      });
                  }
              }
			}
		});
    	}
    
    /**
     * Fetches a page of the game leaderboard in the same way as friendsLeaderboard, and adds
     * myRank to the Unity params. Its success message uses code 301, the same code as
     * globalLeaderboard. A Unity receiver shared by both therefore has to tell them apart by
     * leaderboardId or by distinct callback names.
     */
    public final static void gameLeaderboard(String leaderboardId, int start, int count, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter gameLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + start + "; count = " + count);
			KTLeaderboard.gameLeaderboard(leaderboardId, start, count, new KTLeaderboard.OnGetGameLeaderboardListener() {
						
						@Override
						public void onGetGameLeaderboardResult(boolean isSuccess,
								String leaderboardId, KTLeaderboardPaginator paginator,
								KTError error) {
							if (isSuccess) {
								if (isPlatformUnity()) {
	                              KTLog.d(TAG, "enter OnLeaderboardReq, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                              if (callbackObj != null && callbackMethod != null) {
	                                  KTLog.d(TAG, "OnLeaderboardReq dispatch paginator");
	                                  JSONObject message = new JSONObject();
	                                  try {
	                                      message.put("what", ReqGlobalLeaderboard);
	                                      JSONObject params = new JSONObject();
	                                      params.put("total", paginator.getTotal());
	                                      // myRank is taken from the paginator and placed beside
	                                      // total; the friends variant above leaves it out.
	                                      params.put("myRank", paginator.getMyRank());
	                                      params.put("nextCursor", paginator.getNextCursor());
	                                      params.put("previousCursor", paginator.getPreviousCursor());
	                                      params.put("itemCount", paginator.getItemCount());
	                                      JSONArray items = new JSONArray();
	                                      for (KTUser kTUser : paginator.getUsers()) {
	                                      	JSONObject item = new JSONObject();
	                                      	item.put("userId", kTUser.getUserId());
	                                      	item.put("headerUrl", kTUser.getHeaderUrl());
	                                      	item.put("nickname", kTUser.getNickname());
	                                      	item.put("gender", kTUser.getGender());
	                                      	item.put("city", kTUser.getCity());
	                                      	item.put("score", kTUser.getScore());
	                                      	item.put("rank", kTUser.getRank());
	                                      	item.put("snsUserId", kTUser.getSnsUserId());
	                                      	item.put("loginType", kTUser.getLoginType());
	                                      	item.put("gameUserId", kTUser.getGameUserId());
	                                      	items.put(item);
										}
	                                      params.put("items", items);
	                                      params.put("leaderboardName", paginator.getLeaderboardName());
	                                      params.put("leaderboardIcon", paginator.getLeaderboardIcon());
	                                      params.put("leaderboardId", paginator.getLeaderboardId());
	                                      message.put("params", params);
	                                      JSONObject requestInfo = new JSONObject();
	                                      requestInfo.put("leaderboardId", leaderboardId);
	                                      message.put("requestInfo", requestInfo);
	                                  } catch (JSONException e) {
	                                  	KTLog.e(TAG, "onLeaderboardReqSuccess failed", e);
	                                  }
	                                  unitySendMessage(callbackObj, callbackMethod, message.toString());
	                              } else {
	                                  KTLog.w(TAG, "enter OnLeaderboardReq, callback is null");
	                              }
	                          } else {
	                          	KTLog.d(TAG, "enter OnLeaderboardReq, C++ Platform");
	                              Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

	                                  @Override
	                                  public void run() {
	                                      // Native success gets the KTLeaderboardPaginator object
	                                      // itself, with score 0, since only ReportScore uses the
	                                      // score slot.
	                                      dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, isSuccess, paginator, 0, null);
	                                  }
	                              });
	                          }
	                      } else {
	                      	if (isPlatformUnity()) {
		                          	KTLog.d(TAG, "enter OnLeaderboardReq, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                          if (callbackObj != null && callbackMethod != null) {
		                              JSONObject message = new JSONObject();
		                              try {
		                                  message.put("what", Error);
		                                  JSONObject params = new JSONObject();
		                                  params.put("code", error.code);
		                                  params.put("description", error.description);
		                                  message.put("params", params);
		                                  JSONObject requestInfo = new JSONObject();
		                                  requestInfo.put("leaderboardId", leaderboardId);
		                                  message.put("requestInfo", requestInfo);
		                              } catch (JSONException e) {
		                              	KTLog.e(TAG, "onDispatchRewards failed", e);
		                              }
		                              KTLog.d(TAG, "OnLeaderboardReq dispatch paginator");
		                              unitySendMessage(callbackObj, callbackMethod, message.toString());
		                          } else {
		                              KTLog.w(TAG, "enter OnLeaderboardReq, callback is null");
		                          }
		                      } else {
		                      	KTLog.d(TAG, "enter OnLeaderboardReq, C++ Platform");
		                          Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
		
		                              @Override
		                              public void run() {
		                                  // On failure args is the leaderboardId string and error
		                                  // carries the KTError, so native code must check
		                                  // isSuccess before it casts args.
		                                  dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, isSuccess, leaderboardId, 0, error);
		                              }
		                          });
		                      }
	                      }
	                  }
	              });
		}
    
    /**
     * Follows the same flow and message shape as gameLeaderboard, including code 301 and myRank,
     * but goes through KTLeaderboard.globalLeaderboard and its OnGetLeaderboardListener.
     */
    public final static void globalLeaderboard(String leaderboardId, int start, int count, final String callbackObj, final String callbackMethod) {
			KTLog.d(TAG, "enter globalLeaderboard, leaderboardId = " + leaderboardId + "; startIndex = " + start + "; count = " + count);
    		KTLeaderboard.globalLeaderboard(leaderboardId, start, count, new KTLeaderboard.OnGetLeaderboardListener() {
					
				@Override
				public void onGetLeaderboardResult(boolean isSuccess,
						String leaderboardId, KTLeaderboardPaginator paginator,
						KTError error) {
					
					if (isSuccess) {
						if (isPlatformUnity()) {
	                  KTLog.d(TAG, "enter onGetLeaderboardResult, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                  if (callbackObj != null && callbackMethod != null) {
	                      KTLog.d(TAG, "onGetLeaderboardResult dispatch paginator");
	                      JSONObject message = new JSONObject();
	                      try {
	                          message.put("what", ReqGlobalLeaderboard);
	                          JSONObject params = new JSONObject();
	                          params.put("total", paginator.getTotal());
	                          params.put("myRank", paginator.getMyRank());
	                          params.put("nextCursor", paginator.getNextCursor());
	                          params.put("previousCursor", paginator.getPreviousCursor());
	                          params.put("itemCount", paginator.getItemCount());
							  JSONArray items = new JSONArray();
	                          for (KTUser kTUser : paginator.getUsers()) {
	                          	JSONObject item = new JSONObject();
	                          	item.put("userId", kTUser.getUserId());
	                            item.put("headerUrl", kTUser.getHeaderUrl());
	                          	item.put("nickname", kTUser.getNickname());
	                          	item.put("gender", kTUser.getGender());
	                          	item.put("city", kTUser.getCity());
	                          	item.put("score", kTUser.getScore());
	                          	item.put("rank", kTUser.getRank());
	                          	item.put("snsUserId", kTUser.getSnsUserId());
	                         	item.put("loginType", kTUser.getLoginType());
	                          	item.put("gameUserId", kTUser.getGameUserId());
	                          	items.put(item);
	                      	}
	                          params.put("items", items);
                              params.put("leaderboardName", paginator.getLeaderboardName());
                              params.put("leaderboardIcon", paginator.getLeaderboardIcon());
                              params.put("leaderboardId", paginator.getLeaderboardId());
	                          message.put("params", params);
	                          JSONObject requestInfo = new JSONObject();
	                          requestInfo.put("leaderboardId", leaderboardId);
	                          message.put("requestInfo", requestInfo);
	                          } catch (JSONException e) {
	                      	KTLog.e(TAG, "onGetLeaderboardResult failed", e);
	                      }
	                      unitySendMessage(callbackObj, callbackMethod, message.toString());
	                  	} else {
	                      KTLog.w(TAG, "enter onGetLeaderboardResult, callback is null");
	                  }
	              } else {
	              		KTLog.d(TAG, "enter onGetLeaderboardResult, C++ Platform");
	                  Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

	                      @Override
	                      public void run() {
	                          dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, isSuccess, paginator, 0, null);
	                      }
	                  });
	              }
	          } else {
	          	if (isPlatformUnity()) {
	                	KTLog.d(TAG, "enter onGetLeaderboardResult, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                if (callbackObj != null && callbackMethod != null) {
	                    JSONObject message = new JSONObject();
	                    try {
	                        message.put("what", Error);
	                        JSONObject params = new JSONObject();
	                        params.put("code", error.code);
	                        params.put("description", error.description);
	                        message.put("params", params);
	                        JSONObject requestInfo = new JSONObject();
	                        requestInfo.put("leaderboardId", leaderboardId);
	                        message.put("requestInfo", requestInfo);
	                    } catch (JSONException e) {
	                    	KTLog.e(TAG, "onGetLeaderboardResult failed", e);
	                    }
	                    KTLog.d(TAG, "onGetLeaderboardResult dispatch paginator");
	                    unitySendMessage(callbackObj, callbackMethod, message.toString());
	                } else {
	                    KTLog.w(TAG, "enter onGetLeaderboardResult, callback is null");
	                }
	            } else {
	            	KTLog.d(TAG, "enter onGetLeaderboardResult, C++ Platform");
	                Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
				
				        @Override
				        public void run() {
				            dispatchEvent2C4KTLeaderboard(ReqGlobalLeaderboard, isSuccess, leaderboardId, 0, error);
				        }
				    });
	            }
	          }
	    }});
    }
    
    /**
     * Submits one score and reports the outcome. On success Unity receives only what 302 and
     * requestInfo {leaderboardId, score}, with no params. The listener's leaderboardId and score
     * parameters shadow the method arguments, so the echoed values are the ones KTLeaderboard
     * passes back. For example, a reported 1500 on board "b1" yields
     * {"what":302,"requestInfo":{"leaderboardId":"b1","score":1500}}.
     */
    public final static void reportScore(long score, String leaderboardId, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter reportScore, score = " + score + "; leaderboardId = " + leaderboardId);
    		
    		KTLeaderboard.reportScore(score, leaderboardId, new KTLeaderboard.OnReportScoreListener() {
				
				@Override
				public void onReportScoreResult(boolean isSuccess,
						String leaderboardId, long score, KTError error) {
					if (isSuccess) {
						if (isPlatformUnity()) {
	                      KTLog.d(TAG, "enter reportScore, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                      if (callbackObj != null && callbackMethod != null) {
	                          KTLog.d(TAG, "reportScore dispatch paginator");
	                          JSONObject message = new JSONObject();
	                          try {
	                              message.put("what", ReportScore);
	                              JSONObject requestInfo = new JSONObject();
	                              requestInfo.put("leaderboardId", leaderboardId);
	                              requestInfo.put("score", score);
	                              message.put("requestInfo", requestInfo);
	                          } catch (JSONException e) {
	                          	KTLog.e(TAG, "onLeaderboardReqSuccess failed", e);
	                          }
	                          unitySendMessage(callbackObj, callbackMethod, message.toString());
	                      } else {
	                          KTLog.w(TAG, "enter reportScore, callback is null");
	                      }
	                  } else {
	                  	KTLog.d(TAG, "enter reportScore, C++ Platform");
	                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

	                          @Override
	                          public void run() {
	                              // The long score travels in its own native argument, and only
	                              // ReportScore puts a real value there; args is the leaderboardId
	                              // string.
	                              dispatchEvent2C4KTLeaderboard(ReportScore, isSuccess, leaderboardId, score, null);
	                          }
	                      });
	                  }
	              } else {
	              	if (isPlatformUnity()) {
	                    KTLog.d(TAG, "enter reportScore, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                    if (callbackObj != null && callbackMethod != null) {
	                        KTLog.d(TAG, "reportScore dispatch paginator");
	                        JSONObject message = new JSONObject();
	                        try {
	                            message.put("what", Error);
	                            JSONObject params = new JSONObject();
	                            params.put("code", error.code);
	                            params.put("description", error.description);
	                            message.put("params", params);
	                            JSONObject requestInfo = new JSONObject();
	                            requestInfo.put("leaderboardId", leaderboardId);
	                            // The failure message keeps requestInfo with both the board and
	                            // the score, so the Unity side can match the error to the
	                            // submission that failed.
	                            requestInfo.put("score", score);
	                            message.put("requestInfo", requestInfo);
                            } catch (JSONException e) {
	                        	KTLog.e(TAG, "onDispatchRewards failed", e);
	                        }
                            unitySendMessage(callbackObj, callbackMethod, message.toString());
                        } else {
                            KTLog.w(TAG, "enter reportScore, callback is null");
                        }
                    } else {
                    		KTLog.d(TAG, "enter reportScore, C++ Platform");
                        Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                            @Override
                            public void run() {
                                // Failure still passes the score alongside the KTError, whereas
                                // the leaderboard fetches pass 0.
                                dispatchEvent2C4KTLeaderboard(ReportScore, isSuccess, leaderboardId, score, error);
                            }
                        });
                    }
	              }
				}
			});
    }
    
    /**
     * Logs and opens the KTFriendship requests view. No result comes back through this class.
     */
    public static void showFriendRequestsView() {
    		KTLog.d(TAG, "enter showFriendRequestsView" );
    		KTFriendship.showFriendRequestsView();
    }
    
    /**
     * Sends friend requests to the given user ids. KTFriendship takes the count first and the list
     * second, the reverse of this method's order. userIdCount is forwarded as given and is not
     * compared with the list size.
     */
    public static void sendFriendRequests(ArrayList<String> userIdsArray, int userIdCount, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter sendFriendRequests");
    		KTFriendship.sendFriendRequests(userIdCount, userIdsArray, new KTFriendship.OnAddFriendsListener() {
				@Override
				public void onAddFriendResult(boolean isSuccess,
						int succeedCount, KTError error) {
					if (isSuccess) {
						if (isPlatformUnity()) {
	                      KTLog.d(TAG, "enter sendFriendRequests, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                      if (callbackObj != null && callbackMethod != null) {
	                          KTLog.d(TAG, "sendFriendRequests dispatch paginator");
	                          JSONObject message = new JSONObject();
	                          try {
	                              message.put("what", AddFriends);
	                              JSONObject params = new JSONObject();
	                              // count is succeedCount exactly as the listener reports it.
	                              params.put("count", succeedCount);
	                              message.put("params", params);
	                          } catch (JSONException e) {
	                          	KTLog.e(TAG, "onDispatchRewards failed", e);
	                          }
	                          unitySendMessage(callbackObj, callbackMethod, message.toString());
	                      } else {
	                          KTLog.w(TAG, "enter sendFriendRequests, callback is null");
	                      }
	                  } else {
	                  	KTLog.d(TAG, "enter sendFriendRequests, C++ Platform");
	                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

	                          @Override
	                          public void run() {
	                              // The native side receives the success count as a decimal string
	                              // in args, so 3 becomes "3". The failure branch passes "0"
	                              // together with the KTError instead.
	                              dispatchEvent2C4KTFriendship(AddFriends, isSuccess, ""+succeedCount, null);
	                          }
	                      });
	                  }
	              } else {
	              	// Friend request failures carry no requestInfo, so the Unity receiver gets
	              	// only code and description under what 1000.
	              	if (isPlatformUnity()) {
	                      	KTLog.d(TAG, "enter sendFriendRequests, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                      if (callbackObj != null && callbackMethod != null) {
	                          KTLog.d(TAG, "sendFriendRequests dispatch paginator");
	                          JSONObject message = new JSONObject();
	                          try {
	                              message.put("what", Error);
	                              JSONObject params = new JSONObject();
	                              params.put("code", error.code);
	                              params.put("description", error.description);
	                              message.put("params", params);
	                          } catch (JSONException e) {
	                          	KTLog.e(TAG, "onDispatchRewards failed", e);
	                          }
	                          unitySendMessage(callbackObj, callbackMethod, message.toString());
	                      } else {
	                          KTLog.w(TAG, "enter sendFriendRequests, callback is null");
	                      }
	                  } else {
	                  	KTLog.d(TAG, "enter sendFriendRequests, C++ Platform");
	                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
					
					        @Override
					        public void run() {
					            dispatchEvent2C4KTFriendship(AddFriends, isSuccess, "0", error);
					        }
					    });
	                  }
	              }
				}
			});
    }
    
    /**
     * Fetches the friend list in one call, with no start or count. On success the Unity params
     * value is a JSON array of user objects directly, not an object holding items as in the
     * leaderboard messages. An empty list sends params [].
     */
    public static void friendList(final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter friendList");
    		KTFriendship.friendList(new KTFriendship.OnGetFriendsListener() {
			@Override
			public void onGetFriendsResult(boolean isSuccess,
					final ArrayList<KTUser> userArray, int userArrayCount,
					KTError error) {
					
					if (isSuccess) {
						if (isPlatformUnity()) {
	                      KTLog.d(TAG, "enter friendList, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                      if (callbackObj != null && callbackMethod != null) {
	                          KTLog.d(TAG, "friendList dispatch paginator");
	                          JSONObject message = new JSONObject();
	                          try {
	                              message.put("what", FriendList);
	                              JSONArray params = new JSONArray();
	                              for (KTUser kTUser : userArray) {
	 								JSONObject item = new JSONObject();
	 								item.put("userId", kTUser.getUserId());
	 								item.put("headerUrl", kTUser.getHeaderUrl());
	 								item.put("nickname", kTUser.getNickname());
	 								item.put("gender", kTUser.getGender());
	 								item.put("city", kTUser.getCity());
	 								item.put("score", kTUser.getScore());
	 								item.put("rank", kTUser.getRank());
	 								item.put("snsUserId", kTUser.getSnsUserId());
	 								item.put("loginType", kTUser.getLoginType());
	 								item.put("gameUserId", kTUser.getGameUserId());
	 								params.put(item);
								}
	                              message.put("params", params);
	                              
	                          } catch (JSONException e) {
	                          	KTLog.e(TAG, "onLeaderboardReqSuccess failed", e);
	                          }
	                          unitySendMessage(callbackObj, callbackMethod, message.toString());
	                      } else {
	                          KTLog.w(TAG, "enter friendList, callback is null");
	                      }
	                  } else {
	                  	KTLog.d(TAG, "enter friendList, C++ Platform");
	                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

	                          @Override
	                          public void run() {
	                              // Native success passes the ArrayList<KTUser> as args.
	                              // userArrayCount is not forwarded, so native code takes the size
	                              // from the list.
	                              dispatchEvent2C4KTFriendship(FriendList, isSuccess, userArray, null);
	                          }
	                      });
	                  }
	              } else {
	              	if (isPlatformUnity()) {
	                      	KTLog.d(TAG, "enter friendList, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
	                      if (callbackObj != null && callbackMethod != null) {
	                          KTLog.d(TAG, "friendList dispatch paginator");
	                          JSONObject message = new JSONObject();
	                          try {
	                              message.put("what", Error);
	                              JSONObject params = new JSONObject();
	                              params.put("code", error.code);
	                              params.put("description", error.description);
	                              message.put("params", params);
	                          } catch (JSONException e) {
	                          	KTLog.e(TAG, "onDispatchRewards failed", e);
	                          }
	                          unitySendMessage(callbackObj, callbackMethod, message.toString());
	                      } else {
	                          KTLog.w(TAG, "enter friendList, callback is null");
	                      }
	                  } else {
	                  	KTLog.d(TAG, "enter friendList, C++ Platform");
	                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
					
					        @Override
					        public void run() {
					            // Failure passes null args with the KTError, so native code has no
					            // list to inspect.
					            dispatchEvent2C4KTFriendship(FriendList, isSuccess, null, error);
					        }
					    });
	                  }
	              }
				}
			}
		);
    }
    
    
    /**
     * Leaderboard native entry. args is a KTLeaderboardPaginator or a leaderboardId string,
     * depending on isSuccess and the code. score is used for ReportScore and is 0 otherwise. error
     * is null on success.
     */
    public static native Object dispatchEvent2C4KTLeaderboard(int what, boolean isSuccess,Object args, long score, KTError error);
    /**
     * Friendship native entry. args is an ArrayList<KTUser>, a count string or null, chosen by
     * what and isSuccess.
     */
    public static native Object dispatchEvent2C4KTFriendship(int what, boolean isSuccess, Object args, KTError error);
    
    /**
     * Registers the login status listener with KTAccountManager. There is no error branch, so
     * every change is delivered. The native side gets isLoggedIn as its second argument. Unity
     * gets what 100 with params {isLogin}, plus the ten user fields when logged in.
     */
    public static void setLoginStatusChangedListener(final String callbackObj, final String callbackMethod) {
			KTAccountManager.setLoginStatusChangedListener(new KTAccountManager.OnLoginStatusChangedListener() {
				@Override
				public void onLoginStatusChanged(boolean isLoggedIn, KTUser user) {
					if (isPlatformUnity()) {
                 KTLog.d(TAG, "enter setLoginStatusChangedListerer, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                 if (callbackObj != null && callbackMethod != null) {
                     KTLog.d(TAG, "setLoginStatusChangedListerer dispatch paginator");
                     JSONObject message = new JSONObject();
                     try {
                             message.put("what", LoginStatusChanged);
                         JSONObject params = new JSONObject();
                         params.put("isLogin", isLoggedIn);
                          // User fields are read only when logged in, so the user object is not
                          // touched on a logout.
                          if (isLoggedIn) {
                          	params.put("userId", user.getUserId());
                          	params.put("headerUrl", user.getHeaderUrl());
                          	params.put("nickname", user.getNickname());
                          	params.put("gender", user.getGender());
                          	params.put("city", user.getCity());
                          	params.put("score", user.getScore());
                          	params.put("rank", user.getRank());
                          	params.put("snsUserId", user.getSnsUserId());
                          	params.put("loginType", user.getLoginType());
                          	params.put("gameUserId", user.getGameUserId());
                          }else {
                           	// With Android's org.json, putting a null value removes the key rather
                           	// than storing JSON null. A logout message is therefore
                           	// {"what":100,"params":{"isLogin":false}}, with no userId key.
                           	params.put("userId", null);
						}
                          message.put("params", params);
                         } catch (JSONException e) {
                         	KTLog.e(TAG, "onLeaderboardReqSuccess failed", e);
                         }
                         unitySendMessage(callbackObj, callbackMethod, message.toString());
                     } else {
                         KTLog.w(TAG, "enter setLoginStatusChangedListerer, callback is null");
                     }
                 } else {
                 	KTLog.d(TAG, "enter setLoginStatusChangedListerer, C++ Platform");
                     Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                         @Override
                         public void run() {
                             // The C++ side gets the logged-in status as the second argument and
                             // the user object as args, which is null after a logout.
                             dispatchEvent2C4KTAccountmanager(LoginStatusChanged, isLoggedIn, user, null);
                         }
                     });
                 }
			   }
			});
    }
    
    /**
     * Shows the account login UI, forwarding allowCancel as is (it is logged as closeable).
     * Success sends what 102 whose params is the user object itself, plus a requestInfo.userId
     * copied from the same user.
     */
    public static void showLoginView(boolean allowCancel, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter showLoginView, closeable = " + allowCancel);
			KTAccountManager.showLoginView(allowCancel, new KTAccountManager.KTLoginListener() {
					
					@Override
					public void onLoginResult(boolean isSuccess, KTUser user, KTError error) {
						if (isSuccess) {
							if (isPlatformUnity()) {
		                      KTLog.d(TAG, "enter showLoginView, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "showLoginView dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", LoginViewLogin);
		                              JSONObject params = new JSONObject();
			                          JSONObject kTUser = new JSONObject();
			                          kTUser.put("userId", user.getUserId());
			                          kTUser.put("headerUrl", user.getHeaderUrl());
			                          kTUser.put("nickname", user.getNickname());
			                          kTUser.put("gender", user.getGender());
			                          kTUser.put("city", user.getCity());
			                          kTUser.put("score", user.getScore());
			                          kTUser.put("rank", user.getRank());
			                          kTUser.put("snsUserId", user.getSnsUserId());
			                          kTUser.put("loginType", user.getLoginType());
			                          kTUser.put("gameUserId", user.getGameUserId());
		                              // params is the user object itself, so Unity reads fields as
		                              // params.nickname rather than under a nested key.
		                              message.put("params", kTUser);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("userId", user.getUserId());
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "showLoginView failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter showLoginView, callback is null");
		                      }
		                    } else {
		                     	KTLog.d(TAG, "enter showLoginView, C++ Platform");
                              Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                                  @Override
                                  public void run() {
                                    dispatchEvent2C4KTAccountmanager(LoginViewLogin, isSuccess, user, null);
                                  }
                              });
                          }
                      } else {
                      	// Login view failures carry no requestInfo, because this method takes no
                      	// request value to echo, so Unity sees only the code and description.
                      	if (isPlatformUnity()) {
                              KTLog.d(TAG, "enter showLoginView, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
                          if (callbackObj != null && callbackMethod != null) {
                              KTLog.d(TAG, "showLoginView dispatch paginator");
                              JSONObject message = new JSONObject();
                              try {
                                  message.put("what", Error);
                                  JSONObject params = new JSONObject();
                                  params.put("code", error.code);
                                  params.put("description", error.description);
                                  message.put("params", params);
                              } catch (JSONException e) {
                              	KTLog.e(TAG, "onLoginFailed failed", e);
                              }
                              unitySendMessage(callbackObj, callbackMethod, message.toString());
                          } else {
                              KTLog.w(TAG, "enter LoginViewLogin, callback is null");
                          }
                      } else {
                      	KTLog.d(TAG, "enter LoginViewLogin, C++ Platform");
                          Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

                              @Override
                              public void run() {
                                // A failed login passes null args, so native code has only code
                                // 102 and the KTError to go on.
                                dispatchEvent2C4KTAccountmanager(LoginViewLogin, isSuccess, null, error);
                              }
                          });
                      }
                  }
				}
			});
    }
    
    /**
     * Looks up one user's profile by id. The listener's userId parameter shadows the method
     * argument, so both requestInfo.userId and the native failure args use the id that
     * KTAccountManager reports back.
     */
    public static void userProfile(final String userId, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter userProfile, userId = " + userId);
			KTAccountManager.userProfile(userId, new KTAccountManager.OnGetUserInfoListener() {
					
					@Override
					public void onGetUserInfoResult(boolean isSuccess, String userId, KTUser user,
							KTError error) {
						if (isSuccess) {
							if (isPlatformUnity()) {
		                      KTLog.d(TAG, "enter userProfile, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "userProfile dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", UserProfile);
		                              JSONObject params = new JSONObject();
		                              JSONObject kTUser = new JSONObject();
		                              kTUser.put("userId", user.getUserId());
		                              kTUser.put("headerUrl", user.getHeaderUrl());
		                              kTUser.put("nickname", user.getNickname());
		                              kTUser.put("gender", user.getGender());
		                              kTUser.put("city", user.getCity());
		                              kTUser.put("score", user.getScore());
		                              kTUser.put("rank", user.getRank());
		                              kTUser.put("snsUserId", user.getSnsUserId());
		                              kTUser.put("loginType", user.getLoginType());
		                              kTUser.put("gameUserId", user.getGameUserId());
		                              message.put("params", kTUser);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("userId", userId);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "onGetUserInfoResult failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter userProfile, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter userProfile, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

		                          @Override
		                          public void run() {
		                            // Native success passes the KTUser; the failure branch below
		                            // passes the userId string instead, so the type of args
		                            // depends on isSuccess.
		                            dispatchEvent2C4KTAccountmanager(UserProfile, isSuccess, user, null);
		                          }
		                      });
		                  }
		              } else {
		              	if (isPlatformUnity()) {
		                      	KTLog.d(TAG, "enter userProfile, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "userProfile dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", Error);
		                              JSONObject params = new JSONObject();
		                              params.put("code", error.code);
		                              params.put("description", error.description);
		                              message.put("params", params);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("userId", userId);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "onDispatchRewards failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter userProfile, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter userProfile, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
						
						        @Override
						        public void run() {
						          dispatchEvent2C4KTAccountmanager(UserProfile, isSuccess, userId, error);
						        }
						    });
		                  }
		              }
					}
				});
    }
    
    /**
     * Changes the nickname through KTAccountManager.setNickname. Success sends what 104 with the
     * updated user as params and requestInfo.nickName holding the name the listener reports.
     * Failure keeps the same requestInfo beside the error.
     */
    public static void setNickName(final String nickName, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter setNickName, nickname = " + nickName);
			KTAccountManager.setNickname(nickName, new KTAccountManager.OnSetNicknameListener() {
					
					@Override
					public void onSetNicknameResult(boolean isSuccess, String nickname,
							KTUser user, KTError error) {
						if (isSuccess) {
							if (isPlatformUnity()) {
		                      KTLog.d(TAG, "enter setNickName, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "setNickName dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", SetNickName);
		                              JSONObject params = new JSONObject();
		                              JSONObject kTUser = new JSONObject();
		                              kTUser.put("userId", user.getUserId());
		                              kTUser.put("headerUrl", user.getHeaderUrl());
		                              kTUser.put("nickname", user.getNickname());
		                              kTUser.put("gender", user.getGender());
		                              kTUser.put("city", user.getCity());
		                              kTUser.put("score", user.getScore());
		                              kTUser.put("rank", user.getRank());
		                              kTUser.put("snsUserId", user.getSnsUserId());
		                              kTUser.put("loginType", user.getLoginType());
		                              kTUser.put("gameUserId", user.getGameUserId());
		                              message.put("params", kTUser);
		                              JSONObject requestInfo = new JSONObject();
		                              // The key is spelled nickName here, while the user object's
		                              // key is nickname, so Unity code has to read the two
		                              // spellings separately.
		                              requestInfo.put("nickName", nickname);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "setNickName failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter setNickName, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter setNickName, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

		                          @Override
		                          public void run() {
		                            dispatchEvent2C4KTAccountmanager(SetNickName, isSuccess, user, null);
		                          }
		                      });
		                  }
		              } else {
		              	if (isPlatformUnity()) {
		                      	KTLog.d(TAG, "enter setNickName, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "setNickName dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", Error);
		                              JSONObject params = new JSONObject();
		                              params.put("code", error.code);
		                              params.put("description", error.description);
		                              message.put("params", params);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("nickName", nickname);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "setNickName failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter setNickName, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter setNickName, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
						
						        @Override
						        public void run() {
						          // Native failure passes the nickname string as args, not a user.
						          dispatchEvent2C4KTAccountmanager(SetNickName, isSuccess, nickname, error);
						        }
						    });
		                  }
		              }
					}
				});
    }
    
    /**
     * Logs in by a game-side user id. Success sends what 103 with the logged-in user as params and
     * requestInfo.gameUserId. The listener's gameUserId parameter shadows the method argument, so
     * the echoed id is the one KTAccountManager reports.
     */
    public static void loginWithGameUser(final String gameUserId, final String callbackObj, final String callbackMethod) {
    		KTLog.d(TAG, "enter loginWithGameUser, gameUserId = " + gameUserId);
			KTAccountManager.loginWithGameUser(gameUserId, new KTAccountManager.KTGameUserLoginListener() {
					@Override
					public void onLoginResult(boolean isSuccess, String gameUserId, KTUser user,
							KTError error) {
						if (isSuccess) {
							if (isPlatformUnity()) {
		                      KTLog.d(TAG, "enter loginWithGameUser, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "loginWithGameUser dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", LoginWithGame);
		                              JSONObject params = new JSONObject();
		                              JSONObject kTUser = new JSONObject();
		                              kTUser.put("userId", user.getUserId());
		                              kTUser.put("headerUrl", user.getHeaderUrl());
		                              kTUser.put("nickname", user.getNickname());
		                              kTUser.put("gender", user.getGender());
		                              kTUser.put("city", user.getCity());
		                              kTUser.put("score", user.getScore());
		                              kTUser.put("rank", user.getRank());
		                              kTUser.put("snsUserId", user.getSnsUserId());
		                              kTUser.put("loginType", user.getLoginType());
		                              kTUser.put("gameUserId", user.getGameUserId());
		                              message.put("params", kTUser);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("gameUserId", gameUserId);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "loginWithGameUser failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter loginWithGameUser, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter loginWithGameUser, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {

		                          @Override
		                          public void run() {
		                            // Native success passes the KTUser, while failure passes the
		                            // gameUserId string, so the type of args depends on isSuccess.
		                            dispatchEvent2C4KTAccountmanager(LoginWithGame, isSuccess, user, null);
		                          }
		                      });
		                  }
		              } else {
		              	if (isPlatformUnity()) {
		                      	KTLog.d(TAG, "enter loginWithGameUser, Unity Platform, callbackObj = " + callbackObj + "; callbackMethod = " + callbackMethod);
		                      if (callbackObj != null && callbackMethod != null) {
		                          KTLog.d(TAG, "loginWithGameUser dispatch paginator");
		                          JSONObject message = new JSONObject();
		                          try {
		                              message.put("what", Error);
		                              JSONObject params = new JSONObject();
		                              params.put("code", error.code);
		                              params.put("description", error.description);
		                              message.put("params", params);
		                              JSONObject requestInfo = new JSONObject();
		                              requestInfo.put("gameUserId", gameUserId);
		                              message.put("requestInfo", requestInfo);
		                          } catch (JSONException e) {
		                          	KTLog.e(TAG, "loginWithGameUser failed", e);
		                          }
		                          unitySendMessage(callbackObj, callbackMethod, message.toString());
		                      } else {
		                          KTLog.w(TAG, "enter loginWithGameUser, callback is null");
		                      }
		                  } else {
		                  	KTLog.d(TAG, "enter loginWithGameUser, C++ Platform");
		                      Tools.runOnUiThread(OwnerActivity.get(), new Runnable() {
						
						        @Override
						        public void run() {
						          dispatchEvent2C4KTAccountmanager(LoginWithGame, isSuccess, gameUserId, error);
						        }
						    });
		                  }
		              }
					}
				});
    }
    
    /**
     * Answers straight from KTAccountManager; the login status listener plays no part.
     */
    public static boolean isLoggedIn() {
    		KTLog.d(TAG, "enter isLoggedIn");
		    return KTAccountManager.isLoggedIn();
    }
    
    /**
     * Delegates to KTAccountManager.logout after logging. This method sends no message to Unity or
     * to native code itself.
     */
    public static void logout() {
    		KTLog.d(TAG, "enter logout");
    		KTAccountManager.logout();
    }
    
    /**
     * Returns the KTUser from KTAccountManager as is; no JSON form is built for it.
     */
    public static KTUser currentAccount() {
    		KTLog.d(TAG, "enter currentAccount");
		return KTAccountManager.currentAccount();
    }
    
    /**
     * Account native entry. args is a KTUser on success, or null after a logout. On failure it is
     * the userId, nickname or gameUserId string of the request that failed, or null for a failed
     * login view.
     */
    public static native Object dispatchEvent2C4KTAccountmanager(int what, boolean isSuccess, Object args, KTError error);

}
