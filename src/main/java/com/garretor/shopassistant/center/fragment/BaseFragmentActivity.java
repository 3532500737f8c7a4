/*
 * Abstract base for the app's fragments. onCreateView inflates the layout id that a subclass
 * returns from getFragmentLayout, creates the progress dialog against the host activity, and then
 * passes the inflated root to initlayout so the subclass can bind its views. Subclasses show,
 * update and hide that one dialog through the helper methods, and onDestroy hides it. The
 * openActivity overloads start another activity from the host's context, with either a Bundle of
 * extras or a single string extra.
 */
package com.garretor.shopassistant.center.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.garretor.shopassistant.center.progressdialog.MainProgressDialog;

public abstract class BaseFragmentActivity extends Fragment {

	/**
	 * Stays null until onCreateView runs, and every dialog helper checks for null and then does
	 * nothing, so calls made before the view is built are silently dropped.
	 */
	protected MainProgressDialog dialog;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		View root=inflater.inflate(getFragmentLayout(), null);
		dialog=new MainProgressDialog(getActivity());
		// Called after the dialog is created, so initlayout can already use the dialog helpers.
		initlayout(root);
        return root;
    }
	/**初始化组件*/
	public abstract void initlayout(View v);
	/**取布局id*/
	public abstract int getFragmentLayout();
	
	public void showProgressDialog(String content,boolean canCancel){
		if(dialog==null)
		  return;
		dialog.setMessage(content);
		dialog.setCancelable(canCancel);
		dialog.show();
	 }
	 public void updateProgressContent(String content){
		if(dialog!=null)
			dialog.setMessage(content);
	}
     public void showProgressDialog(String content){
		showProgressDialog(content, false);
     }
	 public void hideProgressDialog(){
		
		if (dialog!=null&&dialog.isShowing()) {
			dialog.dismiss();
		}
			// Clears the host activity's indeterminate progress indicator even when the dialog was
			// not showing.
			getActivity().setProgressBarIndeterminateVisibility(false);
	 }	
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismisses any dialog still on screen when the fragment is destroyed.
		hideProgressDialog();
	}
	
	protected void openActivity(Class<?> targetActivity){
		openActivity(targetActivity,null);
	}
	protected void openActivity(Class<?> targetActivity,Bundle bundle){
		Intent intent=new Intent(getActivity(),targetActivity);
		if(bundle!=null)
			intent.putExtras(bundle);
		startActivity(intent);
	}
	protected void openActivity(Class<?> targetActivity,String key,String value){
		Intent intent=new Intent(getActivity(),targetActivity);
		// With a null value the intent carries no extra at all, so the target sees the key as
		// absent instead of mapped to null.
		if(value!=null){
			intent.putExtra(key, value);
		}
		startActivity(intent);
	}
}
