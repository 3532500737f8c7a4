/*
 * A user's identity, store id, phone, ticket and token, plus the errorMsg and errorCode inherited
 * from BaseModel.
 */
package com.garretor.shopassistant.center.model;

public class UserModel extends BaseModel{
	public String name;
	public String store_id;
	public String tel;
	public String ticket;
	public String token;
	public String time;
	public String id;
	public String last_time;
	public String username;
}
