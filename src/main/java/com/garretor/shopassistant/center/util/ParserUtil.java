/*
 * Turns JSON response strings into the app's model objects, lists and maps, with one static method
 * per kind of response. Most methods parse the text with org.json, copy the error code and message
 * into two shared static fields, and read the "result" object only when the code is "0" and the
 * message is "success". Missing keys fall back to the org.json opt defaults: empty strings, 0,
 * false or NaN. Null input, malformed JSON, a failed status or an absent section usually yields
 * null. The detail parsers instead return a map keyed by section name, with a "model" entry
 * holding the status. getCount also stores the response time into a DYApp field chosen by its
 * groupType argument.
 */
package com.garretor.shopassistant.center.util;

import com.google.gson.Gson;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.model.AppointInFoModel;
import com.garretor.shopassistant.center.model.AppointListModel;
import com.garretor.shopassistant.center.model.BaseModel;
import com.garretor.shopassistant.center.model.COrderDescModel;
import com.garretor.shopassistant.center.model.CanYinDetailModel;
import com.garretor.shopassistant.center.model.CanYinListModel;
import com.garretor.shopassistant.center.model.CanYinMenuModel;
import com.garretor.shopassistant.center.model.DKDetailModel;
import com.garretor.shopassistant.center.model.DistributionModel;
import com.garretor.shopassistant.center.model.DuoDisCountModel;
import com.garretor.shopassistant.center.model.KeyValueModel;
import com.garretor.shopassistant.center.model.LangModel;
import com.garretor.shopassistant.center.model.NowOrderModel;
import com.garretor.shopassistant.center.model.OrderModel;
import com.garretor.shopassistant.center.model.PeiZhiModel;
import com.garretor.shopassistant.center.model.UserDefinedWriteModel;
import com.garretor.shopassistant.center.model.UserModel;
import com.garretor.shopassistant.center.model.UserOtherModel;
import com.garretor.shopassistant.center.model.YHMDModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members. The two status fields below are the only state it keeps, and each
 * parse overwrites them.
 */
public class ParserUtil
{
	/**
	 * Error code of the most recently parsed response. Every parser except parserBaseModel writes
	 * it, and it is read only inside the method that wrote it.
	 */
	private static String ERRORCODE = null;
	/**
	 * Matching error message. Most success checks also require it to equal "success".
	 */
	private static String ERRORMSG = null;
	
	/**
	 * Returns an empty map, not null, when input is null, the code is not "0", "result" is missing
	 * or anything throws. A null comes back only if getResult itself yields null.
	 */
	public static Map getLangPackage(String jsonStr)
	{
		Map lang = new HashMap();
		if(jsonStr != null)
		{
        	try
        	{
        		// This org.json parse only checks the status and whether "result" exists. The
        		// typed mapping is done afterwards by Gson over the same whole string.
        		JSONObject json = new JSONObject(jsonStr);
        		
        		ERRORCODE = json.optString(Node.errorCode);
        		ERRORMSG = json.optString(Node.errorMsg);
        		
        		// Only the code is checked here. The message is not compared with "success" as the
        		// other parsers do.
        		if(ERRORCODE != null && ERRORCODE.equals("0"))
        		{
        		    JSONObject res = json.optJSONObject("result");
            		
            		if(res != null)
            		{
            			// Gson reads the entire response text into LangModel, and its getResult
            			// value becomes the returned map.
            			LangModel lm = new Gson().fromJson(jsonStr, LangModel.class);
            			if(lm != null)
            			{
            				lang = lm.getResult();
            			}
            		}
        		}
        		
        	}
        	catch (Exception e)
        	{
        	}
		}
		
		return lang;
	}
	
	/**
	 * Reads only the status pair and does not test for success, so a failed response still returns
	 * a model carrying its code and message. Returns null for null input or unparsable text, and
	 * leaves the shared status fields untouched.
	 */
	public static BaseModel parserBaseModel(String jsonStr)
	{
		BaseModel bm = new BaseModel();
		
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			
			bm.errorCode = json.optString(Node.errorCode);
			bm.errorMsg = json.optString(Node.errorMsg);
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return bm;
	}
	
	/**
	 * Builds a PeiZhiModel from "result" on success. Returns null for null input, bad JSON, a
	 * failed status or a missing "result".
	 */
	public static PeiZhiModel getPeiZhi(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject json = new JSONObject(jsonStr);
			
			ERRORCODE = json.optString(Node.errorCode);
			ERRORMSG = json.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = json.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				PeiZhiModel pm = new PeiZhiModel();
				
				// The have_* flags are read with optInt, so an absent or non-numeric flag becomes
				// 0.
				pm.have_group = obj.optInt("have_group");
				pm.have_meal = obj.optInt("have_meal");
				pm.have_shop = obj.optInt("have_shop");
				pm.have_appoint = obj.optInt("have_appoint");
				pm.have_store = obj.optInt("have_store");
				pm.have_group_name = obj.optString("have_group_name");
				pm.have_meal_name = obj.optString("have_meal_name");
				pm.have_shop_name = obj.optString("have_shop_name");
				pm.have_appoint_name = obj.optString("have_appoint_name");
				
				pm.time = obj.optString("time");
				
				// The JSON key "android_version" fills android_version_name, not a field of the
				// same name.
				pm.android_version_name = obj.optString("android_version");
				pm.android_version_version_desc = obj.optString("android_version_version_desc");
				pm.android_downurl = obj.optString("android_downurl");
				// A missing version code becomes 0, while the version name, description and
				// download link become empty strings.
				pm.android_version_code = obj.optInt("android_version_code");
				
				pm.have_store_name = obj.optString("have_store_name");
				pm.have_cash_name = obj.optString("have_cash_name");
				return pm;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * On a failed status it still returns a UserModel holding just errorCode and errorMsg, so
	 * callers can show the server's message. It returns null only for null input, bad JSON, or a
	 * success response lacking "result" or "result.user".
	 */
	public static UserModel checkLogin(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			UserModel um = new UserModel();
			JSONObject json = new JSONObject(jsonStr);
			
			ERRORCODE = json.optString(Node.errorCode);
			ERRORMSG = json.optString(Node.errorMsg);
			
			// The status is copied before the success check so that failed logins carry it too.
			um.errorCode = ERRORCODE;
			um.errorMsg = ERRORMSG;
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = json.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				// The ticket sits beside "user" inside "result", not inside the user object.
				String ticket = obj.optString("ticket");
				JSONObject user = obj.optJSONObject("user");
				if(user == null) return null;
				
				um.ticket = ticket;
				um.id = user.optString("id");
				um.store_id = user.optString("store_id");
				um.token = user.optString("token");
				um.name = user.optString("name");
				um.username = user.optString("username");
				um.time = user.optString("time");
				um.last_time = user.optString("last_time");
			}
			return um;
		}
		catch (JSONException e)
		{
			return null;
		}
	}
	
	/**
	 * Lists group orders from "result.order_list". Returns null for null input, bad JSON, a failed
	 * status, a missing "result", or an absent or empty list, so an empty page looks the same as a
	 * failure to callers.
	 */
	public static List getGounpList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("order_list");
				
				// page and count are read once from "result" and stamped on each OrderModel. For
				// example, page 2, count 35 and three entries give three models, each carrying
				// page 2 and count 35.
				int page = res.optInt("page");
				int count = res.optInt("count");
				
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					
					OrderModel om = new OrderModel();
					om.count = count;
					om.page =  page;
					om.s_name = obj.optString("s_name");
					om.num = obj.optInt("num");
					om.status = obj.optInt("status");
					om.type = obj.optInt("type");
					om.total_money = obj.optString("total_money");
					om.order_id = obj.optString("order_id");
					om.pic = obj.optString("pic");
					// pass_array is read with optInt, giving 0 when absent or not a number.
					om.pass_array = obj.optInt("pass_array");
					
					list.add(om);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Same flow as getGounpList, but each "order_list" entry becomes a CanYinListModel. A missing
	 * or empty list yields null.
	 */
	public static List getCanYinList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("order_list");
				
				int page = res.optInt("page");
				int count = res.optInt("count");
				
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					
					CanYinListModel om = new CanYinListModel();
					om.page = page;
					om.count = count;
					om.order_id = obj.optString("order_id");
					om.name = obj.optString("name");
					om.phone = obj.optString("phone");
					om.price = obj.optString("price");
					// dateline is kept as the raw string; no date conversion is done here.
					om.dateline = obj.optString("dateline");
					om.address = obj.optString("address");
					om.type = obj.optInt("type");
					om.clerk_status = obj.optInt("clerk_status");
					om.status = obj.optInt("status");
					
					list.add(om);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Fills YHMDModel entries from "result.order_list". The page total comes from "pagenum",
	 * rather than the page/count pair the other list parsers read.
	 */
	public static List getYHMDList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("order_list");
				
				// optInt gives 0 when "pagenum" is missing, and each model receives that same
				// value.
				int totalPage = res.optInt("pagenum");
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					YHMDModel ym = new YHMDModel();
					ym.totalPage = totalPage;
					ym.order_id = obj.optString("order_id");
					ym.phone = obj.optString("phone");
					ym.total_price = obj.optString("total_price");
					ym.pay_time = obj.optString("pay_time");
					list.add(ym);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Flattens "result.order" and the optional "result.user" into one map of strings. Returns null
	 * when "order" is missing, even on a success status.
	 */
	public static Map getYHMDInfo(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
				
				Map map = new HashMap();
				
				JSONObject order = res.optJSONObject("order");
				
				if(order == null)
				{
					return null;
				}
				
				// Every order key is always put; a key absent from the JSON is stored as an empty
				// string.
				map.put("order_id", order.optString("order_id"));
				map.put("total_price", order.optString("total_price"));
				map.put("discount_price", order.optString("discount_price"));
				map.put("price", order.optString("price"));
				map.put("pay_time", order.optString("pay_time"));
				map.put("pay_type", order.optString("pay_type"));
				map.put("desc", order.optString("desc"));
				
				// The uid, nickname and phone keys are added only when "user" is present, so
				// map.get can return null for them.
				JSONObject user = res.optJSONObject("user");
				if(user != null)
				{
					map.put("uid", user.optString("uid"));
					map.put("nickname", user.optString("nickname"));
					map.put("phone", user.optString("phone"));
				}
				return map;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * On success with no "result", the map holds only "status" = "1". With "result", it holds
	 * order_id, orderid and img instead, so the map takes one shape or the other, never both.
	 * Returns null for null input, bad JSON or a failed status.
	 */
	public static Map createOrder(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				Map map = new HashMap();
				
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					map.put("status", "1");
					return map;
				}
				// Both "order_id" and "orderid" are read, and an absent one becomes "" in the map.
				map.put("order_id", res.optString("order_id"));
				map.put("orderid", res.optString("orderid"));
				map.put("img", res.optString("img"));
				
				return map;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Reads the discount terms from "result". has_discount is false when missing.
	 */
	public static COrderDescModel getDesc(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
				
				COrderDescModel desc = new COrderDescModel();
				desc.has_discount = res.optBoolean("has_discount");
				desc.discount_type = res.optInt("discount_type");
				// optDouble returns NaN for a missing number, and NaN compares unequal to
				// everything, itself included.
				desc.discount_percent = res.optDouble("discount_percent");
				desc.condition_price = res.optDouble("condition_price");
				desc.minus_price = res.optDouble("minus_price");
				
				return desc;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Reads "result.shop_order", not "order_list", into CanYinListModel, reusing the model of
	 * getCanYinList with different source keys.
	 */
	public static List getKuaiDianList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("shop_order");
				
				int page = res.optInt("page");
				int count = res.optInt("count");
				
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					
					CanYinListModel om = new CanYinListModel();
					om.page = page;
					om.count = count;
					om.order_id = obj.optString("order_id");
					// The keys are mapped as username to name, userphone to phone and create_time
					// to dateline.
					om.name = obj.optString("username");
					om.phone = obj.optString("userphone");
					om.price = obj.optString("price");
					om.dateline = obj.optString("create_time");
					om.address = obj.optString("address");
					om.type = obj.optInt("type");
					om.clerk_status = obj.optInt("clerk_status");
					// paid, pay_type_str and pay_status are set only by this parser. getCanYinList
					// leaves them at the model's defaults.
					om.paid = obj.optInt("paid");
					om.status = obj.optInt("status");
					
					om.pay_type_str = obj.optString("pay_type_str");
					om.pay_status = obj.optString("pay_status");
					list.add(om);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * Appointment list from "result.order_list". It follows the same null rules and page/count
	 * stamping as getGounpList.
	 */
	public static List getAppointList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("order_list");
				
				int page = res.optInt("page");
				int count = res.optInt("count");
				
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					
					AppointListModel om = new AppointListModel();
					om.page = page;
					om.count = count;
					om.order_id = obj.optString("order_id");
					om.appoint_name = obj.optString("appoint_name");
					om.truename = obj.optString("truename");
					om.phone = obj.optString("phone");
					om.appoint_date = obj.optString("appoint_date");
					om.payment_money = obj.optString("payment_money");
					om.appoint_price = obj.optString("appoint_price");
					// paid and service_status are ints, 0 when missing, while the money fields
					// stay strings.
					om.paid = obj.optInt("paid");
					om.service_status = obj.optInt("service_status");
					
					list.add(om);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
	
	/**
	 * The "model" entry is put before the success check, so a failed status returns a map holding
	 * only "model". Returns null for null input, bad JSON, or a success without "result", which
	 * also drops the model.
	 */
	public static Map getGroupInfos(String jsonStr)
	{
		Map map = new HashMap();
		
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject res = new JSONObject(jsonStr);
			ERRORCODE = res.optString(Node.errorCode);
			ERRORMSG = res.optString(Node.errorMsg);
			
			BaseModel bm = new BaseModel();
			bm.errorCode = ERRORCODE;
			bm.errorMsg = ERRORMSG;
			
			// Inserted first so it is present on the failure path as well.
			map.put("model", bm);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = res.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				// Each section enters the map only when present, so callers must null-check
				// "now_order", "express_list", "distribution" and "user" separately.
				JSONObject now_order = obj.optJSONObject("now_order");
				
				if(now_order != null)
				{
					//now_order
					NowOrderModel no = new NowOrderModel();
					no.s_name = now_order.optString("s_name");
					no.pic = now_order.optString("pic");
					no.order_id = now_order.optString("order_id");
					no.real_orderid = now_order.optString("real_orderid");
					no.group_id = now_order.optString("group_id");
					// status_s, is_pick_in_store, status, type and pass_array are ints, while num
					// and price stay strings.
					no.status_s = now_order.optInt("status_s");
					no.order_type = now_order.optString("order_type");
					no.is_pick_in_store = now_order.optInt("is_pick_in_store");
					no.status = now_order.optInt("status");
					no.type = now_order.optInt("type");
					no.pass_array = now_order.optInt("pass_array");
					no.group_pass = now_order.optString("group_pass");
					no.num = now_order.optString("num");
					no.price = now_order.optString("price");
					no.add_time = now_order.optString("add_time");
					no.pay_time = now_order.optString("pay_time");
					no.operation = now_order.optString("operation");
					no.use_time = now_order.optString("use_time");
					no.last_staff = now_order.optString("last_staff");
					no.paystatus = now_order.optString("paystatus");
					no.paytypestr = now_order.optString("paytypestr");
					no.delivery_comment = now_order.optString("delivery_comment");
					no.total_money = now_order.optString("total_money");
					no.total_moneys = now_order.optString("total_moneys");
					no.balance_pay = now_order.optString("balance_pay");
					no.merchant_balance = now_order.optString("merchant_balance");
					no.wx_cheap = now_order.optString("wx_cheap");
					no.payment_money = now_order.optString("payment_money");
					no.payment = now_order.optString("payment");
					
					map.put("now_order", no);
				}
				
				// Express options become key/value pairs, with "name" as the key and "ids" as the
				// value. An empty array leaves "express_list" out of the map.
				JSONArray objs = obj.optJSONArray("express_list");
				
				if(objs != null && objs.length() != 0)
				{
					//express_list
					int len = objs.length();
					List list = new ArrayList();
					for(int i = 0; i < len; i++)
					{
						JSONObject item = objs.optJSONObject(i);
						
						KeyValueModel kv = new KeyValueModel();
						kv._key = item.optString("name");
						kv._value = item.optString("ids");
						
						list.add(kv);
					}
					
					map.put("express_list", list);
				}
				
				JSONObject distribution = obj.optJSONObject("distribution");
				if(distribution != null)
				{
					DistributionModel dm = new DistributionModel();
					dm.contact_name = distribution.optString("contact_name");
					dm.phone = distribution.optString("phone");
					dm.zipcode = distribution.optString("zipcode");
					// The JSON key "adress" is read as spelled, into a field with the same
					// spelling.
					dm.adress = distribution.optString("adress");
					dm.express_id = distribution.optString("express_id");
					dm.express_type = distribution.optString("express_type");
					dm.merchant_remark = distribution.optString("merchant_remark");
					dm.delivery_type = distribution.optString("delivery_type");
					dm.express_name = distribution.optString("express_name");
					map.put("distribution", dm);
				}
				
				JSONObject user = obj.optJSONObject("user");
				if(user != null)
				{
					UserOtherModel um = new UserOtherModel();
					um.uid = user.optString("uid");
					um.nickname = user.optString("nickname");
					um.phone = user.optString("phone");
					// Both "phone" and "user_phone" are kept, each as an empty string when absent.
					um.user_phone = user.optString("user_phone");
					map.put("user", um);
				}
				
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return map;
	}
	
	/**
	 * Same shape as getGroupInfos: "model" is always put first, then "order_details" as a
	 * CanYinDetailModel and "info" as a list of CanYinMenuModel, each only when present.
	 */
	public static Map getCanYinInfos(String jsonStr)
	{
		Map map = new HashMap();
		
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject res = new JSONObject(jsonStr);
			
			ERRORCODE = res.optString(Node.errorCode);
			ERRORMSG = res.optString(Node.errorMsg);
			
			BaseModel bm = new BaseModel();
			bm.errorCode = ERRORCODE;
			bm.errorMsg = ERRORMSG;
			
			map.put("model", bm);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = res.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				JSONObject order_details = obj.optJSONObject("order_details");
				
				if(order_details != null)
				{
					CanYinDetailModel no = new CanYinDetailModel();
					no.name = order_details.optString("name");
					no.phone = order_details.optString("phone");
					no.price = order_details.optString("price");
					no.dateline = order_details.optString("dateline");
					no.address = order_details.optString("address");
					no.note = order_details.optString("note");
					no.paytypestr = order_details.optString("paytypestr");
					no.paystatus = order_details.optString("paystatus");
					// status and clerk_status are ints, while order_status is kept as a string
					// beside them.
					no.status = order_details.optInt("status");
					no.order_status = order_details.optString("order_status");
					no.total_price = order_details.optString("total_price");
					no.balance_pay = order_details.optString("balance_pay");
					no.merchant_balance = order_details.optString("merchant_balance");
					no.payment = order_details.optString("payment");
					no.payment_money = order_details.optString("payment_money");
					
					no.ptime = order_details.optString("ptime");
					no.use_time = order_details.optString("use_time");
					no.last_staff = order_details.optString("last_staff");
					no.notes = order_details.optString("notes");
					no.clerk_status = order_details.optInt("clerk_status");
					map.put("order_details", no);
				}
				
				// Each "info" entry keeps num, price and total as strings; no totals are computed
				// here.
				JSONArray objs = obj.optJSONArray("info");
				
				if(objs != null && objs.length() != 0)
				{
					int len = objs.length();
					List list = new ArrayList();
					for(int i = 0; i < len; i++)
					{
						JSONObject item = objs.optJSONObject(i);
						
						CanYinMenuModel m = new CanYinMenuModel();
						m.name = item.optString("name");
						m.num = item.optString("num");
						m.price = item.optString("price");
						m.total = item.optString("total");
						
						list.add(m);
					}
					
					map.put("info", list);
				}
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return map;
	}
	
	/**
	 * Appointment detail map holding "model", an optional "now_order" as AppointInFoModel, and an
	 * optional "cue_list" of UserDefinedWriteModel.
	 */
	public static Map getAppointInfos(String jsonStr)
	{
		Map map = new HashMap();
		
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject res = new JSONObject(jsonStr);
			
			ERRORCODE = res.optString(Node.errorCode);
			ERRORMSG = res.optString(Node.errorMsg);
			
			BaseModel bm = new BaseModel();
			bm.errorCode = ERRORCODE;
			bm.errorMsg = ERRORMSG;
			
			map.put("model", bm);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = res.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				JSONObject now_order = obj.optJSONObject("now_order");
				
				if(now_order != null)
				{
					//now_order
					AppointInFoModel aim = new AppointInFoModel();
					aim.appoint_id = now_order.optString("appoint_id");
					aim.appoint_name = now_order.optString("appoint_name");
					aim.order_id = now_order.optString("order_id");
					aim.appoint_date = now_order.optString("appoint_date");
					aim.paid = now_order.optInt("paid");
					aim.service_status = now_order.optInt("service_status");
					aim.payment_money = now_order.optString("payment_money");
					aim.appoint_price = now_order.optString("appoint_price");
					aim.order_time = now_order.optString("order_time");
					aim.pay_time = now_order.optString("pay_time");
					aim.paytypestr = now_order.optString("paytypestr");
					aim.balance_pay = now_order.optString("balance_pay");
					aim.merchant_balance = now_order.optString("merchant_balance");
					aim.pay_money = now_order.optString("pay_money");
					aim.last_time = now_order.optString("last_time");
					aim.last_staff = now_order.optString("last_staff");
					aim.content = now_order.optString("content");
					aim.uid = now_order.optString("uid");
					aim.nickname = now_order.optString("nickname");
					aim.phone = now_order.optString("phone");
					// Coordinates are read with optDouble, so each becomes NaN when absent.
					// Latitude comes from the key "lats", while longitude comes from "longs".
					aim.longs = now_order.optDouble("longs");
					aim.lat = now_order.optDouble("lats");
					map.put("now_order", aim);
				}
				
				JSONArray objs = obj.optJSONArray("cue_list");
				if(objs != null && objs.length() != 0)
				{
					int len = objs.length();
					List list = new ArrayList();
					for(int i = 0; i < len; i++)
					{
						JSONObject item = objs.optJSONObject(i);
						
						UserDefinedWriteModel udm = new UserDefinedWriteModel();
						udm.name = item.optString("name");
						udm.value = item.optString("value");
						// type is an int, 0 if missing, and each entry keeps its own address
						// string.
						udm.type = item.optInt("type");
						udm.address = item.optString("address");
						list.add(udm);
					}
					
					map.put("cue_list", list);
				}
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return map;
	}
	
	/**
	 * Detail map for shop orders holding "model", "order_details" as a DKDetailModel with its
	 * nested cue_field list, and an "info" menu list that includes spec.
	 */
	public static Map getKuaiDianInfos(String jsonStr)
	{
		Map map = new HashMap();
		
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject res = new JSONObject(jsonStr);
			
			ERRORCODE = res.optString(Node.errorCode);
			ERRORMSG = res.optString(Node.errorMsg);
			
			BaseModel bm = new BaseModel();
			bm.errorCode = ERRORCODE;
			bm.errorMsg = ERRORMSG;
			map.put("model", bm);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject obj = res.optJSONObject("result");
				
				if(obj == null)
				{
					return null;
				}
				
				JSONObject now_order = obj.optJSONObject("order_details");
				if(now_order != null)
				{
					DKDetailModel no = new DKDetailModel();
					// The key "order_id" is stored into the field orderid.
					no.orderid = now_order.optString("order_id");
					no.real_orderid = now_order.optString("real_orderid");
					no.username = now_order.optString("username");
					no.userphone = now_order.optString("userphone");
					no.create_time = now_order.optString("create_time");
					no.pay_time = now_order.optString("pay_time");
					no.expect_use_time = now_order.optString("expect_use_time");
					no.is_pick_in_store = now_order.optInt("is_pick_in_store");
					no.address = now_order.optString("address");
					no.deliver_str = now_order.optString("deliver_str");
					no.deliver_status_str = now_order.optString("deliver_status_str");
					no.note = now_order.optString("note");
					no.invoice_head = now_order.optString("invoice_head");
					no.register_phone = now_order.optString("register_phone");
					no.pay_status = now_order.optString("pay_status");
					no.pay_type_str = now_order.optString("pay_type_str");
					no.status_str = now_order.optString("status_str");
					// The score fields, use_time, last_staff and card_discount are read with
					// optInt, so a non-numeric value becomes 0. Here use_time and last_staff are
					// ints, whereas the other detail parsers keep them as strings.
					no.score_used_count = now_order.optInt("score_used_count");
					no.score_deducte = now_order.optInt("score_deducte");
					no.merchant_balance = now_order.optString("merchant_balance");
					no.balance_pay = now_order.optString("balance_pay");
					no.payment_money = now_order.optString("payment_money");
					no.card_id = now_order.optString("card_id");
					no.card_price = now_order.optString("card_price");
					no.coupon_price = now_order.optString("coupon_price");
					no.payment = now_order.optString("payment");
					no.use_time = now_order.optInt("use_time");
					no.last_staff = now_order.optInt("last_staff");
					no.status = now_order.optInt("status");
					no.goods_price = now_order.optString("goods_price");
					no.freight_charge = now_order.optString("freight_charge");
					no.total_price = now_order.optString("total_price");
					no.merchant_reduce = now_order.optString("merchant_reduce");
					no.balance_reduce = now_order.optString("balance_reduce");
					no.price = now_order.optString("price");
					no.notes = now_order.optString("notes");
					no.packing_charge = now_order.optString("packing_charge");
					no.paid = now_order.optInt("paid");
					// lat and lng stay strings here, unlike getAppointInfos, which reads its
					// coordinates as doubles.
					no.lat = now_order.optString("lat");
					no.lng = now_order.optString("lng");
					no.card_discount = now_order.optInt("card_discount");
					// The model is put into the map before cue_field is parsed. It is the same
					// object, so the later cue_field assignment is visible through the map.
					map.put("order_details", no);
					
					// cue_field is read from inside order_details, not from "result", with "title"
					// as the key and "txt" as the value. When it is absent or empty, no.cue_field
					// is left unset.
					JSONArray cueField = now_order.optJSONArray("cue_field"); 
					
					if(cueField != null && cueField.length() != 0)
					{
						int len = cueField.length();
						List<KeyValueModel> list = new ArrayList<KeyValueModel>();
						for(int i = 0; i < len; i++)
						{
							JSONObject item = cueField.optJSONObject(i);
							
							KeyValueModel kv = new KeyValueModel();
							kv._key = item.optString("title");
							kv._value = item.optString("txt");
							
							list.add(kv);
						}
						
						no.cue_field = list;
					}
				}
				
				JSONArray objs = obj.optJSONArray("info");
				
				if(objs != null && objs.length() != 0)
				{
					int len = objs.length();
					List list = new ArrayList();
					for(int i = 0; i < len; i++)
					{
						JSONObject item = objs.optJSONObject(i);
						
						CanYinMenuModel m = new CanYinMenuModel();
						m.name = item.optString("name");
						m.num = item.optString("num");
						m.price = item.optString("price");
						m.total = item.optString("total");
						// spec is read only by this parser; getCanYinInfos leaves it unset.
						m.spec = item.optString("spec");
						list.add(m);
					}
					
					map.put("info", list);
				}
				
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return map;
	}
	
	/**
	 * Lists pass codes from "result.pass_array" as DuoDisCountModel entries. Returns null on the
	 * usual failures or for an empty array.
	 */
	public static List getDuoDisCountList(String jsonStr)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				
				if(res == null)
				{
					return null;
				}
				
				JSONArray objs = res.optJSONArray("pass_array");
				
				// the order's status is copied into every pass entry
				int userstatusZj = 0;
				// When "now_order" is missing, userstatusZj stays 0, so every entry gets 0.
				JSONObject now_order = res.optJSONObject("now_order");
				if(now_order != null)
				{
					userstatusZj = now_order.optInt("status");
				}
				
				if(objs == null || objs.length() == 0)
				{
					return null;
				}
				
				int len = objs.length();
				List list = new ArrayList();
				for(int i = 0; i < len; i++)
				{
					JSONObject obj = objs.optJSONObject(i);
					
					DuoDisCountModel om = new DuoDisCountModel();
					om.group_pass = obj.optString("group_pass");
					om.status = obj.optInt("status");
					// need_pay is an int and is 0 when absent.
					om.need_pay = obj.optInt("need_pay");
					om.userstatus = userstatusZj;
					list.add(om);
				}
				return list;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;	
	}
	
	/**
	 * Returns the "count" from "result". It returns null only for null input, and 0 for bad JSON,
	 * a failed status or a missing "result", so 0 can mean either no items or a failure.
	 */
	public static Integer getCount(String jsonStr, int groupType)
	{
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return 0;
				}
                // The time is read before the count so that it can be stored as a side effect.
                String time = res.optString("time");
                
                // groupType 0 to 4 picks DYApp.baseTime0 to baseTime4. For example, groupType 2
                // with result {"count":5,"time":"t"} sets baseTime2 to "t" and returns 5. Any
                // other groupType stores nothing but still returns the count.
                switch(groupType)
                {
                case 0:
                	DYApp.baseTime0 = time;
                	break;
                case 1:
                	DYApp.baseTime1 = time;
                	break;
                case 2:
                	DYApp.baseTime2 = time;
                	break;
                case 3:
                	DYApp.baseTime3 = time;
                	break;
                case 4:
                	DYApp.baseTime4 = time;
                	break;
                }
				
                // optInt yields 0 when "count" is missing, and the value is autoboxed to Integer.
                return res.optInt("count");
			}
			
		}
		catch (JSONException e)
		{
			return 0;
		}
		
		return 0;
	}
	
	
	// Returns "count,time" on success.
	public static String getCountForMain(String jsonStr, int groupType)
	{
		// Unlike getCount, every failure here returns null rather than 0, and no DYApp field is
		// written.
		if(jsonStr == null)
		{
			return null;
		}
		
		try
		{
			JSONObject jb = new JSONObject(jsonStr);
			
			ERRORCODE = jb.optString(Node.errorCode);
			ERRORMSG = jb.optString(Node.errorMsg);
			
			if(ERRORCODE != null && ERRORCODE.equals("0") && ERRORMSG != null && ERRORMSG.equals("success"))
			{
				JSONObject res = jb.optJSONObject("result");
				if(res == null)
				{
					return null;
				}
                String time = res.optString("time");
                int count = res.optInt("count");
                // For example, count 7 and time "abc" give "7,abc". A missing count gives "0,abc"
                // and a missing time gives "7,". Splitting on the comma yields two parts only if
                // the time itself contains no comma.
                return count + "," + time;
			}
		}
		catch (JSONException e)
		{
			return null;
		}
		
		return null;
	}
}
