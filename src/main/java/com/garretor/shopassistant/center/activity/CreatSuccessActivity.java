/*
 * Shows an order-created screen: the order number, totals, discount, paid amount, remark and a QR
 * image URL are read from the launching intent and written into the views. From there the user can
 * send a print request, scan a code, or open a full-screen QR panel. Opening the panel starts a
 * polling loop: a handler message starts a background task, and its result either shows a
 * payment-success dialog or schedules the next message four seconds later. Scanned codes carrying
 * group, meal or shop markers open the matching order detail screen, and any other code is sent as
 * a payment authorisation code. onDestroy drops pending poll messages and cancels the running
 * task.
 */
package com.garretor.shopassistant.center.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.dialog.AlertDialogs;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.BaseModel;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.DataUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.lang.ref.SoftReference;

/**
 * 创建成功
 * */
public class CreatSuccessActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout li_22;
	private RelativeLayout re_22;
	private TextView title;
	private ImageView top_backs;
	private RelativeLayout re_dy;
	private ActionUtil actionUtil;
	private RelativeLayout re_r1, re_g1;
	/**
	 * Keeps a second polling chain from starting when the QR panel is opened again; nothing here
	 * sets it back to false.
	 */
	boolean isStartOnPolling = false;
	/**
	 * Order number that is shown and sent with print requests; polling and payment use the
	 * separate orderid extra instead.
	 */
	private String order_id;
	/**
	 * Passed to beSurePay: null on a first attempt, "1" after the retryable error code, and null
	 * again after a cancel.
	 */
	String re_call=null;

	@Override
	public int getConentLayout() {
		return R.layout.activity_createsuccess;
	}

	@Override
	public void ininlayout() {
		li_22 = (LinearLayout) findViewById(R.id.li_22);
		re_22 = (RelativeLayout) findViewById(R.id.re_22);
		title = (TextView) findViewById(R.id.title);
		title.setText("创建成功");
		top_backs = (ImageView) findViewById(R.id.top_backs);
		top_backs.setVisibility(View.VISIBLE);
		top_backs.setOnClickListener(this);
		re_dy = (RelativeLayout) findViewById(R.id.re_dy);
		re_dy.setOnClickListener(this);
		actionUtil = ActionUtil.getInstance();
		re_r1 = (RelativeLayout) findViewById(R.id.re_r1);
		re_g1 = (RelativeLayout) findViewById(R.id.re_g1);
		re_r1.setOnClickListener(this);
		re_g1.setOnClickListener(this);
		order_id = getIntent().getStringExtra("order_id");
		orderid = getIntent().getStringExtra("orderid");

		String zongjia = getIntent().getStringExtra("zongjia");
		String te_yhString = getIntent().getStringExtra("te_yhString");
		String te_ssString = getIntent().getStringExtra("te_ssString");
		String ed_descString = getIntent().getStringExtra("ed_descString");
		String img = getIntent().getStringExtra("img");
		getout2 = (ImageView) findViewById(R.id.getout2);
		getout2.setOnClickListener(this);
		TextView te_order = (TextView) findViewById(R.id.te_order);
		TextView te_zongjia= (TextView) findViewById(R.id.te_zongjia);
		TextView te_yhje= (TextView) findViewById(R.id.te_yhje);
		TextView te_ssje= (TextView) findViewById(R.id.te_ssje);
		TextView te_bz= (TextView) findViewById(R.id.te_bz);
		ewm = (ImageView) findViewById(R.id.ewm);
		imageLoader = ImageLoader.getInstance();
		// The QR image loads asynchronously with the app-wide display options, so ewm may stay
		// empty until the download finishes.
		imageLoader.displayImage(img, ewm,DYApp.options);
		te_order.setText(order_id);
		te_zongjia.setText("¥"+zongjia);
		// Without a discount the discount view keeps its layout default and no "-¥" prefix is
		// shown.
		if(!StringUtil.isEmpty(te_yhString)){
		te_yhje.setText("-¥"+te_yhString);
		}
		te_ssje.setText("¥"+te_ssString);
		if(!StringUtil.isEmpty(ed_descString)){
			te_bz.setText("订单备注:"+ed_descString);
			te_bz.setVisibility(View.VISIBLE);
		}

	}
	private ImageView ewm,getout2;
	private ImageLoader imageLoader;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_backs:
			 finish();
			break;
		case R.id.re_dy:
			// The outcome comes back through the listener registered on the shared ActionUtil
			// instance, and each result is shown as a toast on the application context.
			actionUtil.dyj(order_id);
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {
				
				@Override
				public void sccess() {
					Toast.makeText(CreatSuccessActivity.this.getApplicationContext(),
							"打印请求发送成功！", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void faild(String msg) {
					Toast.makeText(CreatSuccessActivity.this.getApplicationContext(), msg,
							Toast.LENGTH_SHORT).show();
				}
			});
			
			break;
		case R.id.re_r1:
			 // onActivityResult handles the scan by checking for result code 100 and a "str"
			 // extra.
			 startActivityForResult(new Intent(this, OpenErWeiMaActivity.class), 100);
			break;
		case R.id.getout2:
			// Only the views change here; a poll that is already scheduled keeps running.
			re_22.setVisibility(View.GONE);
			li_22.setVisibility(View.VISIBLE);
			top_backs.setVisibility(View.VISIBLE);
			title.setVisibility(View.VISIBLE);
			break;
		case R.id.re_g1:
			re_22.setVisibility(View.VISIBLE);
			li_22.setVisibility(View.GONE);
			top_backs.setVisibility(View.GONE);
			title.setVisibility(View.GONE);
			// First tap: the flag becomes true and message 1 is posted 4000 ms later. Later taps
			// only switch the views.
			if (!isStartOnPolling) {
				isStartOnPolling = true;
				mHandler.sendEmptyMessageDelayed(1, times);
			}
			break;
		default:
			break;
		}
	}
	private static final int times = 4000;// 4秒轮询一次

	/**
	 * Each message with what == 1 starts a fresh task and replaces the asyncTask reference, so
	 * onDestroy can cancel only the latest one.
	 */
	private Handler mHandler = new Handler() {  
        @Override  
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            if (msg.what == 1) {  
            	asyncTask=new MyAsyncTask(CreatSuccessActivity.this);
            	asyncTask.execute();  
            }  
        }  
    };  
    private MyAsyncTask asyncTask;
    /**
     * Static and holding only a soft reference, so a pending task does not keep the activity
     * strongly reachable.
     */
    static class MyAsyncTask extends AsyncTask<Void, Void, BaseModel> {  
        private SoftReference<CreatSuccessActivity> activityRef;  
        public MyAsyncTask(CreatSuccessActivity activity) {  
            activityRef = new SoftReference<CreatSuccessActivity>(activity);  
        }  
  
        @Override  
        protected BaseModel doInBackground(Void... params) {  
            // Runs off the main thread and reads the activity's orderid through the reference.
            return DataUtil.getInstance().DNPolling(activityRef.get().orderid);  
        }  
  
        @Override  
        protected void onPostExecute(BaseModel result) {  
            super.onPostExecute(result);  
            // The activity may have been collected while the task ran, so the reference is checked
            // before the result is delivered.
            if (activityRef.get() != null) {  
                activityRef.get().doSeccess(result);  
            }  
        }  
    }  
    private String orderid;
    @Override
    	public boolean onKeyDown(int keyCode, KeyEvent event) {
    		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    			// While the QR panel is showing, Back closes it and consumes the event instead of
    			// leaving the screen.
    			if(re_22.getVisibility()==View.VISIBLE){
    				re_22.setVisibility(View.GONE);
    				li_22.setVisibility(View.VISIBLE);
    				top_backs.setVisibility(View.VISIBLE);
    				title.setVisibility(View.VISIBLE);
    				return true;
    			}
    		}
    	
    		return super.onKeyDown(keyCode, event);
    	}
	      @Override
			protected void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				// Compares the result code, not the request code, with 100. A missing "str" extra
				// would make the contains checks below fail.
				if (resultCode == 100 && data != null) {
					String str = data.getStringExtra("str");
					// Markers are checked in order: group, then meal, then shop, and the first
					// match picks the detail screen.
					if (str.contains("a=group")) {
						String orderid2 = getOrderid(str);
						Intent intent = new Intent(CreatSuccessActivity.this,
								TuanGouInfoActivity.class);
						intent.putExtra("order_id", orderid2);
						startActivity(intent);
					} else if(str.contains("a=meal")){
						String orderid2 = getOrderid(str);
						Intent intent = new Intent(CreatSuccessActivity.this,
								CanYinInFoActivity.class);
						intent.putExtra("order_id", orderid2);
						startActivity(intent);
					}else if(str.contains("a=shop")){
						String orderid2 = getOrderid(str);
						Intent intent = new Intent(CreatSuccessActivity.this,
								KuaiDianInFoActivity.class);
						intent.putExtra("order_id", orderid2);
						startActivity(intent);
					}else{
						// Any other scanned text counts as a payment authorisation code and is
						// submitted straight away.
						auth_code = str;
						doPay();
					}
					
				}
			}
	      String auth_code;
	    
	   private void doPay(){
		   actionUtil.beSurePay(orderid, auth_code,re_call);
		   actionUtil.setBaseModel2(new InterFaces.interBaseModel2() {
			   
			   @Override
			   public void sccess() {
				   Toast("支付成功！");
				   DYApp.isRereshDNSY=true; finish();
			   }
			   @Override
			   public void faild(String msg,String errorcode) {
				   // 20130036 clears re_call and reports a cancel. 20130035 sets re_call to "1"
				   // and offers a retry. Any other failure just shows its message.
				   if(!StringUtil.isEmpty(errorcode)&&errorcode.equals("20130036")){//取消
					   re_call=null;
					   Toast( "用户已取消！");
				   }else
					   if(!StringUtil.isEmpty(errorcode)&&errorcode.equals("20130035")){//可以重试
						   re_call="1";
						   shouDialog(msg );
					   }else{
						   
						   Toast(msg);
					   }
			   }
		   });
	   }
	   /**
	    * Confirming the dialog calls doPay again with the same auth_code and with re_call now "1".
	    */
	   private void shouDialog(String str){
		   AlertDialogs dialogs = new AlertDialogs(
				   CreatSuccessActivity.this, str, "温馨提示",
				   R.style.FullDialog, false);
		   dialogs.setAlterListener(new InterFaces.OnAlterListener() {
			   
			   @Override
			   public void positive() {
				   doPay();
			   }
			   
			   @Override
			   public void nagative() {
			   }
		   });
		   dialogs.show();
	   }
	  private String getOrderid(String str) {
			if (StringUtil.isEmpty(str)) {
				return null;
			}
			// As on HomeActivity: a group code gives what lies between "order_id=" and "&id=",
			// a meal or shop code what follows "&id=".
			String[] strs = str.split(str.contains("a=group") ? "order_id=" : "&id=");
			// Example: "x?a=group&order_id=55&id=7" splits on "order_id=" into "55&id=7", then on
			// "&id=" into "55". "x?a=meal&id=8" splits on "&id=" into "8". Text with no delimiter
			// returns null.
			return strs.length > 1 ? strs[1].split("&id=")[0] : null;
		}
	    private void Toast(String str){
	    	Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	    }
	/**
	 * Only errorMsg equal to "success" counts as paid. A null result or any other message posts
	 * the next poll, so polling repeats until payment succeeds or the activity is destroyed.
	 */
	private void doSeccess(BaseModel result) {
		if (result != null && result.errorMsg != null
				&& result.errorMsg.equals("success")) {
			
			AlertDialogs dialogs = new AlertDialogs(
					CreatSuccessActivity.this, "支付成功", "温馨提示",
					R.style.FullDialog, false);
			dialogs.setAlterListener(new InterFaces.OnAlterListener() {

				@Override
				public void positive() {
					// Sets the app-wide refresh flag before closing. Dismissing with the negative
					// button leaves the screen open, and no further poll is scheduled.
					DYApp.isRereshDNSY=true;
					CreatSuccessActivity.this.finish();
				}

				@Override
				public void nagative() {
				}
			});
			dialogs.show();
			
		} else {
				isStartOnPolling = true;
				mHandler.sendEmptyMessageDelayed(1, times); 
		}
	}
	  @Override
		public void onDestroy() {
			// A null token removes every pending poll message. A cancelled AsyncTask does not call
			// onPostExecute, so doSeccess is not reached after this point.
			if(null!=mHandler) mHandler.removeCallbacksAndMessages(null);
			if (null != asyncTask) { asyncTask.cancel(true); }
			super.onDestroy();
		}
}
