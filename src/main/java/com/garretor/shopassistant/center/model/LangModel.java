/*
 * Wraps a raw, untyped map under result, with only a getter.
 */
package com.garretor.shopassistant.center.model;

import java.util.Map;

/**
 * 语言包（Gson 解析 result）
 */
public class LangModel {
	private Map result;

	public Map getResult() {
		return result;
	}
}
