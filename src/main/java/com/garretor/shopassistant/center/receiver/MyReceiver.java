/*
 * Dispatches JPush broadcasts by action. A custom message in packed-app mode has its JSON extras
 * parsed and saved to JPushStore. It may then post a JumpNewPageEvent and start the main service
 * for audio. Outside that mode, a custom message or a shown notification starts the main service
 * only if neither the main process nor that service is found. Opening a notification reads the
 * saved url and js_url back to choose which activity to launch. The remaining actions only log.
 */
package com.garretor.shopassistant.center.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.activity.HomeActivity;
import com.garretor.shopassistant.center.activity.LauncherActivity;
import com.garretor.shopassistant.center.activity.WebMainActivity;
import com.garretor.shopassistant.center.store.JPushStore;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.JumpNewPageEvent;

import de.greenrobot.event.EventBus;

import java.util.List;

import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush2";

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        // Registration only logs the id; nothing is stored here.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.i(TAG, "[MyReceiver] 接收Registration Id : " + regId);
                        
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
        	UserStore store = new UserStore(context);
    		// The is_packapp flag, false by default, chooses between the parse-and-store path and
    		// the start-if-absent path.
    		if (store.getBoolean("is_packapp", false)) {
    			String extras = bundle.getString("cn.jpush.android.EXTRA");
    			String msg = bundle.getString("cn.jpush.android.MESSAGE");
    			String title = bundle.getString("cn.jpush.android.TITLE");
    			
    			JPushStore jstore = new JPushStore(context);
    			// With no extras, nothing is stored, posted or started.
    			if (extras != null) {
    				try {
    					// A malformed extras string throws here, before anything is stored, and
    					// the empty catch ends handling silently. For a missing key, optString
    					// gives "" and optInt gives 0, so {"url":"a"} stores an empty js_url and
    					// sends voice_second 0.
    					JSONObject jObj = new JSONObject(extras);
    					String url = jObj.optString("url"); //推送的网址
    					String voice_mp3 = jObj.optString("voice_mp3");// voice_mp3 声音    	
    					int voice_second = jObj.optInt("voice_second");// voice_second 声音     	
    					String js_url = jObj.optString("js_url");// js_url 要执行的js网址
    					String mp3Label = jObj.optString("mp3_label");//mp3Label 播放音乐名称
    					
    					// These are the values the NOTIFICATION_OPENED branch reads back from
    					// JPushStore.
    					jstore.putString("url", url);
    					jstore.putString("js_url", js_url);
    					jstore.putString("msg", msg);
    					jstore.putString("title", title);
    					jstore.commit();
    					
    					// The event is posted only when DYApp.isRunning is true; otherwise the
    					// message is kept only in the store.
    					if (DYApp.isRunning) {
    						//设置页面弹出
    						EventBus.getDefault().post(new JumpNewPageEvent(title,msg,js_url,voice_second));
						}
    					
    					// An empty or missing voice_mp3 skips playback. Otherwise the service
    					// receives the audio URL as loadUrl, together with the label, voice_second
    					// and isJpsh true.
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
        	}
        	else{
        		// 单独的进程
		    	Intent bIntent=new Intent();
		        // This path targets the service named in Strs, not the one in Constant.
		        ComponentName comp=new ComponentName(com.garretor.shopassistant.center.util.Strs.packageName,com.garretor.shopassistant.center.util.Strs.mainServiceName);
		        bIntent.setComponent(comp);
		        
		     //判断主进程是否存在 
				
				boolean isRunningProcess = DYApp.isProessRunning(context, com.garretor.shopassistant.center.util.Strs.mainProcessName);
				// These checks use DYApp's helpers, not the methods declared in this class.
				boolean isRunningService = DYApp.isServiceRunning(context, com.garretor.shopassistant.center.util.Strs.mainServiceName);
				Log.i("PPP", "isRunningProcess: "+isRunningProcess+",isRunningService="+isRunningService);
				// The service starts only when both checks fail, so a running process or a running
				// service alone is enough to skip it.
				if (!isRunningProcess && !isRunningService) {
					context.startService(bIntent);
				}
			}
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
        	UserStore store = new UserStore(context);
    		// In packed-app mode a shown notification needs no further work. Otherwise it runs the
    		// same start-if-absent check as a non-packed custom message.
    		if (store.getBoolean("is_packapp", false)) {
    			return;
    		}
            
        	// 单独的进程
	    	Intent bIntent=new Intent();
	        ComponentName comp=new ComponentName(com.garretor.shopassistant.center.util.Strs.packageName,com.garretor.shopassistant.center.util.Strs.mainServiceName);
	        bIntent.setComponent(comp);
	        
	     //判断主进程是否存在 
			
			boolean isRunningProcess = DYApp.isProessRunning(context, com.garretor.shopassistant.center.util.Strs.mainProcessName);
			boolean isRunningService = DYApp.isServiceRunning(context, com.garretor.shopassistant.center.util.Strs.mainServiceName);
			Log.i("PPP", "isRunningProcess: "+isRunningProcess+",isRunningService="+isRunningService);
			if (!isRunningProcess && !isRunningService) {
				context.startService(bIntent);
			}
            
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            UserStore store = new UserStore(context);
    		if (store.getBoolean("is_packapp", false)) {
    			JPushStore jStore = new JPushStore(context);
    			String url = jStore.getString("url", null);
    			String js_url = jStore.getString("js_url", null);
    			// Both url and js_url must be non-empty. If either was never saved or arrived
    			// empty, opening the notification launches nothing.
    			if (TextUtils.isEmpty(url) || TextUtils.isEmpty(js_url)) {
    				return;
				}
    			// When the app is running, the URL opens directly in WebMainActivity. Otherwise
    			// LauncherActivity receives it, and CLEAR_TOP drops any activities above an
    			// existing instance. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context
    			// is not an Activity.
    			if (DYApp.isRunning) {
    				//设置页面弹出
    				Intent openActivityIntent = new Intent(context, WebMainActivity.class);
    				openActivityIntent.putExtra("url", url);
    	            openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
    	            context.startActivity(openActivityIntent);
				}else{
					Intent openActivityIntent = new Intent(context, LauncherActivity.class);
					openActivityIntent.putExtra("url", url);
		            openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);  
		            context.startActivity(openActivityIntent);
				}
			}else{
				// Outside packed-app mode, opening a notification always shows HomeActivity, with
				// no URL passed.
				Intent openActivityIntent = new Intent(context, HomeActivity.class);  
	            openActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	            //打开自定义的Activity  
	            context.startActivity(openActivityIntent); 
			}
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.i(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.i(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            Log.i(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
    }
    
    /** 
     * 判断一个Service是否处于活动状态,服务是否在运行的方法 
     * @param serviceName 
     */  
    public  boolean isServiceRunning (Context mContext,String serviceName){     
        boolean isRunning = false ;     
        // 打开服务的集合对象  
        ActivityManager am  =   (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);  
        // 获取正在运行的所有Service
        List<ActivityManager.RunningServiceInfo> list  =  am.getRunningServices( 60 );       
        for (ActivityManager.RunningServiceInfo info: list){      
        	if (info.service.getClassName().equals(serviceName) == true ){     
        		Log.i("Service1进程",""+info.service.getClassName());
                isRunning =  true ;
        	}             
        }          
        return  isRunning;  
    }
    
    /** 
     * 判断进程是否运行着
     * @param proessName 
     */  
    public static boolean isProessRunning(Context context, String proessName) {  
  
        boolean isRunning = false;  
        ActivityManager activityManager = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
        List<RunningAppProcessInfo> lists = activityManager.getRunningAppProcesses();  
  
        // The match is exact, so a name with an extra suffix such as ":remote" counts as a
        // different process.
        for (RunningAppProcessInfo appProcess : lists) {  
            if (appProcess.processName.equals(proessName)) {  
                isRunning = true;  
            }  
        }  
        return isRunning;  
    }
    
}
