/*
 * Shows a full-screen popup that lists the coupon entries of one order and lets the user verify
 * them one by one or all at once. The constructor builds the views and calls doAction, which
 * fetches the list through the shared ActionUtil and fills the adapter. Each verify action, for a
 * single row or the whole order, asks ActionUtil to check it and, on success, reloads through
 * doAction so the list shows the new state. When a reload finds userstatus 1 on the first entry,
 * the bulk button is locked and the optional onItemClickForRefresh callback tells the opener to
 * refresh.
 */
package com.garretor.shopassistant.center.popupwindow;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.PopupWindowBaseAdapter;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.DuoDisCountModel;
import com.garretor.shopassistant.center.util.ActionUtil;

import java.util.List;

@SuppressLint("NewApi")
public class MyPopupWindow extends PopupWindow {
	private Context context;
	private View mMenuView;
	private ListView mlist; 
	
	private PopupWindowBaseAdapter adapter;
	
	private ActionUtil actionUtil;
	private String order_id;
	private boolean isRefreshActivity = false;//是否需要刷新校验activity中的列表
	private TextView btn;
	private boolean isAllHit = false;
	
	/**
	 * 自定义接口，是否需要刷新上级列表
	 */
	private onItemClickForRefresh clickForRefresh;
	/**
	 * Implemented by the opener. doRefresh runs after a whole-order check succeeds and again
	 * whenever a reload finds the first entry at userstatus 1, so one bulk check can fire it
	 * twice.
	 */
	public interface onItemClickForRefresh{
		void doRefresh();
	}
	public void setClickForRefresh(onItemClickForRefresh cfr){
		this.clickForRefresh = cfr;
	}
	
	/**
	 * Shared by every row the adapter builds. The clicked view's tag must be set, because its text
	 * is the id sent with order_id to checkSinglOrder. Success reloads the list but, unlike the
	 * bulk button, does not call clickForRefresh.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(final View v) {
			actionUtil.checkSinglOrder(order_id, v.getTag().toString());
			actionUtil.setBaseModel(new InterFaces.interBaseModel() {
				
				@Override
				public void sccess() {
					Toast.makeText(context, "验证成功！", Toast.LENGTH_SHORT).show();
					doAction();
				}
				
				@Override
				public void faild(String msg) {
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
				}
			});
		}
	};

	@SuppressWarnings("deprecation")
	@SuppressLint({ "InlinedApi", "InflateParams" })  
	public MyPopupWindow(final Activity context, String order_id) {  
        this.context = context;
        this.order_id = order_id;
        LayoutInflater inflater = (LayoutInflater) context  
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
        mMenuView = inflater.inflate(R.layout.pp, null);  
        mlist = (ListView) mMenuView.findViewById(R.id.mlist);  
        // The adapter gets the application context and the row listener. It is attached to the
        // ListView only when data arrives in doAction, so the list stays empty until the first
        // load succeeds.
        adapter = new PopupWindowBaseAdapter(context.getApplicationContext(), clickListener);
        
        actionUtil = ActionUtil.getInstance();
        btn = (TextView) mMenuView.findViewById(R.id.btn);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				actionUtil.checkOrder(MyPopupWindow.this.order_id);
				actionUtil.setBaseModel(new InterFaces.interBaseModel() {
					
					@Override
					public void sccess() {
						Toast.makeText(context, "全部订单验证成功！", Toast.LENGTH_SHORT).show();
						doAction();
						if (clickForRefresh != null) clickForRefresh.doRefresh();
					}
					
					@Override
					public void faild(String msg) {
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
        
        mlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				dismiss();
			}
			
		});
        
		// A selector with alpha 0 is fully transparent, so tapping a row shows no highlight before
		// the popup dismisses.
		mlist.setSelector(new ColorDrawable(0x00000000));
        // 点击内容区域以外时关闭弹窗
        mMenuView.setOnTouchListener(new View.OnTouchListener() {  
  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
  
                // The bounds of the content panel li are read on every event, so they follow any
                // layout change. For example, with top 600 and bottom 1800, a release at y=300
                // lies outside the panel and closes the popup.
                int top = mMenuView.findViewById(R.id.li).getTop();  
                int y = (int) event.getY();  
                int bottom = mMenuView.findViewById(R.id.li).getBottom();  
                int left = mMenuView.findViewById(R.id.li).getLeft();  
                int right = mMenuView.findViewById(R.id.li).getRight();  
                int x = (int) event.getX();  
                if (event.getAction() == MotionEvent.ACTION_UP) {  
                    if (y < top || y > bottom || x < left || x > right) {  
                        dismiss();        }  
                }  
                // Returning true consumes every touch that reaches the root, including touches
                // inside the panel that no child handled.
                return true;  
            }  
        });  
		ImageView dismiss = (ImageView) mMenuView.findViewById(R.id.dismiss);
		dismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
        this.setContentView(mMenuView);  
        // Matching the parent in both directions lets the translucent background 0xb0000000 (alpha
        // 176 of 255) dim the whole screen around the panel, which is where outside taps land.
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);  
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);  
        // Being focusable lets the popup take key input, so the back key closes it.
        this.setFocusable(true);  
        this.setAnimationStyle(R.style.AnimBottom);  
        ColorDrawable dw = new ColorDrawable(0xb0000000);  
        this.setBackgroundDrawable(dw); 
		// The fetch starts as soon as the popup is constructed, before it is shown.
		doAction();
    }  
	/**
	 * 请求数据 
	 */
	private void doAction(){
		// Each call issues a fresh fetch for the same order_id and registers a new listener. It
		// runs at construction and after every successful verification.
		actionUtil.getDuoDisCountList(order_id);
		actionUtil.setListOther(new InterFaces.interListOther() {
			
			@Override
			public void sccess(List list) {
				adapter.setList(list);  
		        mlist.setAdapter(adapter); 
		        adapter.notifyDataSetChanged();
		        // Only the first entry is checked, so the list must not be empty. A userstatus of
		        // 1 there is read as every coupon consumed, which disables and restyles the bulk
		        // button and sets isAllHit.
		        DuoDisCountModel first = (DuoDisCountModel) list.get(0);
		        if (first.userstatus == 1) {
		        	btn.setText("全部已消费");
		    		btn.setEnabled(false);
		    		btn.setTextColor(Color.parseColor("#000000"));
		    		btn.setBackground(context.getResources().getDrawable(R.drawable.viewbackgroundborder6));
		    		isAllHit = true;
		        	if (clickForRefresh != null) clickForRefresh.doRefresh();
		        }
			}
			@Override
			public void faild() {
			    // On failure the previous list and button state stay as they were, and only a
			    // toast asks the user to check the network.
			    Toast.makeText(context, "获得优惠卷列表失败，请查看网络连接是否正常！", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
