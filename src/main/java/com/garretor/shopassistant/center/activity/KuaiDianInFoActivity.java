/*
 * Shows one fast-order's details and lets the shop accept it or confirm consumption. onCreate
 * binds the views and calls doAction, which requests the order through the shared ActionUtil and
 * fills the screen from the "info" item list and the "order_details" model in the success map. The
 * accept and confirm buttons each send a request, and on success reload the details through
 * doAction and set isChanged. isChanged makes the back arrow and the back key return result code
 * 100, so the caller can tell the order was changed.
 */
package com.garretor.shopassistant.center.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretor.shopassistant.center.DYApp;
import com.garretor.shopassistant.center.R;
import com.garretor.shopassistant.center.adapter.CanYinDetailAdapter;
import com.garretor.shopassistant.center.dialog.InteractiveDialog;
import com.garretor.shopassistant.center.dialog.OnDialogClickListener;
import com.garretor.shopassistant.center.dialog.ShowDetailDialog;
import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.CanYinMenuModel;
import com.garretor.shopassistant.center.model.DKDetailModel;
import com.garretor.shopassistant.center.model.KeyValueModel;
import com.garretor.shopassistant.center.model.PointModel;
import com.garretor.shopassistant.center.userdefineview.LoadingDrawable;
import com.garretor.shopassistant.center.util.ActionUtil;
import com.garretor.shopassistant.center.util.StringUtil;

import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class KuaiDianInFoActivity extends AllBaseActivity implements View.OnClickListener {
    /**
     * Labels filled from the order model in doAction. jiedan and querenxf double as the accept and
     * confirm buttons; they only get a click listener when the order status allows it.
     */
    private TextView title, jiedan, querenxf, zfstatus,zftype,lsh;
    private ImageView top_backs;
    private LayoutInflater inflater;
    private LinearLayout li_add;
    private TextView peisong,pstype, ptdiscount, sjdicount, dth, registerphone, psstatus,khmessage;
    private TextView xdtime, paytime, username, useraddress, khphone, ptyhq,sjyhq, jfdk, yhhze, totalprice, sjhykzk,pt,pt2,pt3;
    private ListView listview;
    private CanYinDetailAdapter adapter;
    /**
     * Shared helper that both sends requests and holds the single callback for them. Each request
     * here is paired with a setMap or setBaseModel call that installs the handler for its reply.
     */
    private ActionUtil actionUtil;
    /**
     * Order key taken from the "order_id" intent extra. It is reused for the details request,
     * accepting and confirming, so a missing extra leaves all three with null.
     */
    private String order_id;
    private TextView addreesstype;
    private RelativeLayout re_address;
    private TextView dabao;
    /**
     * Coordinates copied from the last details reply as raw strings. They are parsed only when the
     * address row is tapped.
     */
    String lng, lat;
    /**
     * Set once an accept or confirm request succeeds. It is never cleared, so any later exit still
     * reports result code 100.
     */
    boolean isChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuaidianinfo);
        ProgressBar splashLoading = (ProgressBar) findViewById(R.id.splash_loading);
        // Replaces the spinner's default drawable. It stays visible until the first successful
        // reply hides re_loading.
        Drawable drawable = new LoadingDrawable(getApplicationContext(),
                2, R.color.bg_mycenter_text_hl,R.color.pad_point2, 200);
        splashLoading.setIndeterminateDrawable(drawable);
        sjhykzk = (TextView) findViewById(R.id.sjhykzk);
        ptyhq = (TextView) findViewById(R.id.ptyhq);
        sjyhq=(TextView)findViewById(R.id.sjyhq);
        jfdk = (TextView) findViewById(R.id.jfdk);
        title = (TextView) findViewById(R.id.title);
        dabao=(TextView)findViewById(R.id.dabao);
        title.setText(DYApp.have_shop_name + "详情");
        top_backs = (ImageView) findViewById(R.id.top_backs);
        top_backs.setVisibility(View.VISIBLE);
        top_backs.setOnClickListener(this);
        order_id = getIntent().getStringExtra("order_id");
        actionUtil = ActionUtil.getInstance();
        listview = (ListView) findViewById(R.id.listview);
        adapter = new CanYinDetailAdapter(getApplicationContext());
        listview.setAdapter(adapter);
        username = (TextView) findViewById(R.id.username);
        useraddress = (TextView) findViewById(R.id.useraddress);
        xdtime = (TextView) findViewById(R.id.xdtime);
        khmessage = (TextView) findViewById(R.id.khmessage);
        zftype = (TextView) findViewById(R.id.zftype);
        zfstatus = (TextView) findViewById(R.id.zfstatus);
        pt = (TextView) findViewById(R.id.pt);
        pt2 = (TextView) findViewById(R.id.pt2);
        pt3 = (TextView) findViewById(R.id.pt3);
        querenxf = (TextView) findViewById(R.id.querenxf);
        jiedan = (TextView) findViewById(R.id.jiedan);
        peisong = (TextView) findViewById(R.id.peisong);
        sjdicount = (TextView) findViewById(R.id.sjdicount);
        ptdiscount = (TextView) findViewById(R.id.ptdiscount);
        pstype=(TextView)findViewById(R.id.pstype);
        addreesstype = (TextView) findViewById(R.id.addreesstype);
        psstatus = (TextView) findViewById(R.id.psstatus);
        lsh = (TextView) findViewById(R.id.lsh);
        dth = (TextView) findViewById(R.id.dth);
        paytime = (TextView) findViewById(R.id.paytime);
        yhhze = (TextView) findViewById(R.id.yhhze);
        totalprice = (TextView) findViewById(R.id.totalprice);
        khphone = (TextView) findViewById(R.id.khphone);
        re_address = (RelativeLayout) findViewById(R.id.re_address);
        re_address.setOnClickListener(this);
        registerphone = (TextView) findViewById(R.id.registerphone);
        inflater = LayoutInflater.from(this);
        li_add = (LinearLayout) findViewById(R.id.li_add);
        // The first load runs before the item click listener is attached. Taps are resolved
        // through adapter.getList() at click time, so they always see the latest list.
        doAction();
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CanYinMenuModel info = (CanYinMenuModel) adapter.getList().get(position);
                showDetailDialog(info);
            }
        });
    }

    /**
     * Created on first use and then reused. Each tap refreshes this same dialog with the tapped
     * item instead of building a new one.
     */
    private ShowDetailDialog showDetailDialog;

    private void showDetailDialog(CanYinMenuModel info) {
        if (showDetailDialog == null) {
            showDetailDialog = new ShowDetailDialog(this);
        }
        showDetailDialog.refreshPage(info);
        showDetailDialog.show();

    }

    @SuppressLint("NewApi")
    private void doAction() {
        actionUtil.getKuaiDianInfos(order_id);
        actionUtil.setMap(new InterFaces.interMap() {
            @Override
            public void sccess(Map map) {
                List<CanYinMenuModel> list = (List<CanYinMenuModel>) map.get("info");
                if (list != null) {
                    int size = list.size();
                    // The list is sized to fit every row at once, as size times the width50
                    // dimension. For example, 3 items at a 40px dimension give a 120px tall list.
                    // Rows of another height would be clipped or leave gaps.
                    int height = (int) (size * (getResources().getDimension(R.dimen.width50)));
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                    listview.setLayoutParams(params);
                    adapter.setList(list);
                    adapter.notifyDataSetChanged();
                }
                // When this model is missing, every label keeps its earlier text. Only the extra
                // rows are cleared and the loading cover hidden.
                DKDetailModel dk = (DKDetailModel) map.get("order_details");
                if (dk != null) {
                    peisong.setText("¥" + dk.freight_charge);
                    sjdicount.setText("¥"+ dk.merchant_reduce);
                    ptdiscount.setText("¥"+dk.balance_reduce);
                    yhhze.setText("优惠后总额 ¥" + dk.price);
                    username.setText(dk.username);
                    khphone.setText(dk.userphone);
                    pstype.setText(dk.deliver_str);
                    addreesstype.setText(dk.deliver_str+"地址");
                    ((TextView) findViewById(R.id.qiwangtime)).setText(dk.expect_use_time);
                    psstatus.setText(dk.deliver_status_str);
                    useraddress.setText(dk.address);
                    registerphone.setText(dk.register_phone);
                    totalprice.setText("商品总计 ¥" + dk.goods_price);
                    lsh.setText(dk.orderid);
                    // The second order number is shown only if it is non-empty and not the literal
                    // text "null". Otherwise dth keeps whatever it held before.
                    if (!StringUtil.isEmpty(dk.real_orderid) && !dk.real_orderid.equals("null")) {
                        dth.setText(dk.real_orderid);
                    }
                    xdtime.setText(dk.create_time);
                    if (!StringUtil.isEmpty(dk.pay_time)) {
                        // A pay time containing "1970" is skipped, just like an empty one, and the
                        // label stays blank.
                        if (!dk.pay_time.contains("1970")) {
                            paytime.setText(dk.pay_time);
                        }
                    }
                    khmessage.setText(dk.note);
                    // This exact pay-type string hides the pay status and the pay time row. Any
                    // other value fills both labels. A null pay_type_str would throw here.
                    if (dk.pay_type_str.equals("未支付")) {
                        zftype.setText("未支付");
                        zfstatus.setVisibility(View.GONE);
                        findViewById(R.id.li_paytime).setVisibility(View.GONE);
                    } else {
                        zftype.setText(dk.pay_type_str);
                        zfstatus.setText(dk.pay_status);
                    }
                    pt.setText("¥" + dk.balance_pay);
                    pt2.setText("¥" + dk.merchant_balance);
                    pt3.setText("¥" + dk.payment_money);
                    dabao.setText("¥" + dk.packing_charge);
                    // Values 0 and 10 leave the discount label untouched. Any other value is shown
                    // with the 折 suffix, so 8 becomes "8折".
                    if (dk.card_discount == 0||dk.card_discount==10) {
                    } else {
                        sjhykzk.setText(dk.card_discount + "折");
                    }
                    ptyhq.setText("¥" + dk.coupon_price);
                    sjyhq.setText("¥" + dk.card_price);
                    jfdk.setText("¥" + dk.score_deducte);
                    if (!StringUtil.isEmpty(dk.notes)) {
                        ((TextView) findViewById(R.id.beizhu)).setText(dk.notes);
                    }
                    ((TextView) findViewById(R.id.pt4)).setText("¥" + dk.payment);
                    lat = dk.lat;
                    lng = dk.lng;
                    int status = dk.status;
                    // Confirm is clickable only while status is below 2. Statuses 2 and 3 get the
                    // bordered background and white text, and higher statuses only the background.
                    // In every case the confirm button gets no listener.
                    if (status < 2) {
                        querenxf.setOnClickListener(KuaiDianInFoActivity.this);
                    } else {
                        if (status == 3 || status == 2) {
                            querenxf.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
                            querenxf.setTextColor(Color.parseColor("#FFFFFF"));
                        } else {
                            querenxf.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
                        }
                    }
                    int paid = dk.paid;
                    // Accept is clickable only for status 0 with paid equal to 1. For example,
                    // status 0 with paid 0 greys the button out. Because doAction reruns after
                    // success, the button only loses its old listener's effect once this redraw
                    // has happened.
                    if (status == 0 && paid == 1) {
                        jiedan.setOnClickListener(KuaiDianInFoActivity.this);
                    } else {
                        jiedan.setBackground(getResources().getDrawable(R.drawable.viewbackgroundborder33));
                    }
                }
                // Extra key/value rows come from the order details, so nothing is added when dk is
                // missing or the list is empty. Each success replaces the rows in li_add.
                li_add.removeAllViews();
                List<KeyValueModel> cue_field = dk != null ? dk.cue_field : null;
                if (cue_field != null && cue_field.size() != 0) {
                    for (KeyValueModel keyValueModel : cue_field) {
                        li_add.addView(getView(keyValueModel));

                    }
                }
                findViewById(R.id.re_loading).setVisibility(View.GONE);

            }

            @Override
            public void faild(String msg) {
                // A failed load only shows the message. The loading cover stays up, and no retry
                // is made.
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Builds one label/value row for li_add. The row is inflated without a parent, so layout
     * params from item_kd's root are not applied.
     */
    private View getView(KeyValueModel keyValueModel) {
        View view = inflater.inflate(R.layout.item_kd, null);

        ((TextView) view.findViewById(R.id.title)).setText(keyValueModel._key);
        ((TextView) view.findViewById(R.id.content)).setText(keyValueModel._value);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.re_address:
                // Parses both coordinates on each tap. Zero, negative, empty or unparsable values
                // all fail this test, so a point such as lat "-33.8" shows the toast instead of
                // opening the map.
                if (getDouble(lat) > 0 && getDouble(lng) > 0) {
                    PointModel point = new PointModel();
                    point.setLat(getDouble(lat));
                    point.setLng(getDouble(lng));
                    point.setTitle(useraddress.getText().toString());
                    Intent intent = new Intent(KuaiDianInFoActivity.this, WebOpenMapActivity.class);
                    intent.putExtra("model", point);
                    startActivity(intent);
                } else {
                    Toast.makeText(getApplicationContext(), "未获取具体地址信息！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.top_backs:
                // setResult must come before finishing for the caller to see 100. When isChanged
                // is false, no result code is set by this screen.
                if (isChanged) {
                    setResult(100);
                    finish();
                }
                finish();
                break;
            case R.id.jiedan:
                // Installs a fresh callback after sending the request. On success it reloads the
                // details and marks the order as changed, so exiting later reports 100.
                actionUtil.getKDOrder(order_id);
                actionUtil.setBaseModel(new InterFaces.interBaseModel() {
                    @Override
                    public void sccess() {
                        Toast.makeText(getApplicationContext(), "接单成功！", Toast.LENGTH_SHORT).show();
                        doAction();
                        isChanged = true;
                    }

                    @Override
                    public void faild(String msg) {
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case R.id.querenxf:
                // The dialog and its listener are created once and reused. Its handler reads
                // order_id when OK is pressed, and installs a new callback on actionUtil each
                // time.
                if (mInteractiveDlg == null) {
                    mInteractiveDlg = new InteractiveDialog(this);
                    mInteractiveDlg.setTitle("确认消费");
                    mInteractiveDlg.setSummary("“确认消费”是在用户到店消费或自提时确认消费订单使用，确认用户消费后，订单不会出现到平台配送订单中，且无法再更改状态");
                    mInteractiveDlg.setOnDialogClickListener(new OnDialogClickListener() {
                        @Override
                        public void onOk() {
                            actionUtil.beSureXiaoFeiKD(order_id);
                            actionUtil.setBaseModel(new InterFaces.interBaseModel() {
                                @Override
                                public void sccess() {
                                    Toast.makeText(getApplicationContext(), "消费成功！", Toast.LENGTH_SHORT).show();
                                    isChanged = true;
                                    doAction();
                                }

                                @Override
                                public void faild(String msg) {
                                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }
                // Cancel does nothing, so only OK sends the confirm request.
                mInteractiveDlg.show();
                break;
        }
    }
    protected InteractiveDialog mInteractiveDlg;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and never reaches the superclass. It behaves like the back arrow,
        // reporting 100 when isChanged is set.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(isChanged){
                setResult(100);
                finish();
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Returns 0.0 for null, empty or non-numeric text. For example, "abc" gives 0.0 and "31.2"
     * gives 31.2. Callers treat any value of 0 or below as no location.
     */
    private double getDouble(String text) {
        if (!StringUtil.isEmpty(text)) {
            try {
                return Double.parseDouble(text);
            } catch (Exception e) {
                return 0.0;
            }
        }
        return 0.0;
    }
}
