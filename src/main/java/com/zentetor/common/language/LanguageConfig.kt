package com.zentetor.common.language

/**
 * 语言配置
 * @param display 显示名称
 * @param alias 别名
 * @param value 值
 */
data class LanguageConfig(
    val display: String,
    val alias: String,
    val value: String,
)
