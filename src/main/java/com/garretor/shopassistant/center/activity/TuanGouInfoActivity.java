/*
 * Shows the details of one group-buy order, picked by the "order_id" intent extra, and lets the
 * merchant act on it. onCreate binds the views and calls doAction. doAction asks the shared
 * ActionUtil for the order and fills the product, status, user, payment and delivery sections from
 * the keyed map its callback receives. onClick sends verification, self-pickup, remark and
 * tracking-number requests through the same ActionUtil, and a verification reruns doAction to
 * refresh. The courier dropdown is a PopupWindow over NumbersAdapter, which reads the courier list
 * and the selectCount index that both doAction and the dropdown update.
 */
package com.garretor.shopassistant.center.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.DistributionModel;
import com.garretor.shopassistant.center.model.KeyValueModel;
import com.garretor.shopassistant.center.model.NowOrderModel;
import com.garretor.shopassistant.center.model.UserOtherModel;
import com.garretor.shopassistant.center.popupwindow.MyPopupWindow;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.List;
import java.util.Map;

/**
 * Implements View.OnClickListener itself, so every click wired on this screen ends up in the
 * single onClick switch on view id.
 */
public class TuanGouInfoActivity extends AllBaseActivity implements View.OnClickListener {
    private ImageLoader imageLoader;// 图片加载类
    private TextView title;// 标题栏
    private ImageView top_backs, img;// 返回键、商品小图
    private TextView s_name, num, danjia, zongjia, te_status, te_type, userid,
            username, phone, check, sjr, psphone, address, choose_express, xfm, dttype, dth,
            xdtime, fktime, pt, pt2, pt3, xiugai, ziti;// 商品名、数量、单价、总价、订单状态、订单类型、用户id、用户名、电话、验证、收件人、配送电话、地址、物流方式、消费码、订单类型、订单号、下单时间、付款时间、余额付款、商家余额、实际付款、修改、自提
    private EditText ewaiinfo, express_id;// 额外信息,快递单号
    private TextView baocun;// 保存
    private ActionUtil actionUtil;// 网络请求实体类
    private LinearLayout li_liuyan;
    /**
     * express_type holds the _value of the chosen courier entry and is sent with the tracking
     * number; kuaidicode holds the tracking number, first from the loaded distribution and then
     * from the input box when saving.
     */
    private String express_type, kuaidicode;
    /**
     * Badge colors parsed once: gray, red, green and blue.
     */
    private int huise = Color.parseColor("#a2a2a2");
    private int hongse = Color.parseColor("#ff0000");
    private int lvse = Color.parseColor("#92e0ae");
    private int lanse = Color.parseColor("#006ef6");
    /**
     * Created in showPopupWindow and notified after each pick so the highlighted row moves.
     */
    private NumbersAdapter adapter;
    private MyPopupWindow myPopupWindow;
    /**
     * Built on the first dropdown click and only re-shown afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Sent with every request on this screen; read once in onCreate and not changed by reloads.
     */
    private String order_id;
    /**
     * Index into searchTipsList of the courier highlighted in the dropdown, 0 by default; set from
     * the saved express name on load and from each pick.
     */
    private int selectCount = 0;
    /**
     * Copied from the loaded order; 0 makes the verify button call checkOrder directly, any other
     * value opens MyPopupWindow instead.
     */
    private int passArray = 0;
    /**
     * Courier options from the "express_list" entry: each _key is the label shown, each _value the
     * code saved as express_type. Replaced on every reload.
     */
    List<KeyValueModel> searchTipsList;

    boolean isChanged = false;//单号等修改会影响数据的变化。 如果改变要及时刷新数据。

    /*************************************************************************************
     * -------------------------------OnDestroy() 关闭弹窗---------------------------------
     *************************************************************************************/
    @Override
    public void onDestroy() {
        // Dismissed before super so a window still showing is not left attached to an activity
        // being destroyed.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (myPopupWindow != null) {
            myPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    /*************************************************************************************
     * -------------------------------OnCreate() 初始化view--------------------------------
     * @param savedInstanceState
     *************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuangoufinfo2);
        ((ProgressBar) findViewById(R.id.splash_loading)).setIndeterminateDrawable(new LoadingDrawable(getApplicationContext(), 2, R.color.bg_mycenter_text_hl,
                R.color.pad_point2, 200));
        title = (TextView) findViewById(R.id.title);// 标题栏
        // The title is DYApp.have_group_name followed by the word for details.
        title.setText(DYApp.have_group_name + "详情");
        top_backs = (ImageView) findViewById(R.id.top_backs);// 返回键
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);
        order_id = getIntent().getStringExtra("order_id");
        actionUtil = ActionUtil.getInstance();
        img = (ImageView) findViewById(R.id.img);// 商品小图
        imageLoader = ImageLoader.getInstance();
        s_name = (TextView) findViewById(R.id.s_name);// 商品名
        num = (TextView) findViewById(R.id.num);// 数量
        danjia = (TextView) findViewById(R.id.danjia);// 单价
        zongjia = (TextView) findViewById(R.id.zongjia);// 总价
        te_status = (TextView) findViewById(R.id.te_status);// 订单状态
        te_type = (TextView) findViewById(R.id.te_type);// 订单类型
        userid = (TextView) findViewById(R.id.userid);// 用户id
        username = (TextView) findViewById(R.id.username);// 用户名
        phone = (TextView) findViewById(R.id.phone);// 电话
        check = (TextView) findViewById(R.id.check);// 验证
        sjr = (TextView) findViewById(R.id.sjr);// 收件人
        psphone = (TextView) findViewById(R.id.psphone);// 配送电话
        address = (TextView) findViewById(R.id.address);// 地址
        choose_express = (TextView) findViewById(R.id.choose_express);// 物流方式
        ewaiinfo = (EditText) findViewById(R.id.ewaiinfo);// 额外信息
        dttype = (TextView) findViewById(R.id.dttype);// 订单类型
        dth = (TextView) findViewById(R.id.dth);// 订单号
        xdtime = (TextView) findViewById(R.id.xdtime);// 下单时间
        fktime = (TextView) findViewById(R.id.fktime);// 付款时间
        pt = (TextView) findViewById(R.id.pt);// 余额付款
        pt2 = (TextView) findViewById(R.id.pt2);// 商家余额
        pt3 = (TextView) findViewById(R.id.pt3);// 实际付款
        li_liuyan = (LinearLayout) findViewById(R.id.li_liuyan);
        baocun = (TextView) findViewById(R.id.baocun);
        baocun.setOnClickListener(this);
        express_id = (EditText) findViewById(R.id.express_id);// 物流单号
        xiugai = (TextView) findViewById(R.id.xiugai);//修改备注
        xiugai.setOnClickListener(this);
        ziti = (TextView) findViewById(R.id.ziti);//自提
        xfm = (TextView) findViewById(R.id.xfm2);//消费码
        ziti.setOnClickListener(this);

        // Loads the order; the re_loading overlay stays until the success callback hides it, and
        // on failure only a toast is shown.
        doAction();

    }

    //执行网络请求方法
    private void doAction() {
        // The callback fills the page from the map keys now_order, user, express_list and
        // distribution, and each section is skipped when its key is absent.
        actionUtil.getGroupInfos(order_id);
        actionUtil.setMap(new InterFaces.interMap() {

            @Override
            public void sccess(Map map) {
                // A missing now_order leaves the product, badge, payment and code sections as laid
                // out.
                NowOrderModel now_order = (NowOrderModel) map
                        .get("now_order");
                if (now_order != null) {
                    // Loaded with the shared DYApp.options display settings.
                    imageLoader.displayImage(now_order.pic, img, DYApp.options);
                    s_name.setText(now_order.s_name);
                    num.setText("数量: " + now_order.num);
                    danjia.setText("单价: ¥" + now_order.price);
                    zongjia.setText("共计: ¥" + now_order.total_money);

                    initTypeAndStatus(now_order.status,
                            now_order.type);

                    // Self-pickup orders with status 0 show the pickup button, rename the delivery
                    // header and hide the kk block; in every other case the button is hidden,
                    // which also clears it on a reload.
                    if (now_order.is_pick_in_store == 1 &&
                            now_order.status == 0) {//说明有自提按钮，但是那样一来，物流相关的信息就没有了
                        ziti.setVisibility(View.VISIBLE);
                        TextView textView = (TextView) findViewById(R.id.peisong);
                        textView.setText("自提信息");
                        findViewById(R.id.kk).setVisibility(View.GONE);
                    } else {
                        ziti.setVisibility(View.GONE);
                    }
                    dttype.setText(now_order.order_type);
                    dth.setText(now_order.real_orderid);
                    xdtime.setText(now_order.add_time);
                    fktime.setText(now_order.pay_time);
                    pt.setText("¥" + now_order.balance_pay);
                    pt2.setText("¥" + now_order.merchant_balance);
                    pt3.setText("¥" + now_order.payment_money);
                    // Kept for the verify button, which chooses between a direct check and the
                    // popup by this value.
                    passArray = now_order.pass_array;
                    // Without a group pass the whole re_xfm row is hidden, not just its text.
                    if (!StringUtil.isEmpty(now_order.group_pass)) {
                        xfm.setText(now_order.group_pass);
                    } else {
                        findViewById(R.id.re_xfm).setVisibility(View.GONE);
                    }

                    String delivery_comment = now_order.delivery_comment;
                    // The buyer message row is hidden when there is no delivery comment.
                    if (StringUtil.isEmpty(delivery_comment)) {
                        li_liuyan.setVisibility(View.GONE);
                    } else {
                        TextView textView = (TextView) findViewById(R.id.liuyan);
                        textView.setText(delivery_comment);
                    }
                }

                UserOtherModel user = (UserOtherModel) map.get("user");// 用户实体类
                if (user != null) {
                    userid.setText(user.uid);
                    username.setText(user.nickname);
                    phone.setText(user.user_phone);
                }

                // Unchecked cast: the map value is taken to be a list of KeyValueModel.
                searchTipsList = (List<KeyValueModel>) map
                        .get("express_list");
                // A non-empty list sets the first courier as the default label and express_type,
                // and only then wires the dropdown click, so the dropdown can open only after a
                // list with entries has arrived.
                if (searchTipsList != null && searchTipsList.size() != 0) {
                    choose_express.setText(searchTipsList.get(0)._key);// 第一个元素的key作为初始显示
                    choose_express.setOnClickListener(TuanGouInfoActivity.this);// 点击弹下拉框
                    express_type = searchTipsList.get(0)._value;
                }

                DistributionModel distribution = (DistributionModel) map
                        .get("distribution");// 配送实体类
                if (distribution != null) {
                    sjr.setText("收件人:" + distribution.contact_name);
                    psphone.setText(distribution.phone);
                    address.setText(distribution.adress);
                    ewaiinfo.setText(distribution.merchant_remark);
                    // Seeds the tracking number from the server so a save without editing sends
                    // the stored value.
                    kuaidicode = distribution.express_id;
                    // A saved courier overrides the default: its code replaces express_type, its
                    // name replaces the label, and selectCount points at the matching entry so the
                    // dropdown highlights it.
                    if (!StringUtil.isEmpty(distribution.express_type)) {//获取快递方式
                        express_type = distribution.express_type;
                    }
                    if (!StringUtil.isEmpty(distribution.express_name)) {
                        choose_express.setText(distribution.express_name);
                        selectCount = getExpressPosition(
                                distribution.express_name,
                                searchTipsList);
                    }
                    express_id.setText(distribution.express_id);
                }
                // Hidden only on success, after every section has been filled.
                findViewById(R.id.re_loading).setVisibility(
                        View.GONE);
            }

            @Override
            public void faild(String str) {
                // On failure the message is shown and the loading overlay stays.
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
            }

        });
    }

    // 获取选中的快递位置
    private int getExpressPosition(String str, List<KeyValueModel> expressList) {
        // Linear search by label: for keys [A, B, C] and name B it returns 1. A null or empty
        // list, or a name not in it, gives 0, so the first entry is highlighted while the label
        // still shows the saved name.
        if (expressList == null || expressList.size() == 0) {
            return 0;
        }
        int length = expressList.size();
        for (int i = 0; i < length; i++) {
            if (str.equals(expressList.get(i)._key)) {
                return i;
            }
        }
        return 0;
    }

    /*************************************************************************************
     * initTypeAndStatus(int status,int type)初始化订单状态、类型
     *************************************************************************************/
    private void initTypeAndStatus(int status, int type) {
        // Status 0 and unknown codes hide the badge. Codes 1 to 6 show a label: gray for
        // cancelled, red for the unpaid and awaiting-review states, green for paid and finished.
        switch (status) {
            case 0:
                te_status.setVisibility(View.GONE);
                break;
            case 1:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("已取消");
                te_status.setTextColor(huise);
                break;
            case 2:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("线下未支付");
                te_status.setTextColor(hongse);
                break;
            case 3:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("已付款");
                te_status.setTextColor(lvse);
                break;
            case 4:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("待评价");
                te_status.setTextColor(hongse);
                break;
            case 5:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("已完成");
                te_status.setTextColor(lvse);
                break;
            case 6:
                if (te_status.getVisibility() == View.GONE) {
                    te_status.setVisibility(View.VISIBLE);
                }
                te_status.setText("未付款");
                te_status.setTextColor(hongse);
                break;
            default:
                te_status.setVisibility(View.GONE);
                break;
        }
        // Only type 1 (not yet consumed) shows the verify button and attaches its click listener;
        // every other type hides it.
        switch (type) {
            case 0:
                te_type.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                break;
            case 1:
                if (te_type.getVisibility() == View.GONE) {
                    te_type.setVisibility(View.VISIBLE);
                }
                te_type.setText("未消费");
                te_type.setTextColor(hongse);
                check.setVisibility(View.VISIBLE);
                check.setOnClickListener(this);
                break;
            case 2:
                if (te_type.getVisibility() == View.GONE) {
                    te_type.setVisibility(View.VISIBLE);
                }
                te_type.setText("未发货");
                te_type.setTextColor(hongse);
                check.setVisibility(View.GONE);
                break;
            case 3:
                if (te_type.getVisibility() == View.GONE) {
                    te_type.setVisibility(View.VISIBLE);
                }
                te_type.setText("已消费");
                te_type.setTextColor(lvse);
                check.setVisibility(View.GONE);
                break;
            case 4:
                if (te_type.getVisibility() == View.GONE) {
                    te_type.setVisibility(View.VISIBLE);
                }
                te_type.setText("已发货");
                te_type.setTextColor(lvse);
                check.setVisibility(View.GONE);
                break;
            default:
                te_type.setVisibility(View.GONE);
                check.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check:
                // With passArray 0 the order is checked directly, and success sets isChanged and
                // reloads the page; otherwise MyPopupWindow handles verification.
                if (passArray == 0) {
                    actionUtil.checkOrder(order_id);//网络请求方法
                    actionUtil.setBaseModel(new InterFaces.interBaseModel() {

                        @Override
                        public void sccess() {
                            Toast.makeText(getApplicationContext(), "验证成功！", Toast.LENGTH_SHORT).show();
                            isChanged = true;
                            // 刷新数据
                            doAction();
                        }

                        @Override
                        public void faild(String str) {
                            Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The popup is built once per activity with the order id. Its refresh
                    // callback, which reruns doAction, is attached only when it is first created
                    // and shown.
                    if (myPopupWindow != null) {
                        if (!myPopupWindow.isShowing()) {
                            myPopupWindow.showAtLocation(top_backs,
                                    Gravity.CENTER, 0, 0);
                        }
                    } else {
                        // 实例化MyPopupWindow
                        myPopupWindow = new MyPopupWindow(TuanGouInfoActivity.this, order_id);
                        // 显示窗口
                        if (!myPopupWindow.isShowing()) {
                            myPopupWindow.showAtLocation(top_backs,
                                    Gravity.CENTER, 0, 0);
                            myPopupWindow.setClickForRefresh(new MyPopupWindow.onItemClickForRefresh() {
                                @Override
                                public void doRefresh() {
                                    doAction();
                                }
                            });
                        }
                    }
                }
                break;
            case R.id.choose_express:
                // The anchor's window position decides whether the list opens below or above it.
                final int[] location = new int[2];
                v.getLocationInWindow(location);
                // Example: a screenHeight of 1920 with the anchor top at 1400 leaves 520, not over
                // 750, so the list opens upward. With a 60 px anchor the y offset is -670, which
                // puts the 600 px list 10 px above the anchor's top.
                if (DYApp.screenHeight - location[1] > 750) {

                    if (popupWindow != null) {
                        popupWindow.showAsDropDown(choose_express, 2, 5);

                    } else {
                        showPopupWindow(DYApp.screenHeight - location[1]);
                    }

                } else {
                    if (popupWindow != null) {
                        popupWindow.showAsDropDown(choose_express, 2, -(choose_express.
                                getHeight() + 610));
                    } else {
                        showPopupWindow(DYApp.screenHeight - location[1]);
                    }

                }
                break;
            case R.id.top_backs:
                // Result code 100 tells the caller the order changed after a verification so it
                // can reload; otherwise the activity closes with the default result.
                if (isChanged) {
                    setResult(100);
                    finish();
                }
                finish();
                break;
            case R.id.xiugai:
                // The trimmed remark is checked locally, and an empty one is rejected with no
                // request sent; the listener is set before updateEWaiInfos is called.
                String note = ewaiinfo.getText().toString().trim();
                if (StringUtil.isEmpty(note)) {
                    Toast.makeText(getApplicationContext(), "请填写额外信息！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    actionUtil.setBaseModel(new InterFaces.interBaseModel() {
                        @Override
                        public void sccess() {
                            Toast.makeText(getApplicationContext(), "修改额外信息成功！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void faild(String str) {
                            Toast.makeText(getApplicationContext(), str,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    actionUtil.updateEWaiInfos(order_id, note);

                }
                break;
            case R.id.ziti://点击自提
                // On success only the pickup button is hidden; the page is not reloaded and
                // isChanged is left as it was.
                actionUtil.groupZiTi(order_id);
                actionUtil.setBaseModel(new InterFaces.interBaseModel() {

                    @Override
                    public void sccess() {
                        Toast.makeText(getApplicationContext(), "确认自提成功！", Toast.LENGTH_SHORT).show();
                        ziti.setVisibility(View.GONE);
                    }

                    @Override
                    public void faild(String str) {
                        Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.baocun://保存快递
                // The trimmed input replaces kuaidicode and is saved with the current
                // express_type, which is the loaded, default or last-picked courier code.
                kuaidicode = express_id.getText().toString().trim();// 快递单号
                if (StringUtil.isEmpty(kuaidicode)) {
                    Toast.makeText(getApplicationContext(), "请填写快递单号！",
                            Toast.LENGTH_SHORT).show();
                } else {
                    actionUtil.setBaseModel(new InterFaces.interBaseModel() {

                        @Override
                        public void sccess() {
                            Toast.makeText(getApplicationContext(), "保存快递单号成功！",
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void faild(String str) {
                            Toast.makeText(getApplicationContext(), str,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    actionUtil.baoCunKuaiDi(order_id,
                            kuaidicode, express_type);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds the dropdown: a ListView on NumbersAdapter inside a PopupWindow 600 px tall, opened
     * below or above the anchor by the same 750 px rule onClick uses.
     */
    private void showPopupWindow(int spaceBelow) {
        // 展示下拉框的页面
        ListView listView = new ListView(TuanGouInfoActivity.this);
        listView.setBackgroundResource(R.drawable.icon_spinner_listview_background);
        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setDivider(null);
        adapter = new NumbersAdapter();
        listView.setAdapter(adapter);

        // Two pixels narrower than the anchor, matching the x offset of 2 used when showing it.
        popupWindow = new PopupWindow(listView, choose_express.getWidth() - 2,
                600);// 后边的两个参数表示窗口的宽和高
        // 点击空白处关闭窗口
        popupWindow.setOutsideTouchable(true);
        // 设置背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置焦点
        popupWindow.setFocusable(true);
        if (spaceBelow > 750) {
            popupWindow.showAsDropDown(choose_express, 2, 5);
        } else {
            popupWindow.showAsDropDown(choose_express, 2,
                    -(choose_express.getHeight() + 610));
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A pick records the index for highlighting, stores the entry's value as
                // express_type and its key as the label, redraws the rows, then closes the list;
                // nothing is sent until save is pressed.
                selectCount = position;
                // 获得当前item的value值
                express_type = searchTipsList.get(position)._value;
                choose_express
                        .setText(searchTipsList.get(position)._key);
                adapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
        // A transparent selector so that only the highlight drawn in getView marks the chosen row.
        listView.setSelector(new ColorDrawable(0));// 透明的选中背景
    }

    /**
     * Reads searchTipsList and selectCount straight from the activity, so the rows reflect the
     * current list and selection on each redraw.
     */
    class NumbersAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return searchTipsList.size();
        }

        @Override
        public Object getItem(int position) {
            return searchTipsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            View v = view;
            NumberViewHolder holder;
            // A new row is inflated only when no recycled view is offered; its holder is stored in
            // the tag for reuse.
            if (v == null) {
                holder = new NumberViewHolder();
                v = LayoutInflater.from(TuanGouInfoActivity.this).inflate(
                        R.layout.item_spinner_numbers, null);
                holder.tvNumber = (TextView) v.findViewById(R.id.tv_number);
                holder.lili = (LinearLayout) v.findViewById(R.id.lili);
                v.setTag(holder);
            } else {
                holder = (NumberViewHolder) v.getTag();
            }
            // 选中项高亮显示
            if (position == selectCount) {
                // Both branches set the background and the text color because a recycled row keeps
                // the colors of the row it last showed.
                holder.lili
                        .setBackgroundColor(Color.parseColor("#1e90ff"));
                holder.tvNumber.setTextColor(Color.parseColor("#FFFFFF"));
            } else {
                holder.lili
                        .setBackgroundColor(Color.parseColor("#00000000"));
                holder.tvNumber.setTextColor(Color.parseColor("#999999"));
            }
            holder.tvNumber.setText(searchTipsList.get(
                    position)._key);

            return v;
        }

    }

    /**
     * Holds a row's label and background views in the row tag, so recycled rows skip findViewById.
     */
    public class NumberViewHolder {
        public TextView tvNumber;
        public LinearLayout lili;
    }

    // 点击返回键直接结束
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed (returns true) and handled like the back arrow, setting result
        // 100 when isChanged; every other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (isChanged) {
                setResult(100);
                finish();
            }
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
