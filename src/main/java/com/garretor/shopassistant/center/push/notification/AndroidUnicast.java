/*
 * Builds a unicast Android push request: the constructor sets the master secret, the appkey and
 * type "unicast", and setDeviceToken adds the single target token.
 */
package com.garretor.shopassistant.center.push.notification;

public class AndroidUnicast extends AndroidNotification {
	public AndroidUnicast(String appkey,String appMasterSecret) throws Exception {
		setAppMasterSecret(appMasterSecret);
        setPredefinedKeyValue("appkey", appkey);
		setPredefinedKeyValue("type", "unicast");
	}
	
    public void setDeviceToken(String token) throws Exception {
	    setPredefinedKeyValue("device_tokens", token);
    }
}
