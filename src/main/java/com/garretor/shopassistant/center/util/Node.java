/*
 * Key names for the error code and error message fields in JSON responses.
 */
package com.garretor.shopassistant.center.util;

/**
 * 接口返回 JSON 的公共字段名
 */
public class Node {
    public static final String errorCode = "errorCode";
    public static final String errorMsg = "errorMsg";
}
