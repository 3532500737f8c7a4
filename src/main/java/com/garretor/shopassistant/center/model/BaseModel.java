/*
 * Base for models that carry a server error message and error code.
 */
package com.garretor.shopassistant.center.model;

/**普通Model */
public class BaseModel {
    public String errorMsg;
    public String errorCode;
}
