/*
 * Gson target for a paged reply. listData is null when the key is absent.
 */
package com.cyronor.intelligencecommunity.mvp.model.bean;

import java.util.List;

/**
 * 分页列表结果
 */
public class BaseListEntity<T> {
    private List<T> listData;

    public List<T> getListData() {
        return listData;
    }
}
