/*
 * A single key and value string pair, used for the entries of DKDetailModel's cue_field list.
 */
package com.garretor.shopassistant.center.model;

public class KeyValueModel {
	public String _key;
	public String _value;
}
