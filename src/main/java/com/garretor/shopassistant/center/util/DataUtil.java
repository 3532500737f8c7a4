/*
 * Wraps each server call the app makes: a method builds a string-to-string form map, posts it to a
 * URL from UrlUtil (or built on UrlUtil.ROOT_URL) through one shared NetUtil, and passes the raw
 * response to the matching ParserUtil method. Apart from checkLogin, getLangPackage, reportWord,
 * getPeiZhi and getCountForMainService, every request also carries the device id and session
 * ticket held in DYApp static fields, so those fields must be set before these calls are made. The
 * results are lists, maps, a generic BaseModel or a count, depending on the parser. Callers reach
 * the class through getInstance, which returns one shared object.
 */
package com.garretor.shopassistant.center.util;

import android.util.Log;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.model.BaseModel;
import com.garretor.shopassistant.center.model.COrderDescModel;
import com.garretor.shopassistant.center.model.PeiZhiModel;
import com.garretor.shopassistant.center.model.UserModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataUtil
{

    /**
     * The shared instance handed out by getInstance. It is created on the first call and reused
     * after that.
     */
    private static DataUtil mDataUtil;
    /**
     * 网络操作辅助类
     */
    private NetUtil mNetUtil = new NetUtil();

    /**
     * Returns the shared instance, creating it only when the field is still null. Every later call
     * returns that same object and its single NetUtil.
     */
    public static DataUtil getInstance()
    {
        if (mDataUtil == null)
        {
            mDataUtil = new DataUtil();
        }
        return mDataUtil;
    }

    /**
     * The constructor is package-private, so code outside this package can only get an instance
     * through getInstance.
     */
    DataUtil()
    {
    }

    /**
     * 账号登录
     */
    public UserModel checkLogin(String account, String passwd, String ticket)
    {
        // Account, password and ticket are each added only when StringUtil.isEmpty rejects them as
        // empty. A login with an empty ticket therefore sends no ticket key at all, rather than an
        // empty one.
        String url = UrlUtil.checkLogin();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        if (!StringUtil.isEmpty(account))
        {
            map.put("account", account);
        }
        if (!StringUtil.isEmpty(passwd))
        {
            map.put("passwd", passwd);
        }
        if (!StringUtil.isEmpty(ticket))
        {
            map.put("ticket", ticket);
        }
        // The client field is sent as "2" on every login, whatever the other fields hold.
        map.put("client", "2");
        return ParserUtil.checkLogin(mNetUtil.executePost(url, map));

    }

    /**
     * 获取语言包文字
     */
    public Map getLangPackage()
    {
        String url = UrlUtil.getLangPackage();
        HashMap<String, String> map = new HashMap<>();
        DYApp.util.getLanguageConfig();
        map.put("from", "storestaff");
        // Logs the request form at error level with an empty tag. At this point the form holds
        // only the from field.
        Log.e("", map.toString() + "");
        return ParserUtil.getLangPackage(mNetUtil.executePost(url, map));
    }

    /**
     * 上报key给server
     */
    public String reportWord(String str)
    {
        // This is the one method that skips ParserUtil. The caller gets the response string
        // exactly as executePost returned it.
        String url = UrlUtil.report();
        HashMap<String, String> map = new HashMap<>();
        map.put("keywords", str);
        map.put("from", "storestaff");
        return mNetUtil.executePost(url, map);
    }

    /**
     * 商户端获取订单列表
     */
    public List getGounpList(String type, String status, String find_type, String find_value)
    {
        // The endpoint depends on find_value. With an empty find_value, getGounpList is used and
        // no find fields are sent. With a value such as "123", getGounpList2 is used and both
        // find_type and find_value are added.
        String url = "";
        HashMap<String, String> map = new HashMap<>();
        if (StringUtil.isEmpty(find_value))
        {
            url = UrlUtil.getGounpList();
        } else
        {
            url = UrlUtil.getGounpList2();
            map.put("find_type", find_type);

            map.put("find_value", find_value);
        }
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        if (!StringUtil.isEmpty(type))
        {
            // The type argument is sent under the key order_id, and only when it is non-empty.
            map.put("order_id", type);
        }
        return ParserUtil.getGounpList(mNetUtil.executePost(url, map));

    }

    /**
     * 获取餐饮订单列表
     */
    public List getCanYinList(String type, String status, String find_type, String find_value, String find_value2)
    {
        // find_type is always sent, even when empty. The value sent as find_value comes from the
        // fifth argument, find_value2, not from the parameter named find_value.
        String url = UrlUtil.getCanYinList();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        if (!StringUtil.isEmpty(type))
        {
            map.put("order_id", type);
        }
        map.put("find_type", find_type);
        map.put("find_value", find_value2);
        return ParserUtil.getCanYinList(mNetUtil.executePost(url, map));
    }

    /**
     * 获取快点订单列表
     */
    public List getKuaiDianList(String type, String status, String find_type, String find_value, String find_value2)
    {
        // This has the same form layout as getCanYinList: find_type and find_value2 are always
        // sent, and type becomes order_id only when non-empty. It uses its own endpoint and
        // parser.
        String url = UrlUtil.getKuaiDianList();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        if (!StringUtil.isEmpty(type))
        {
            map.put("order_id", type);
        }
        map.put("find_type", find_type);
        map.put("find_value", find_value2);
        return ParserUtil.getKuaiDianList(mNetUtil.executePost(url, map));
    }

    /**
     * 获取优惠买单列表
     */
    public List getYHMDList(String type, String condition, String keyword, String status)
    {
        // condition, keyword and order_id are put in unconditionally, so empty or null values are
        // passed on as given. A HashMap accepts null values without complaint.
        String url = UrlUtil.getYHMDList();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("condition", condition);
        map.put("keyword", keyword);
        map.put("order_id", type);
        return ParserUtil.getYHMDList(mNetUtil.executePost(url, map));
    }

    /**
     * 获取 DNSY 列表，与优惠买单列表共用解析
     */
    public List getDNSYList(String type, String condition, String keyword, String status)
    {
        // The form is built exactly as in getYHMDList. Only the endpoint URL differs.
        String url = UrlUtil.getDNSYList();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("condition", condition);
        map.put("keyword", keyword);
        map.put("order_id", type);
        return ParserUtil.getYHMDList(mNetUtil.executePost(url, map));
    }

    /**
     * 获取优惠买单详情接口、是否新的
     */
    public Map getYHMDInfo(String order_id, boolean isNew)
    {
        // isNew changes only the endpoint, choosing getYHMDInfo2 over getYHMDInfo. Both paths send
        // the same form and parse with ParserUtil.getYHMDInfo.
        String url = "";
        if (isNew)
        {
            url = UrlUtil.getYHMDInfo2();
        } else
        {
            url = UrlUtil.getYHMDInfo();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getYHMDInfo(mNetUtil.executePost(url, map));
    }


    /**
     * 优惠买单生成订单
     */
    public Map createOrder(String amount, String txt_info, String discount_money, String pay_money)
    {
        // The amount argument is sent under the key total_price. All four money and text values
        // pass through as the caller's strings, with no formatting or checking here.
        String url = UrlUtil.createOrder();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("total_price", amount);
        map.put("txt_info", txt_info);
        map.put("discount_money", discount_money);
        map.put("pay_money", pay_money);
        return ParserUtil.createOrder(mNetUtil.executePost(url, map));
    }

    /**
     * 按订单号提交 dyj 请求
     */
    public BaseModel dyj(String order_id)
    {
        // Posts only the session fields and order_id. The reply is read into the generic BaseModel
        // that many methods below also use.
        String url = UrlUtil.dyj();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 退出登录
     */
    public BaseModel logOut()
    {
        String url = UrlUtil.logOut();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        // The response is discarded and the method always returns null. Callers cannot tell from
        // the result whether the logout succeeded.
        mNetUtil.executePost(url, map);
        return null;
    }

    /**
     * 确认优惠买单支付接口
     */
    public BaseModel beSurePay(String order_id, String auth_code, String re_call)
    {
        // Along with the session fields, it sends order_id, re_call and auth_code exactly as
        // given, and the reply is parsed into a BaseModel.
        String url = UrlUtil.beSurePay();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        map.put("re_call", re_call);
        map.put("auth_code", auth_code);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 获取订单说明
     */
    public COrderDescModel getDesc()
    {
        // Sends only the device id and ticket, with no order fields.
        String url = UrlUtil.getDesc();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        return ParserUtil.getDesc(mNetUtil.executePost(url, map));
    }

    /**
     * 获取预约列表接口
     */
    public List getAppointList(String order_id, String find_type, String find_value)
    {
        // Unlike getGounpList, order_id is sent on both branches. An empty find_value selects
        // getAppointList. A non-empty one selects getAppointListWithFindVaule and adds find_type
        // and find_value.
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        String url = "";
        if (StringUtil.isEmpty(find_value))
        {
            url = UrlUtil.getAppointList();
        } else
        {
            url = UrlUtil.getAppointListWithFindVaule();
            map.put("find_type", find_type);
            map.put("find_value", find_value);
        }
        return ParserUtil.getAppointList(mNetUtil.executePost(url, map));
    }

    /**
     * 检查订单
     */
    public BaseModel checkOrder(String order_id)
    {
        // Like the other single-order actions below, it sends the session fields plus order_id and
        // returns the parsed BaseModel. Only the endpoint changes between them.
        String url = UrlUtil.checkOrder();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 保存快递接口
     */
    public BaseModel baoCunKuaiDi(String order_id, String express_id, String express_type)
    {
        // Adds express_id and express_type to the usual order form.
        String url = UrlUtil.baoCunKuaiDi();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        map.put("express_id", express_id);
        map.put("express_type", express_type);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 详情接口
     */
    public BaseModel getOrder(String order_id)
    {
        String url = UrlUtil.getOrder();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 快递详情
     */
    public BaseModel getKDOrder(String order_id)
    {
        String url = UrlUtil.getKDOrder();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 检查预约
     */
    public BaseModel checkAppoint(String order_id)
    {
        String url = UrlUtil.checkAppoint();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /***
     * 确认消费接口
     */
    public BaseModel beSureXiaoFei(String order_id)
    {
        // Differs from beSureXiaoFeiKD only in its endpoint and in sending status "1" rather than
        // "2".
        String url = UrlUtil.beSureXiaoFei();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("status", "1");
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /***
     * 确认发货
     */
    public BaseModel beSureXiaoFeiKD(String order_id)
    {
        String url = UrlUtil.beSureXiaoFeiKD();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        // Same form as beSureXiaoFei, except that status is "2" and it uses its own endpoint.
        map.put("status", "2");
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 配置获取
     */
    public PeiZhiModel getPeiZhi(String device_id, String ticket)
    {
        // Takes the device id and ticket as arguments instead of reading them from DYApp, so it
        // can be called with values that are not yet stored there.
        String url = UrlUtil.getPeiZhi();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", device_id);
        map.put("ticket", ticket);
        return ParserUtil.getPeiZhi(mNetUtil.executePost(url, map));
    }

    /**
     * 主界面角标
     */
    public synchronized Integer getCount(int type)
    {
        // Declared synchronized, so it shares the instance lock with getCountForMainService, and
        // the two never run at the same moment on the singleton. The type argument picks one of
        // five count endpoints. Any other value leaves url null.
        String url = null;
        HashMap<String, String> map = new HashMap<>();
        switch (type)
        {

            case 0://团购订单
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_count";
                // Each type has its own saved time, baseTime0 through baseTime4, and falls back to
                // the shared baseTime when that is empty. For example, type 2 with an empty
                // baseTime2 sends baseTime.
                if (StringUtil.isEmpty(DYApp.baseTime0))
                {
                    map.put("time", DYApp.baseTime);
                } else
                {
                    map.put("time", DYApp.baseTime0);
                }
                break;
            case 1://餐饮订单
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=meal_count";
                if (StringUtil.isEmpty(DYApp.baseTime1))
                {
                    map.put("time", DYApp.baseTime);
                } else
                {
                    map.put("time", DYApp.baseTime1);
                }
                break;
            case 2://商超
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_count";
                if (StringUtil.isEmpty(DYApp.baseTime2))
                {
                    map.put("time", DYApp.baseTime);
                } else
                {
                    map.put("time", DYApp.baseTime2);
                }
                break;
            case 3://预约
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_count";
                if (StringUtil.isEmpty(DYApp.baseTime3))
                {
                    map.put("time", DYApp.baseTime);
                } else
                {
                    map.put("time", DYApp.baseTime3);
                }
                break;
            case 4:
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=store_count";
                if (StringUtil.isEmpty(DYApp.baseTime4))
                {
                    map.put("time", DYApp.baseTime);
                } else
                {
                    map.put("time", DYApp.baseTime4);
                }
                break;
        }
        // The session fields are added after the switch. For an unmatched type the map is finished
        // but never sent.
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        if (url == null)
        {
            // An unknown type returns 0 without any network call.
            return 0;
        }
        return ParserUtil.getCount(mNetUtil.executePost(url, map), type);
    }

    /**
     * 主界面角标
     */
    public synchronized String getCountForMainService(String ticket, String time, int type)
    {
        // Uses the same type-to-endpoint mapping as getCount. The ticket and time come from the
        // caller instead of DYApp, and only Device-Id is read from DYApp. The result is the String
        // produced by ParserUtil.getCountForMain.
        String url = null;
        HashMap<String, String> map = new HashMap<>();


        switch (type)
        {

            case 0://团购订单
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=group_count";
                break;
            case 1://餐饮订单
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=meal_count";
                break;
            case 2://商超
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=shop_count";
                break;
            case 3://预约
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=appoint_count";
                break;
            case 4:
                url = UrlUtil.ROOT_URL + "/appapi.php?c=Storestaff&a=store_count";
                break;
        }
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", ticket);
        map.put("time", time);
        if (url == null)
        {
            // An unknown type returns null here, not 0, and makes no request.
            return null;
        }
        return ParserUtil.getCountForMain(mNetUtil.executePost(url, map), type);
    }

    /**
     * 修改订单商家备注
     */
    public BaseModel updateEWaiInfos(String order_id, String merchant_remark)
    {
        // Sends merchant_remark as given, so an empty string is sent as well.
        String url = UrlUtil.updateEWaiInfos();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        map.put("merchant_remark", merchant_remark);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 团购自提确认接口
     */
    public BaseModel groupZiTi(String order_id)
    {
        String url = UrlUtil.groupZiTi();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 详情——团购
     */
    public Map getGroupInfos(String order_id)
    {
        // The four detail methods that follow share this form: session fields plus order_id. Each
        // has its own endpoint and its own map parser.
        String url = UrlUtil.getGroupInfos();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getGroupInfos(mNetUtil.executePost(url, map));
    }

    /**
     * 详情——餐饮
     */
    public Map getCanYinInfos(String order_id)
    {
        String url = UrlUtil.getCanYinInfos();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getCanYinInfos(mNetUtil.executePost(url, map));
    }

    /**
     * 详情——预约
     */
    public Map getAppointInfos(String order_id)
    {
        String url = UrlUtil.getAppointInfos();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getAppointInfos(mNetUtil.executePost(url, map));
    }

    /**
     * 详情——快点订单
     */
    public Map getKuaiDianInfos(String order_id)
    {
        String url = UrlUtil.getKuaiDianInfos();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getKuaiDianInfos(mNetUtil.executePost(url, map));
    }

    /**
     * 获取优惠列表
     */
    public List getDuoDisCountList(String order_id)
    {
        // Returns the list produced by ParserUtil.getDuoDisCountList for the given order_id.
        String url = UrlUtil.getDuoDisCountList();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.getDuoDisCountList(mNetUtil.executePost(url, map));
    }


    /**
     * 校验团购券密码
     */
    public BaseModel checkSinglOrder(String order_id, String group_pass)
    {
        // group_pass is posted alongside order_id, and the server's verdict comes back as a
        // BaseModel.
        String url = UrlUtil.checkSinglOrder();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        map.put("group_pass", group_pass);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }

    /**
     * 轮询订单状态
     */
    public BaseModel DNPolling(String order_id)
    {
        // Each call sends exactly one request. Repeating the call to poll is left to the caller.
        String url = UrlUtil.DNPolling();
        HashMap<String, String> map = new HashMap<>();
        map.put("Device-Id", DYApp.deviceUuid);
        map.put("ticket", DYApp.ticket);
        map.put("order_id", order_id);
        return ParserUtil.parserBaseModel(mNetUtil.executePost(url, map));
    }
}
