/*
 * Reacts to boot, unlock and connectivity broadcasts, which only log or do nothing. It also offers
 * two lookups that scan the ActivityManager's lists for a running service class or a running
 * process name. Neither lookup is called from onReceive.
 */
package com.garretor.shopassistant.center.receiver;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class BootReceiver extends BroadcastReceiver {
	
    public BootReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch matches the action string exactly; any other action falls through with no
        // effect.
        if("android.intent.action.BOOT_COMPLETED".equals(intent.getAction())){
        	// nothing is done on boot
        } else if("android.intent.action.USER_PRESENT".equals(intent.getAction())) {  
        	Log.i("KKK", "频幕解锁");
        } else if("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())){
        
        	 Log.i("KKK", "网络改变");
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
        List<ActivityManager.RunningServiceInfo> list  =  am.getRunningServices( 30 );       
        // getRunningServices(30) caps the list at 30 entries, so a matching service past that cap
        // is not found. The loop does not stop at a match, so each match is logged.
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
  
        // The process name must equal proessName exactly; once a match is found, isRunning stays
        // true for the rest of the scan.
        for (RunningAppProcessInfo appProcess : lists) {  
            if (appProcess.processName.equals(proessName)) {  
                isRunning = true;  
            }  
        }  
        return isRunning;  
    }
}
