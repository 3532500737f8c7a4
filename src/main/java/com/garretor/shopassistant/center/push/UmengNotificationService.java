/*
 * Receives push messages, parses their JSON payload and posts a system notification for each one.
 * The intent's body extra is a JSON object: its body part carries the title and text, and its
 * extra part holds content, which is itself a JSON string with an extras object. Those extras are
 * saved to JPushStore and forwarded as a JumpNewPageEvent while the app runs. When a voice link
 * exists, they are also handed to a service. getNotification then builds the notification, whose
 * tap and dismiss actions are broadcast to NotificationBroadcast.
 */
package com.garretor.shopassistant.center.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;

import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.store.JPushStore;
import com.garretor.shopassistant.center.util.Constant;
import com.garretor.shopassistant.center.util.JumpNewPageEvent;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

public class UmengNotificationService extends UmengMessageService {

    @Override
    public void onMessage(Context context, Intent intent) {
        final String message = intent.getStringExtra("body");
    
        // Any JSONException is caught here and only printed, whether it comes from the outer
        // payload, from content or from inside getNotification. A malformed content string
        // therefore also skips the notification.
        try {
            JSONObject body;
            JSONObject extra;
			body = new JSONObject(message);
			final JSONObject msg = body.optJSONObject("body");
            extra= body.optJSONObject("extra");
            // Without both parts no extras are stored, but the notification below is still posted
            // from the same raw message.
            if(msg != null && extra != null){
            	//解析notification消息
                String title = msg.optString("title");
                String text = msg.optString("text");
                //解析自定义消息
                String content = extra.optString("content");
                // optString returns an empty string, not null, when the key is missing.
                if (!TextUtils.isEmpty(content)) {
                	JPushStore store = new JPushStore(context);
                	JSONObject contentJSONObject = new JSONObject(content);
                	//extras是自定义消息
                	JSONObject extras = contentJSONObject.optJSONObject("extras");
                	// A missing extras object reads as one without keys.
                	if (extras == null) {
                		extras = new JSONObject();
                	}
                	String url = extras.optString("url");//升级后的url
                	store.putString("url",url);
                	String voice_url = extras.optString("voice_mp3");//语音链接
                	// optInt falls back to 0 when voice_second is missing or not numeric.
                	int voice_time = extras.optInt("voice_second");//循环数
                	String js_url = extras.optString("js_url");//js链接
                	String label = extras.optString("mp3_label");//语音内容
                	store.putString("js_url",js_url);
                	store.putString("msg",text);
                	store.putString("title",title);
                	// commit is called once, after all four puts.
                	store.commit();
                	
                	//前台运行也要跳转
                	if (DYApp.isRunning) {
                		// The event is posted only while DYApp.isRunning is set. It carries title,
                		// text, js_url and the voice_second count for any subscriber on the
                		// default bus.
                		EventBus.getDefault().post(new JumpNewPageEvent(title, text, js_url, voice_time));
					}

				    // An empty or missing voice_mp3 starts no service. Otherwise the service named
				    // in Constant receives the link, the label and the count, with isJpsh set to
				    // false.
				    if(!TextUtils.isEmpty(voice_url)){
				    	Intent mainServiceIntent = new Intent();
				    	ComponentName cn = new ComponentName(Constant.packageName, Constant.mainServiceName);
						mainServiceIntent.setComponent(cn);
						mainServiceIntent.putExtra("mp3_label", label);
						mainServiceIntent.putExtra("loadUrl",voice_url);
						mainServiceIntent.putExtra("voice_second",voice_time);
						mainServiceIntent.putExtra("isJpsh",false);
				        context.startService(mainServiceIntent);
				    }
                }
            }
            getNotification(context,message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    
    /**
	 * 选择发送通知形式
	 */
	public void getNotification(Context context, String msg) throws JSONException {
		Notification.Builder builder; 
		// The raw message is parsed again into a UMessage, whose title and text fill the
		// notification.
		UMessage message = new UMessage(new JSONObject(msg));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Seconds since the epoch serve as both the notification id and the request code; for
		// example, 1,234,567,890 ms gives 1,234,567. Messages that arrive in the same second share
		// an id, so the later one replaces the earlier.
		int id = (int) (System.currentTimeMillis()/1000);
		Intent intent = new Intent(this, NotificationBroadcast.class);
		intent.putExtra("MSG", msg);
		intent.putExtra("ACTION", NotificationBroadcast.ACTION_CLICK);
		// The tap broadcast carries the raw message and ACTION_CLICK, and FLAG_ONE_SHOT lets it
		// fire once.
		PendingIntent contentIntent = PendingIntent.getBroadcast(this,id, intent,  PendingIntent.FLAG_ONE_SHOT);
		
		Intent delIntent = new Intent(this,NotificationBroadcast.class);
		delIntent.putExtra("ACTION", NotificationBroadcast.ACTION_DISMISS); 
		// The request code -id keeps the dismiss PendingIntent distinct from the tap one, for
		// example -1,234,567 against 1,234,567.
		PendingIntent deleteIntent = PendingIntent.getBroadcast(this, -id, delIntent,  PendingIntent.FLAG_ONE_SHOT);
		// 8.0特殊处理
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
            //创建渠道
            NotificationChannel channel = new NotificationChannel("channel_id","channel_name",NotificationManager.IMPORTANCE_HIGH);
            //创建渠道后将渠道推送到channel中
            if(manager!=null)  manager.createNotificationChannel(channel);
            //渠道创建后，将notification对应上自己的渠道id即可
            builder = new Notification.Builder(context,"channel_id");
            builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                    .setContentTitle(message.title).setContentText(message.text)
                    .setAutoCancel(true).setContentIntent(contentIntent).setDeleteIntent(deleteIntent);
             manager.notify(id, builder.build());
        }else {
			builder = new Notification.Builder(context);
			builder.setSmallIcon(R.mipmap.ic_launcher).setWhen(System.currentTimeMillis())
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setContentTitle(message.title).setContentText(message.text)
					.setAutoCancel(true).setContentIntent(contentIntent).setDeleteIntent(deleteIntent);
			// The notification is posted only on API 16 and later. On older versions this path
			// shows nothing.
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN)
				manager.notify(id, builder.build());
		}
	}
}
