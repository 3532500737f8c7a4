/*
 * Keeps the app's display language: it stores an on/off flag and the chosen language tag in MMKV,
 * matches that tag against a server-supplied language list, downloads a translation map for the
 * result and translates strings through it. All state is held in static fields, so every caller
 * shares it whichever instance it uses. getLanguageConfig finds nothing but the Simplified Chinese
 * fallback until setLanguageConfigList has supplied a list. transformLanguage returns keys
 * unchanged until getLanguagePackage has loaded a map, after which a CHANGE_LANGUAGE event is
 * posted. Keys with no translation are reported back to the server.
 */
package com.zentetor.common.language;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.alleFen.mvp.model.bean.Config;
import com.alleFen.net.RetrofitManager;
import com.tencent.mmkv.MMKV;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanguageUtil {
    public static final String TAG = LanguageUtil.class.getSimpleName();

    public static final String CHANGE_LANGUAGE = "CHANGE_LANGUAGE";
    private static final String isOpenSelectLanguage = "isOpenSelectLanguage";
    public static MMKV mmkv = MMKV.defaultMMKV();
    /**
     * Maps a source string to its translation; empty until a language package download succeeds,
     * and replaced as a whole on each later success.
     */
    public static HashMap<String, String> languagePackage = new HashMap<>();
    private static LanguageConfig languageConfig;
    private static LanguageUtil util;
    public static final String DEFAULT_LANGUAGCONFIG = "DEFAULT_LANGUAGCONFIG";
    /**
     * Starts empty, so lookups use the fallback config until a list is set.
     */
    private static List<Config.DataBean.LangConfigBean.LangListBean> langConfigBeans=new ArrayList<>();

    private LanguageUtil() {
    }

    public static LanguageUtil getInstance() {
        synchronized (LanguageUtil.class) {
            // The instance is created once, inside the class lock; every call takes that lock.
            if (util == null) {
                synchronized (LanguageUtil.class) {
                    util = new LanguageUtil();
                }
            }
        }
        return util;
    }

    /**
     * 设置是否开启多语言
     */
    public void setOpenSelectLanguage(String config){
        //开启多语言
        if(config.equals("1")){
            // Only the exact string "1" turns the flag on; any other value, such as "0", stores
            // false, and a null config throws.
            mmkv.putBoolean(isOpenSelectLanguage,true);
        }else{
            //关闭多语言
            mmkv.putBoolean(isOpenSelectLanguage,false);
        }
    }
    /**
     * 获取多语言开启状态
     * @return  true为开启 false为关闭 默认false
     */
    public Boolean getIsOpenSelectLanguage(){
        return mmkv.getBoolean(isOpenSelectLanguage,false);
    }



    /**
     * 获取当前选中的语言对象配置
     */
    public LanguageConfig getLanguageConfig() {
        String key = getLanguageTag();

        if (langConfigBeans.size()>0){
            for (int i = 0; i < langConfigBeans.size(); i++) {
                // Compares the stored tag with each entry's val; the first match wins.
                if(langConfigBeans.get(i).getVal().equals(key)){
                    Config.DataBean.LangConfigBean.LangListBean langListBean = langConfigBeans.get(i);
                    return new LanguageConfig(langListBean.getDisplay(),langListBean.getAlias(),langListBean.getVal());
                }
            }
        }
        // With no language list loaded, or no entry for the stored tag, this falls back to
        // Simplified Chinese and keeps it in the static field. A match above returns a fresh
        // object and leaves that field unchanged.
        languageConfig=new LanguageConfig("简体中文", "zh_CN", "chinese");
        Log.e(TAG, "当前语言选项:"+languageConfig.toString());
        return languageConfig;
    }

    public void setFristLanguageTag(String tag){
        // Writes the tag only while nothing is stored yet (the empty default), so a tag already
        // saved through setSelectKey is never overwritten here.
        String selectKey = mmkv.getString(DEFAULT_LANGUAGCONFIG, "");
        if (selectKey.equals("")){
            mmkv.putString(DEFAULT_LANGUAGCONFIG,tag);
        }
    }

    /**
     * 将用户选择的语言存入MMKV中
     */
    public void setSelectKey(String key){
        mmkv.putString(DEFAULT_LANGUAGCONFIG,key);
    }

    /**
     * 获取当前语言标志
     */
    public String getLanguageTag() {
        // The default "chinese" equals the value field of the fallback config, so with nothing
        // stored both methods agree on Simplified Chinese.
        return mmkv.getString(DEFAULT_LANGUAGCONFIG, "chinese");
    }

    /**
     * 开始翻译字符串
     * @param key 待翻译的字段
     * @return 返回翻译后值
     */
    public String transformLanguage(String key) {
        // With no package loaded or an empty key, the key is returned as is and nothing is
        // reported, so words are not reported before a map exists.
        if (languagePackage.size() <=0 || key.isEmpty() || key.equals("")){
            Log.e(TAG, "当前翻译的结果: key=" + (key) + " value=" + (key));
            return key;
        }
        // A key that is absent or maps to an empty string is shown untranslated and sent to the
        // server on every lookup, not just the first.
        if (!languagePackage.containsKey(key) || languagePackage.get(key).equals("")){
            reportWord(key);
            return key;
        }
        String value = languagePackage.get(key);
        Log.e(TAG, "当前翻译的结果: key=" + (key) + " value=" + (value));
        return value;
    }

    /**
     * 获取语言包，存进hashmap中
     */
    public void getLanguagePackage(LanguageConfig languageConfig) {
        String alias = languageConfig.getAlias();
        String value = languageConfig.getValue();

        // The call is asynchronous: this method returns at once, and translations only change
        // later, when onResponse installs the new map.
        RetrofitManager.INSTANCE.getLanguageService().getLanguagePackage(alias, value, value, "storestaff").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.e(TAG, "获取语言包成功：" + response.toString());

                if (response.isSuccessful()) {
                    Gson gson = new Gson();
                    try {
                        LanguageBean languageBean = gson.fromJson(response.body().string(), new TypeToken<LanguageBean>() {
                        }.getType());
                        // The old map is dropped rather than merged, so no entries from the
                        // previous language remain.
                        languagePackage = languageBean.getResult();
                        Log.e(TAG, "获取语言包成功(转换成功):" + languageBean.toString());
                        // Observers of CHANGE_LANGUAGE receive true only after the new map is in
                        // place, so they read the new translations when they refresh.
                        LiveDataBus.get().with(LanguageUtil.CHANGE_LANGUAGE).postValue(true);
                    } catch (IOException e) {
                        // A failure while reading the body leaves the previous map and posts no
                        // change event.
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "获取语言包失败");
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "获取语言包失败：" + t.toString());
            }
        });
    }

    /**
     * 上报语言包中缺失的字段
     */
    private void reportWord(String key) {
        RetrofitManager.INSTANCE.getLanguageService().report(key, "storestaff").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.e(TAG, "上报词语成功：" + response.body().toString());

                } else {
                    Log.e(TAG, "上报词语失败!");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "上报词语失败：" + t.toString());
            }
        });
    }

    /**
     * 设置语言类型的列表
     */
    public void setLanguageConfigList(List<Config.DataBean.LangConfigBean.LangListBean> langConfigBeans) {
        // Stores the caller's list itself, so later changes the caller makes to that list are seen
        // here.
        this.langConfigBeans=langConfigBeans;
    }

    public List<Config.DataBean.LangConfigBean.LangListBean> getLanguageConfigList() {
        return langConfigBeans;
    }
}
