/*
 * Groups the callback interfaces that carry an asynchronous result back to a caller. The caller
 * implements one of them and receives the loaded list, map, model or count, or a plain success
 * signal, through its success method. Most interfaces also have a failure method, and some of
 * those receive an error message or an error code.
 */
package com.garretor.shopassistant.center.interfaces;

import com.garretor.shopassistant.center.model.COrderDescModel;
import com.garretor.shopassistant.center.model.UserModel;

import java.util.List;
import java.util.Map;

public class InterFaces {
	public interface interListForTuangou{
		public void sccess(List listForTuangou);
		public void faild();
	}
	public interface interListForCanYin{
		public void sccess(List listForCanYin);
		public void faild();
	}
	public interface interListForKuaiDian{
		public void sccess(List listForKuaiDian);
		public void faild();
	}
	public interface interListForYuYue{
		public void sccess(List listForYuYue);
		public void faild();
	}
	//通知fragment页面同步主页的数据
	public interface interGetCountForMain{
		void sccess(int count);
		
	}
	
	public interface interOtherMap{
	 void sccess(Map<String, String> map);
	 void faild();
	}
	
	public interface interMap{
		public void sccess(Map map);
		public void faild(String errorMsg);
	}
	
	public interface interUserModle{
	    public void sccess(UserModel userModel);
	    public void faild(String errorMsg);
	}
	
	public interface interGetCount{
		void sccess(int count);
		
	}
	public interface interBaseModel{
		void sccess();
		void faild(String errorMsg);
	}
	
    /**
     * Same as interBaseModel, except that the failure callback also receives an error code next to
     * the message.
     */
    public interface interBaseModel2{
		void sccess();
		void faild(String errorMsg,String errorCode);
	}
    public interface interListOther{
		void sccess(List list);
		void faild();
	}
    /**
     * Two-button choice callback whose two no-argument methods tell which side was chosen.
     */
    public interface OnAlterListener {
		void nagative();
		void positive();
	}
	public interface interCOrderDescModel {
		void sccess(COrderDescModel model);
		void faild();
	}
	
	/********语言包接口***************/
	public interface ILangPackge {
	  /**
	   * Spelled success here, unlike the sccess methods of the other interfaces, so an
	   * implementation must override this exact name.
	   */
	  void success(Map langMap);	
	  void faild();
	}
	
	/**
	 * Passes a raw response string together with an integer status code and leaves the caller to
	 * decide whether the call succeeded.
	 */
	public interface interGetOrder{
		void getOrder(String res,int statusCode);
	}
}
