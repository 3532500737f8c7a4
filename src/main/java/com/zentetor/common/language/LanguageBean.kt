package com.zentetor.common.language

/**
 * 语言包：词条 → 译文
 */
data class LanguageBean(val result: HashMap<String, String>)
