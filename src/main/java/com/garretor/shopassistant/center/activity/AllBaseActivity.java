/*
 * Base activity for the app's screens: it handles orientation requests on translucent or floating
 * windows under API 26, and it listens for new-order and app-update broadcasts while in the
 * foreground. onCreate caches the application object and a UserStore, and onResume needs that
 * store. onResume registers mBroadcastReceiver unless the stored "is_packapp" flag is set, and
 * onPause unregisters it, with receiverRegistered keeping the pair in step. The receiver either
 * shows the new-order tips dialog or pushes download progress into the dialog built by
 * UpdateVersion, opening the package installer once progress reaches 100.
 */
package com.garretor.shopassistant.center.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.AlertDialogJustTips;
import com.garretor.shopassistant.center.dialog.UpDateDialog;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.service.UpdateIntentService;
import com.garretor.shopassistant.center.store.UpdateStore;
import com.garretor.shopassistant.center.store.UserStore;
import com.garretor.shopassistant.center.util.FileUtil;
import com.garretor.shopassistant.center.util.StringUtil;
import com.garretor.shopassistant.center.util.Strs;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public abstract class AllBaseActivity extends Activity {
	
	private AlertDialogJustTips alertDialogJustTips;
	UpDateDialog chooseAlertDialog;
	private Context context;
	private DYApp application;
	private UserStore store;
	private boolean receiverRegistered = false;
	
	/**
	 * Reads the window style attributes through the internal styleable array and passes them to
	 * the hidden static ActivityInfo.isTranslucentOrFloating by reflection. Any failure, such as a
	 * missing class or method, is logged and yields false, so the caller then treats the window as
	 * opaque.
	 */
	private boolean isTranslucentOrFloating() {  
        boolean isTranslucentOrFloating = false;  
        try {   
                int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable")  
                        .getField("Window").get(null);   
                final TypedArray ta = obtainStyledAttributes(styleableRes);  
                 Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating",  
                         TypedArray.class);  
                m.setAccessible(true);  
                isTranslucentOrFloating = (boolean)m.invoke(null, ta);  
                 m.setAccessible(false);  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
         return isTranslucentOrFloating;         
    }
    
    /**
     * Overwrites the screenOrientation of the private mActivityInfo with
     * SCREEN_ORIENTATION_UNSPECIFIED. Returns true on success and false if any reflective step
     * throws.
     */
    private boolean fixOrientation() {  
         try {  
                Field field = Activity.class.getDeclaredField("mActivityInfo");  
                field.setAccessible(true);  
                ActivityInfo activityInfo = (ActivityInfo)field.get(this);  
                activityInfo.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;  
                field.setAccessible(false);  
                 return true;  
             } catch (Exception e) {  
                e.printStackTrace();  
            }  
         return false;  
    }
	
    @Override  
     public void setRequestedOrientation(int requestedOrientation) {  
         // Only an exact match on API 26 with a translucent or floating window drops the request;
         // every other level or theme goes to the platform.
         if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O && isTranslucentOrFloating()) {  
                 //API 26 上透明或浮动的 Activity 忽略方向请求
             return;  
             }  
        super.setRequestedOrientation(requestedOrientation);  
     }

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//API 26 上透明或浮动的 Activity 重置方向为未指定
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {    
             // This runs before super.onCreate, so the orientation is already unspecified when the
             // platform's onCreate runs.
             if (isTranslucentOrFloating()) {    
                     fixOrientation();    
                 }    
            }    
        super.onCreate(savedInstanceState);
         
		if(application==null)
			application = (DYApp) getApplication();
		context = this;
		// onResume reads this store, so onCreate must have run first.
		store=new UserStore(getApplicationContext());
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// With is_packapp true, onResume returns early: the receiver is not registered, no close
		// broadcast is sent, and an open tips dialog stays up.
		boolean is_packapp=store.getBoolean("is_packapp", false);
		 if(is_packapp){
			return;
		 }
		registerBoradcastReceiver();
		sendBroadcast(new Intent(Strs.broadCast_CloseMp3));
		if (alertDialogJustTips!=null) {
			alertDialogJustTips.dismiss();
		}
	}
	
	@Override
	protected void onPause() {
		// The flag check matters when onResume skipped registration. Calling unregisterReceiver on
		// a receiver that was never registered throws IllegalArgumentException.
		if (mBroadcastReceiver!=null && receiverRegistered) {
			unregisterReceiver(mBroadcastReceiver);
			receiverRegistered = false;
		}
		super.onPause(); 
		Log.i("LLL", "unregisterReceiver");
	}
	
	public void registerBoradcastReceiver() {
  		IntentFilter myIntentFilter = new IntentFilter();
  		myIntentFilter.addAction(Strs.broadCast_openDialog);
  		myIntentFilter.addAction(Strs.broadCast_UpdateApp);
  		//注册广播        
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
  			// From API 33 a receiver must declare its export state. RECEIVER_NOT_EXPORTED keeps
  			// other apps' broadcasts from reaching it.
  			registerReceiver(mBroadcastReceiver, myIntentFilter, Context.RECEIVER_NOT_EXPORTED);
  		} else {
  			registerReceiver(mBroadcastReceiver, myIntentFilter);
  		}
  		receiverRegistered = true;
  	}
     //创建广播接收者对象
   public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	String action=intent.getAction();
        	if(action.equals(Strs.broadCast_openDialog)){
        		showDialog();
        	}else if(action.equals(Strs.broadCast_UpdateApp)){
        		// Missing extras default to 0. Both sizes are integer-divided by 1024 before
        		// display, so a totalSize of 5242880 is shown as 5120.
        		int data=intent.getIntExtra("data", 0);
        		int downloadCount=intent.getIntExtra("downloadCount", 0);
        		int totalSize=intent.getIntExtra("totalSize", 0);
        		if (chooseAlertDialog!=null) {
        			chooseAlertDialog.setProgressBar(data, downloadCount/1024, totalSize/1024);
				}
        		        	// Only a value of exactly 100 starts the install. The file is exposed
        		        	// through the FileProvider authority packageName + ".provider", and
        		        	// the read-permission flag lets the installer open that URI.
        		        	if(data == 100)
                    		{
        		        		Uri uri = FileProvider.getUriForFile(AllBaseActivity.this, Strs.packageName + ".provider", FileUtil.updateFile);
        	                	Intent intents = new Intent(Intent.ACTION_VIEW);
        	                	intents.setDataAndType(uri, "application/vnd.android.package-archive");
        	                	intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        	                	startActivity(intents);
                    		}
        	}
        	
        }
   };
   
   
   /**
    * The message includes application.orderName when it is non-empty. If the dialog is not
    * showing, it is rebuilt with the current name and gets a listener whose positive action
    * broadcasts the close action; a dialog that is already showing is left as it is.
    */
   public void showDialog(){
  	 if (alertDialogJustTips==null) {
  		 if (!StringUtil.isEmpty(application.orderName)) {
  			 alertDialogJustTips  = new AlertDialogJustTips(this, "您有新的\""+application.orderName+ "\"订单了! ", getResources().getString(R.string.app_name), R.style.FullDialog, true);
  		}else{
  			alertDialogJustTips  = new AlertDialogJustTips(this, "您有新的订单了!", getResources().getString(R.string.app_name), R.style.FullDialog, true);
  		}
	}
	 if (alertDialogJustTips!=null) {
		 if (!alertDialogJustTips.isShowing()) {
			 if (!StringUtil.isEmpty(application.orderName)) {
					 alertDialogJustTips  = new AlertDialogJustTips(this, "您有新的\""+application.orderName+ "\"订单了! ", getResources().getString(R.string.app_name), R.style.FullDialog, true);
				}else{
					alertDialogJustTips  = new AlertDialogJustTips(this, "您有新的订单了!", getResources().getString(R.string.app_name), R.style.FullDialog, true);
				}
			 alertDialogJustTips.setAlterListener(new InterFaces.OnAlterListener() {
 				
 				@Override
 				public void positive() {
 					Intent intent=new Intent(Strs.broadCast_CloseMp3);
 					sendBroadcast(intent);
 				}
 				
 				@Override
 				public void nagative() {
 					
 				}
 			});
 			alertDialogJustTips.show();
		}
	}
  }
   
   public void closeDialog(){
	    if (alertDialogJustTips!=null) {
	    	alertDialogJustTips.dismiss();
		}
   }
   
   /**
    * Version description, version and download URL come from UpdateStore and default to empty
    * strings. The dialog is kept in chooseAlertDialog so the receiver can update its progress bar
    * while the service downloads.
    */
   public void UpdateVersion(){
		UpdateStore store=new UpdateStore(getApplicationContext());
		final String content=store.getString("android_version_desc", "");
		final String title =getResources().getString(R.string.nav_update_note);
	    final String version=store.getString("android_version", "");
		final String url=store.getString("android_download_url", "");
	    chooseAlertDialog = new UpDateDialog(this, content, title, version, R.style.FullDialog);
	    chooseAlertDialog.setAlterListener(new InterFaces.OnAlterListener() {
			@Override
			public void positive() {
				// Accepting clears DYApp.isStopUpdateThread before the service starts; declining
				// sets it.
				DYApp.isStopUpdateThread = false;
				Toast.makeText(getApplicationContext(), "正在下载新版本，请稍后!", Toast.LENGTH_LONG).show();
				// 开一个服务去下载。
				Intent intent = new Intent(context, UpdateIntentService.class);
				intent.putExtra("name",getResources().getString(R.string.app_name));
				intent.putExtra("loadUrl",url);
				startService(intent);
			}
			
			@Override
			public void nagative() {
				DYApp.isStopUpdateThread = true;
			}
		});
	    chooseAlertDialog.show();
	}
	 
	

}
