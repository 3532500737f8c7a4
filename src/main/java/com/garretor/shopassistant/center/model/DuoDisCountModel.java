/*
 * Group-buy list entry that holds the group's status code, a per-user status code and a need_pay
 * value.
 */
package com.garretor.shopassistant.center.model;

/***多人拼团列表实体类*/
public class DuoDisCountModel {
	public int status;//  当前拼单的状态:【0】未开始【1】已开始【2】已结束【3】拼单成功【4】拼单失败【5】拼单订单取消
	public String group_pass;
    public int userstatus;//【0】待参团【1】待付款【2】待成团【3】待发货【4】已发货【5】已完成【6】已关闭
    public int need_pay;//需要支付的字段
}
