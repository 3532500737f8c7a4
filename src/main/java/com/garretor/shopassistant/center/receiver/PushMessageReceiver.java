/*
 * Receives JPush SDK callbacks through JPushMessageReceiver overrides. In packed-app mode, an
 * arriving notification has its JSON extras parsed and saved to JPushStore, and it may post a
 * JumpNewPageEvent or start the main service for audio. Outside that mode, the main service starts
 * only when neither its process nor the service is found. Opening a notification brings the app's
 * task forward unless the app is already in the foreground. Tag, alias and mobile-number results
 * go to TagAliasOperatorHelper, and most other callbacks only log.
 */
package com.garretor.shopassistant.center.receiver;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.store.JPushStore;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.JumpNewPageEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class PushMessageReceiver extends JPushMessageReceiver {
	private static final String TAG = "PushMessageReceiver";
	
	@Override
	public void onMessage(Context context, CustomMessage customMessage) {
		 Log.e(TAG, "[onMessage] "+ customMessage);
		 // processCustomMessage only logs too, so a custom message causes no other action here.
		 processCustomMessage(context, customMessage);
	}

	@Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        Log.i(TAG, "onNotifyMessageOpened");

        // Nothing happens when the app already has a foreground process.
        if (!isForeground(context)) {
            bring2Front(context);
        }
    }
    /**
     * 置顶
     * @param context
     */
    public static void bring2Front(final Context context) {
        // Before Lollipop, this scans up to 100 running tasks and moves the first one whose top
        // activity is in this package to the front. From Lollipop on, getAppTasks lists only this
        // app's own tasks and the first is moved; an empty list leaves things unchanged.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(100);
            for (ActivityManager.RunningTaskInfo taskInfo : tasks) {
                if (taskInfo.topActivity.getPackageName().equals(context.getPackageName())) {
                    // move task to front
                    activityManager.moveTaskToFront(taskInfo.id, 0);
                    return;
                }
            }
        } else {
            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
            if (!appTasks.isEmpty()) {
                //move the first task to front
                appTasks.get(0).moveToFront();
            }
        }

    }

    private static boolean isForeground(final Context context) {

        // A null context or a null process list yields false.
        if (null != context) {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                    .ACTIVITY_SERVICE);

            List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager
                    .getRunningAppProcesses();
            if (null != appProcessInfos) {
                for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfos) {
                    // A foreground match returns true only if the process name also equals the
                    // fixed package string. Under any other package name this returns false even
                    // when the app is in the foreground.
                    if (appProcessInfo.processName.equals(context.getPackageName())
                            && appProcessInfo.importance ==  ActivityManager.RunningAppProcessInfo
                            .IMPORTANCE_FOREGROUND) {
                        return appProcessInfo.processName.equals("com.garretor.shopassistant.center");
                    }

                }
            }
        }
        return false;
    }
	
	@Override
	public void onNotifyMessageArrived(Context context,NotificationMessage message) {
		UserStore store = new UserStore(context);
		// The is_packapp flag, false by default, picks the parse-and-store path or the
		// start-if-absent path.
		if (store.getBoolean("is_packapp", false)) {
			String extras = message.notificationExtras;
			String msg = message.notificationContent;
			String title = message.notificationTitle;
			
			JPushStore jstore = new JPushStore(context);
			if (extras != null) {
				try {
					// A malformed extras string throws here, before anything is saved, and the
					// empty catch drops it. Missing keys come back as "" or 0 from optString and
					// optInt.
					JSONObject jObj = new JSONObject(extras);
					String url = jObj.optString("url"); //推送的网址
					String voice_mp3 = jObj.optString("voice_mp3");// voice_mp3 声音    	
					int voice_second = jObj.optInt("voice_second");// voice_second 声音     	
					String js_url = jObj.optString("js_url");// js_url 要执行的js网址
					String mp3Label = jObj.optString("mp3_label");//mp3Label 播放音乐名称
					
					// These values are saved for the NOTIFICATION_OPENED handling in MyReceiver,
					// which needs both url and js_url to be non-empty.
					jstore.putString("url", url);
					jstore.putString("js_url", js_url);
					jstore.putString("msg", msg);
					jstore.putString("title", title);
					jstore.commit();
					
					// The page event needs both a running app and a non-empty js_url; with js_url
					// "" the data is only stored.
					if (DYApp.isRunning && !TextUtils.isEmpty(js_url)) {
						//设置页面弹出
							
						EventBus.getDefault().post(new JumpNewPageEvent(title,msg,js_url,voice_second));
					}
					
					// Audio starts only for a non-empty voice_mp3, which is passed as loadUrl
					// along with mp3_label, voice_second and isJpsh true.
					if (!TextUtils.isEmpty(voice_mp3)) {
						 Intent bIntent=new Intent();
				         ComponentName comp=new ComponentName(Constant.packageName,Constant.mainServiceName);
				         bIntent.setComponent(comp);	    				         
				         bIntent.putExtra("mp3_label", mp3Label);
				         bIntent.putExtra("loadUrl", voice_mp3);
				         bIntent.putExtra("voice_second",voice_second);
				         bIntent.putExtra("isJpsh", true);
				         context.startService(bIntent);
					}    				         
				} catch (Exception e) {}
			}
		}else{
    	// 单独的进程
    	Intent bIntent=new Intent();
        // The fallback targets the Strs service and starts it only when both DYApp checks find
        // nothing running.
        ComponentName comp=new ComponentName(com.garretor.shopassistant.center.util.Strs.packageName,com.garretor.shopassistant.center.util.Strs.mainServiceName);
        bIntent.setComponent(comp);
        
     //判断主进程是否存在 
		
		boolean isRunningProcess = DYApp.isProessRunning(context, com.garretor.shopassistant.center.util.Strs.mainProcessName);
		boolean isRunningService = DYApp.isServiceRunning(context, com.garretor.shopassistant.center.util.Strs.mainServiceName);
		Log.i("PPP", "isRunningProcess: "+isRunningProcess+",isRunningService="+isRunningService);
		if (!isRunningProcess && !isRunningService) {
			context.startService(bIntent);
		}
		}
		
	}
	
	/**
	 * The dismiss, register, connection and command callbacks only log.
	 */
	@Override
	public void onNotifyMessageDismiss(Context context,NotificationMessage message) {
		Log.e(TAG, "[onNotifyMessageDismiss] " + message);
	}
	
	@Override
	public void onRegister(Context context, String registrationId) {
		Log.e(TAG, "[onRegister] " + registrationId);
	}
	
	@Override
	public void onConnected(Context context, boolean isConnected) {
		Log.e(TAG, "[onConnected] " + isConnected);
	}
	
	@Override
	public void onCommandResult(Context context, CmdMessage cmdMessage) {
		Log.e(TAG, "[onCommandResult] " + cmdMessage);
	}
	
	/**
	 * Action-button clicks are ignored.
	 */
	@Override
	public void onMultiActionClicked(Context context, Intent intent) {
	}
	
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		// Each result callback hands the JPushMessage to the TagAliasOperatorHelper singleton
		// first, then lets the base class run its own handling.
		TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
		super.onTagOperatorResult(context, jPushMessage);
	}
	
	@Override
	public void onCheckTagOperatorResult(Context context,JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
		super.onCheckTagOperatorResult(context, jPushMessage);
	}
	
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
		super.onAliasOperatorResult(context, jPushMessage);
	}
	
	@Override
	public void onMobileNumberOperatorResult(Context context,JPushMessage jPushMessage) {
		TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
		super.onMobileNumberOperatorResult(context, jPushMessage);
	}
	
	private void processCustomMessage(Context context, CustomMessage message) {
		// Only logs; custom messages get no further handling.
		Log.e(TAG, "[onMessage]22222 " + message);
	}
}
