package com.zentetor.common.language

/**
 * 用于更新当前界面的多语言
 */
interface ILanguageView {
    /**
     * 刷新语言
     */
    fun refreshLanguage()
}
