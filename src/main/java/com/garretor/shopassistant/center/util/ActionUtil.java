/*
 * Runs each server request through DataUtil on a background thread with an AsyncTask, then hands
 * the result back on the main thread to whichever listener the caller registered through the
 * matching setter. One shared instance from getInstance holds one listener per callback shape, so
 * a caller sets its listener before starting a request, and a later setter call redirects every
 * still-pending result of that shape. Results are split into success or failure by a few rules: a
 * BaseModel succeeds when errorMsg equals "success"; a map that wraps a BaseModel under the key
 * "model" also needs errorCode "0"; lists and maps succeed when non-null, and some only when
 * non-empty. Each request stores its task in one static field, which cancel() acts on.
 */
package com.garretor.shopassistant.center.util;

import android.os.AsyncTask;
import android.util.Log;

import com.garretor.shopassistant.center.interfaces.InterFaces;
import com.garretor.shopassistant.center.model.BaseModel;
import com.garretor.shopassistant.center.model.COrderDescModel;
import com.garretor.shopassistant.center.model.PeiZhiModel;
import com.garretor.shopassistant.center.model.UserModel;
import com.garretor.shopassistant.center.store.UserStore;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ActionUtil {
    /**
     * Listener slots, one per callback shape. Several requests share a slot: baseModel serves
     * eleven request methods and map serves five, so only the listener set last hears any of their
     * results.
     */
    private InterFaces.interUserModle userModle;
    private InterFaces.ILangPackge iLangPackge;
    private InterFaces.interBaseModel baseModel;
    private InterFaces.interBaseModel2 baseModel2;
    private InterFaces.interListForTuangou listForTuangou;
    private InterFaces.interCOrderDescModel cOrderDescModel;
    private InterFaces.interListForCanYin listForCanYin;
    private InterFaces.interListForKuaiDian listForKuaiDian;
    private InterFaces.interListForYuYue listForYuYue;
    private InterFaces.interMap map;
    private InterFaces.interGetCount getCount;
    private InterFaces.interOtherMap otherMap;
    private InterFaces.interGetCountForMain getCountForMain;
    private InterFaces.interListOther listOther;
    private UserStore userStore;

    /**
     * Setters only store the reference; passing null empties the slot, and the methods that check
     * their slot for null then skip the callback instead of reporting.
     */
    public void setcOrderDescModel(InterFaces.interCOrderDescModel cOrderDescModel) {
        this.cOrderDescModel = cOrderDescModel;
    }

    public void setBaseModel2(InterFaces.interBaseModel2 baseModel2) {
        this.baseModel2 = baseModel2;
    }

    public void setOtherMap(InterFaces.interOtherMap otherMap) {
        this.otherMap = otherMap;
    }

    public void setGetCountForMain(InterFaces.interGetCountForMain getCountForMain) {
        this.getCountForMain = getCountForMain;
    }

    public void setListForTuangou(InterFaces.interListForTuangou listForTuangou) {
        this.listForTuangou = listForTuangou;
    }

    public void setListForCanYin(InterFaces.interListForCanYin listForCanYin) {
        this.listForCanYin = listForCanYin;
    }

    public void setListForKuaiDian(InterFaces.interListForKuaiDian listForKuaiDian) {
        this.listForKuaiDian = listForKuaiDian;
    }

    public void setListForYuYue(InterFaces.interListForYuYue listForYuYue) {
        this.listForYuYue = listForYuYue;
    }

    /**
     * Created on first use by getInstance and kept for the life of the process, so listener fields
     * set by one screen stay in place for the next until replaced.
     */
    private static ActionUtil mActionUtil;
    /**
     * Static, so it holds only the task started most recently through any method; starting a new
     * request overwrites it, and earlier tasks keep running beyond the reach of cancel().
     */
    private static AsyncTask task;

    public void setGetCount(InterFaces.interGetCount getCount) {
        this.getCount = getCount;
    }

    public void setListOther(InterFaces.interListOther listOther) {
        this.listOther = listOther;
    }

    public void setBaseModel(InterFaces.interBaseModel baseModel) {
        this.baseModel = baseModel;
    }

    public void setUserModle(InterFaces.interUserModle userModle) {
        this.userModle = userModle;
    }

    public void setMap(InterFaces.interMap map) {
        this.map = map;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * all callers share one set of listener slots.
     */
    public static ActionUtil getInstance() {
        if (mActionUtil == null) {
            mActionUtil = new ActionUtil();
        }
        return mActionUtil;
    }

    public void setiLangPackge(InterFaces.ILangPackge iLangPackge) {
        this.iLangPackge = iLangPackge;
    }

    /**
     * Success needs both errorCode "0" and errorMsg "success". For example, errorCode "0" with
     * errorMsg "bad password" calls faild("bad password"). A null model from DataUtil calls
     * neither method, so the listener hears nothing for that attempt.
     */
    public void checkLogin(String acc, String pass, String ticket) {
        task = new AsyncTask<Void, Void, UserModel>() {
            @Override
            protected UserModel doInBackground(Void... voids) {
                return DataUtil.getInstance().checkLogin(acc, pass, ticket);
            }

            @Override
            protected void onPostExecute(UserModel model) {
                if (model != null && model.errorCode.equals("0") && model.errorMsg.equals("success")) {
                    if (userModle != null) {
                        userModle.sccess(model);
                    }
                } else {
                    if (userModle != null && model != null) {
                        userModle.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Only a null map counts as failure; an empty map is still passed to success.
     */
    public void getLangPackage() {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getLangPackage();
            }

            @Override
            protected void onPostExecute(Map map) {
                if (map != null) {
                    if (iLangPackge != null) {
                        iLangPackge.success(map);
                    }
                } else {
                    if (iLangPackge != null) {
                        iLangPackge.faild();
                    }
                }
            }
        }.execute();
    }


    /**
     * No listener is involved; the server's reply string is only written to the log, and a null
     * reply is logged as "null".
     */
    public void reportWord(String value) {
        task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return DataUtil.getInstance().reportWord(value);
            }

            @Override
            protected void onPostExecute(String s) {
                Log.e("上报词语", "onPostExecute: " + s);
            }
        }.execute();
    }

    /**
     * An empty list is treated like null and reported through faild, so a page that returns no
     * rows looks the same to the listener as a failed request.
     */
    public void getGounpList(String order_id, String page, String stu, String fv) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getGounpList(order_id, page, stu, fv);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForTuangou != null) {
                        listForTuangou.sccess(list);
                    }
                } else {
                    if (listForTuangou != null) {
                        listForTuangou.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Unlike checkLogin, errorCode is not checked here: errorCode "1" with errorMsg "success"
     * still calls sccess. A null errorMsg falls into the else branch and calls faild(null). A null
     * model reports nothing.
     */
    public void checkOrder(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().checkOrder(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * DataUtil returns a map whose entry "model" holds the status BaseModel and whose other
     * entries carry the data. Success needs errorCode "0" and errorMsg "success", and the whole
     * map, status entry included, goes to the listener.
     */
    public void getGroupInfos(String order_id) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getGroupInfos(order_id);
            }

            @Override
            protected void onPostExecute(Map map) {
                // The cast expects the "model" entry to be a BaseModel or absent; an absent entry
                // gives null, and nothing is reported.
                BaseModel model = map != null ? (BaseModel) map.get("model") : null;
                if (model != null && model.errorCode.equals("0") && model.errorMsg.equals("success")) {
                    if (map != null) {
                        // Qualified with ActionUtil.this because the parameter named map hides the
                        // listener field of the same name.
                        ActionUtil.this.map.sccess(map);
                    }
                } else {
                    if (map != null && model != null) {
                        ActionUtil.this.map.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * The three ids go to DataUtil unchanged; the reply is judged by the errorMsg-only rule used
     * by checkOrder and reported to the shared baseModel listener.
     */
    public void baoCunKuaiDi(String order_id, String express_id, String express_type) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().baoCunKuaiDi(order_id, express_id, express_type);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * merchant_remark is passed as given, so an empty string goes to DataUtil as an empty remark
     * rather than being skipped here.
     */
    public void updateEWaiInfos(String order_id, String merchant_remark) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().updateEWaiInfos(order_id, merchant_remark);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Same errorMsg-only success rule as the other BaseModel requests; the listener cannot tell
     * which of them produced a sccess call, since all share the baseModel slot.
     */
    public void groupZiTi(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().groupZiTi(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Unlike the other list loaders, an empty list counts as success here; only null leads to
     * faild on the listOther listener.
     */
    public void getDuoDisCountList(String order_id) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getDuoDisCountList(order_id);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null) {
                    if (listOther != null) {
                        listOther.sccess(list);
                    }
                } else {
                    if (listOther != null) {
                        listOther.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * group_pass is forwarded untouched; whether it matches is decided by DataUtil and the server,
     * and this method only reads errorMsg from the reply.
     */
    public void checkSinglOrder(String order_id, String group_pass) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().checkSinglOrder(order_id, group_pass);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * ft and fv are passed through to DataUtil in that order; as in getGounpList, an empty result
     * goes to faild.
     */
    public void getCanYinList(String order_id, String page, String stu, String ft, String fv) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getCanYinList(order_id, page, stu, ft, fv);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForCanYin != null) {
                        listForCanYin.sccess(list);
                    }
                } else {
                    if (listForCanYin != null) {
                        listForCanYin.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Reports to listForKuaiDian, the slot also used by getYHMDList and getDNSYList, so a screen
     * running two of these at once receives both lists through one listener.
     */
    public void getKuaiDianList(String order_id, String page, String stu, String ft, String fv) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getKuaiDianList(order_id, page, stu, ft, fv);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.sccess(list);
                    }
                } else {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Takes no page argument, unlike the other list loaders; an empty list is reported through
     * faild.
     */
    public void getAppointList(String order_id, String ft, String fv) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getAppointList(order_id, ft, fv);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForYuYue != null) {
                        listForYuYue.sccess(list);
                    }
                } else {
                    if (listForYuYue != null) {
                        listForYuYue.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Status-only request: the BaseModel outcome goes to baseModel, and no order data is passed
     * back to the listener.
     */
    public void getOrder(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().getOrder(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Same flow as getOrder with a different DataUtil call; results share the baseModel slot.
     */
    public void getKDOrder(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().getKDOrder(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Reports through baseModel with the errorMsg-only rule; a null model from DataUtil produces
     * no callback.
     */
    public void checkAppoint(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().checkAppoint(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Same map contract as getGroupInfos, except that the map listener is checked for null first,
     * so with no listener set the result is dropped.
     */
    public void getCanYinInfos(String order_id) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getCanYinInfos(order_id);
            }

            @Override
            protected void onPostExecute(Map map) {
                // A null map or a missing "model" entry leaves model null, which skips both
                // branches' callbacks.
                BaseModel model = map != null ? (BaseModel) map.get("model") : null;
                if (model != null && model.errorCode.equals("0") && model.errorMsg.equals("success")) {
                    if (map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.sccess(map);
                    }
                } else {
                    if (model != null && map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Mirrors getCanYinInfos; success still needs errorCode "0" and errorMsg "success" on the
     * wrapped model.
     */
    public void getAppointInfos(String order_id) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getAppointInfos(order_id);
            }

            @Override
            protected void onPostExecute(Map map) {
                BaseModel model = map != null ? (BaseModel) map.get("model") : null;
                if (model != null && model.errorCode.equals("0") && model.errorMsg.equals("success")) {
                    if (map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.sccess(map);
                    }
                } else {
                    if (model != null && map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Mirrors getCanYinInfos; the full map, not just the model, is handed to the listener on
     * success.
     */
    public void getKuaiDianInfos(String order_id) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getKuaiDianInfos(order_id);
            }

            @Override
            protected void onPostExecute(Map map) {
                BaseModel model = map != null ? (BaseModel) map.get("model") : null;
                if (model != null && model.errorCode.equals("0") && model.errorMsg.equals("success")) {
                    if (map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.sccess(map);
                    }
                } else {
                    if (model != null && map != null && ActionUtil.this.map != null) {
                        ActionUtil.this.map.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * BaseModel request judged by errorMsg alone, reported to the shared baseModel listener.
     */
    public void beSureXiaoFei(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().beSureXiaoFei(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Same as beSureXiaoFei apart from the DataUtil call.
     */
    public void beSureXiaoFeiKD(String order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().beSureXiaoFeiKD(order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * synchronized covers only creating and starting the task, not the background work or the
     * delivery. The count from DataUtil is passed to the listener without any check, so a null
     * Integer reaches sccess as null, and no failure callback exists.
     */
    public synchronized void getCount(int obtype) {
        task = new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... voids) {
                return DataUtil.getInstance().getCount(obtype);
            }

            @Override
            protected void onPostExecute(Integer count) {
                if (getCount != null) {
                    getCount.sccess(count);
                }
            }
        }.execute();
    }

    /**
     * There is no failure branch: the result, even null, is wrapped under the key "model" in a new
     * map and passed to sccess, so the listener must check the model itself.
     */
    public void getPeiZhi(String device_id, String ticket) {
        task = new AsyncTask<Void, Void, PeiZhiModel>() {
            @Override
            protected PeiZhiModel doInBackground(Void... voids) {
                return DataUtil.getInstance().getPeiZhi(device_id, ticket);
            }

            @Override
            protected void onPostExecute(PeiZhiModel model) {
                Map map = new WeakHashMap();
                map.put("model", model);
                if (ActionUtil.this.map != null) {
                    ActionUtil.this.map.sccess(map);
                }
            }

        }.execute();
    }


    /**
     * Argument order differs from getKuaiDianList, with page last. Results go to the
     * listForKuaiDian slot, and an empty list counts as failure.
     */
    public void getYHMDList(String order_id, String stu, String fv, String page) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getYHMDList(order_id, stu, fv, page);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.sccess(list);
                    }
                } else {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Same flow and listener as getYHMDList; only the DataUtil call differs.
     */
    public void getDNSYList(String order_id, String stu, String fv, String page) {
        task = new AsyncTask<Void, Void, List>() {
            @Override
            protected List doInBackground(Void... voids) {
                return DataUtil.getInstance().getDNSYList(order_id, stu, fv, page);
            }

            @Override
            protected void onPostExecute(List list) {
                if (list != null && list.size() != 0) {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.sccess(list);
                    }
                } else {
                    if (listForKuaiDian != null) {
                        listForKuaiDian.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Null or empty maps report faild to otherMap. isNew goes to DataUtil unchanged.
     */
    public void getYHMDInfo(String order_id, boolean isNew) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().getYHMDInfo(order_id, isNew);
            }

            @Override
            protected void onPostExecute(Map map) {
                if (map != null && map.size() != 0) {
                    if (otherMap != null) {
                        otherMap.sccess(map);
                    }
                } else {
                    if (otherMap != null) {
                        otherMap.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * Takes no arguments; a null model goes to faild, any other model to sccess.
     */
    public void getDesc() {
        task = new AsyncTask<Void, Void, COrderDescModel>() {
            @Override
            protected COrderDescModel doInBackground(Void... voids) {
                return DataUtil.getInstance().getDesc();
            }

            @Override
            protected void onPostExecute(COrderDescModel model) {
                if (model != null) {
                    if (cOrderDescModel != null) {
                        cOrderDescModel.sccess(model);
                    }
                } else {
                    if (cOrderDescModel != null) {
                        cOrderDescModel.faild();
                    }
                }
            }
        }.execute();
    }

    /**
     * The four amounts are passed to DataUtil as strings exactly as given, with no parsing or
     * check here. A non-empty map goes to otherMap.sccess; a null or empty map goes to faild.
     */
    public void createOrder(String order_money, String txt_info, String discount_money, String pay_money) {
        task = new AsyncTask<Void, Void, Map>() {
            @Override
            protected Map doInBackground(Void... voids) {
                return DataUtil.getInstance().createOrder(order_money, txt_info, discount_money, pay_money);
            }

            @Override
            protected void onPostExecute(Map map) {
                if (map != null && map.size() != 0) {
                    if (otherMap != null) {
                        otherMap.sccess(map);
                    }
                } else {
                    if (otherMap != null) {
                        otherMap.faild();
                    }
                }

            }

        }.execute();
    }

    /**
     * print_order_id is forwarded unchanged; the reply is judged by the errorMsg-only rule and
     * reported to baseModel.
     */
    public void dyj(String print_order_id) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().dyj(print_order_id);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    if (baseModel != null) {
                        baseModel.sccess();
                    }
                } else {
                    if (baseModel != null && model != null) {
                        baseModel.faild(model.errorMsg);
                    }
                }
            }
        }.execute();
    }

    /**
     * Uses baseModel2, whose faild also receives errorCode, so the listener can react to specific
     * codes. A null model calls neither method.
     */
    public void beSurePay(String order_id, String auth_code, String re_call) {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().beSurePay(order_id, auth_code, re_call);
            }

            @Override
            protected void onPostExecute(BaseModel model) {
                if (model != null && model.errorMsg != null && model.errorMsg.equals("success")) {
                    baseModel2.sccess();
                } else if (model != null) {
                    baseModel2.faild(model.errorMsg, model.errorCode);
                }
            }
        }.execute();
    }

    /**
     * The reply is discarded: the parameter named baseModel hides the listener field, and the
     * empty body reports nothing to any listener.
     */
    public void logOut() {
        task = new AsyncTask<Void, Void, BaseModel>() {
            @Override
            protected BaseModel doInBackground(Void... voids) {
                return DataUtil.getInstance().logOut();
            }

            @Override
            protected void onPostExecute(BaseModel baseModel) {

            }
        }.execute();
    }

    /**
     * task.cancel(true) may interrupt the worker thread; once cancelled, AsyncTask calls
     * onCancelled instead of onPostExecute, so no listener hears from that task.
     */
    public void cancel() {
        if (task != null) {
            task.cancel(true);
        }
    }
}
