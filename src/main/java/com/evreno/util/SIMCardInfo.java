/*
 * Reads phone and subscriber data through TelephonyManager. getPhoneNumber normalises the line
 * number, getProvidersName maps the subscriber ID's prefix to a display name, and getIMSI
 * substitutes a generated ID when none is available.
 */
package com.evreno.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SIMCardInfo {
		
	private TelephonyManager telephonyManager;
	/**
	 * Holds the last subscriber ID read by getProvidersName.
	 */
	private String IMSI;
	
	public SIMCardInfo(Context context)
	{
		telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);		
	} 
	
	//获取手机号
  	public String getPhoneNumber()
	{
  		String phoneNumber=telephonyManager.getLine1Number(); 
  		if(phoneNumber!=null)
  		{
  			phoneNumber=phoneNumber.replace("+", "");
  			// Drops the 86 country code: "+8613800000000" becomes "13800000000".
  			if(phoneNumber.startsWith("86")) {
  				phoneNumber=phoneNumber.substring(2);
  			}
  		}
		return phoneNumber;
	}
  	
    /**
     * Returns null for unknown prefixes, and when there is no subscriber ID, for example when no
     * SIM is present.
     */
    public String getProvidersName()
    {
        String ProvidersName = null;
        IMSI = telephonyManager.getSubscriberId();
        if (IMSI == null)
        {
            return ProvidersName;
        }
        // Only four fixed prefixes are recognised; any other subscriber ID yields null.
        if (IMSI.startsWith("46000") || IMSI.startsWith("46002"))
        {
            ProvidersName = "中国移动";
        }
        else if (IMSI.startsWith("46001"))
        {
            ProvidersName = "中国联通";
        }
        else if (IMSI.startsWith("46003"))
        {
            ProvidersName = "中国电信";
        }
        return ProvidersName;
    }
    
    public String getIMEI()
    {
    	return telephonyManager.getDeviceId();
    }
    
    public String getIMSI()
    {
        String imsi =telephonyManager.getSubscriberId();
    	if(StringUtils.isEmpty(imsi)){
    		// With no subscriber ID, the value comes from StringUtils.getUUID() with its dashes
    		// removed, so callers always get a non-empty string.
    		imsi = StringUtils.getUUID().replace("-", "");
    	}
    	return imsi;
    }
}
