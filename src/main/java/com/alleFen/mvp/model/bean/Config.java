/*
 * Gson target for the startup configuration reply. DataBean mirrors the JSON keys field by field,
 * with nested beans for the staff record and the language settings. Fields are only read through
 * getters and are filled by reflection, so a key missing from the reply leaves its field null,
 * false or zero.
 */
package com.alleFen.mvp.model.bean;

import java.util.List;

/**
 * 启动配置
 */
public class Config {

    /**
     * Field names must equal the reply's keys exactly, because there are no serialized-name
     * annotations. Renaming a field silently stops it from being filled.
     */
    public static class DataBean {
        private String privacy_policy_md5;
        private String privacy_policy_url;
        private String register_agreement_url;
        private String currency_symbol;
        private String code_captcha_url;
        private String site_phone;
        private String ticket;
        /**
         * These four are parsed as strings, so any numeric comparison has to parse them first.
         */
        private String staff_android_vcode;
        private String staff_android_vdesc;
        private String staff_android_v;
        private String staff_android_url;
        /**
         * Typed as a string rather than a boolean, so its on and off values are whatever text the
         * server sends.
         */
        private String open_multilingual;
        /**
         * Plain booleans, so an absent key reads as false.
         */
        private boolean storestaff_android_must_upgrade;
        private boolean is_packapp;
        private StaffInfoBean staff_info;
        /**
         * 各手机品牌的后台白名单设置页，品牌 → 链接
         */
        private Object android_white_setting;
        private LangConfigBean lang_config;

        public String getPrivacy_policy_md5() {
            return privacy_policy_md5;
        }

        public String getPrivacy_policy_url() {
            return privacy_policy_url;
        }

        public String getRegister_agreement_url() {
            return register_agreement_url;
        }

        public String getCurrency_symbol() {
            return currency_symbol;
        }

        public String getCode_captcha_url() {
            return code_captcha_url;
        }

        public String getSite_phone() {
            return site_phone;
        }

        public String getTicket() {
            return ticket;
        }

        public String getStaff_android_vcode() {
            return staff_android_vcode;
        }

        public String getStaff_android_vdesc() {
            return staff_android_vdesc;
        }

        public String getStaff_android_v() {
            return staff_android_v;
        }

        public String getStaff_android_url() {
            return staff_android_url;
        }

        public String getOpen_multilingual() {
            return open_multilingual;
        }

        public boolean isStorestaff_android_must_upgrade() {
            return storestaff_android_must_upgrade;
        }

        public boolean isIs_packapp() {
            return is_packapp;
        }

        public StaffInfoBean getStaff_info() {
            return staff_info;
        }

        public Object getAndroid_white_setting() {
            return android_white_setting;
        }

        public LangConfigBean getLang_config() {
            return lang_config;
        }

        public static class StaffInfoBean {
            private int id;
            /**
             * Both are ints, so an absent key reads as 0.
             */
            private int is_notice;

            public int getId() {
                return id;
            }

            public int getIs_notice() {
                return is_notice;
            }
        }

        public static class LangConfigBean {
            private String now_lang;
            private List<LangListBean> lang_list;

            public String getNow_lang() {
                return now_lang;
            }

            /**
             * Returned as parsed, so a missing lang_list gives null, not an empty list.
             */
            public List<LangListBean> getLang_list() {
                return lang_list;
            }

            public static class LangListBean {
                private String display;
                private String alias;
                private String val;

                public String getDisplay() {
                    return display;
                }

                public String getAlias() {
                    return alias;
                }

                public String getVal() {
                    return val;
                }
            }
        }
    }
}
