/*
 * Builds the JSON body of the login request sent over the TCP connection. toJSON combines the
 * device MAC address, a brand code from getBrandId, the stored user id and password, a network
 * mode from getNetType, the fixed value 3 under "pv", the app version and an invite code. The
 * network type is looked up again on every call, so each login reflects the current connection.
 */
package com.zalrara.base.tcp;

import com.zalrara.base.application.KcApplication;
import com.zalrara.base.common.KcNetWorkTools;
import com.zalrara.base.common.KcUtil;
import com.zalrara.base.dataprovider.DfineAction;
import com.zalrara.base.dataprovider.KcUserConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class KcLoginPacket extends KcDataPack{

	
	
	
	
	/**
	 * Maps the self network type 1, 2 and 3 to "wifi", "3g" and "gprs"; any other value gives the
	 * empty string.
	 */
	public static String getNetTypeString() {


        int netType;


        netType = KcNetWorkTools.getSelfNetworkType(KcApplication.getContext());


        String netTypeName = "";



        if (netType == 1)


        {


            netTypeName = "wifi";


        }
        else if (netType == 2)


        {


            netTypeName = "3g";


        }


        else if (netType == 3)


        {


            netTypeName = "gprs";


        }


        return netTypeName;


    }
	
	
	/**
	 * Maps the channel string to a numeric brand code, stores it in the inherited
	 * LOGIN_BRAND_THREE field and returns it; with cid fixed at "4g" the result is 8.
	 */
	public byte getBrandId() {
		
		// channel of this build
		String cid = "4g";

        if (cid.equals("kc")) {
        	LOGIN_BRAND_THREE = 0;
        }
        else if (cid.equals("uu")) {
        	LOGIN_BRAND_THREE = 1;
        }
        else if (cid.equals("sky")) {
        	LOGIN_BRAND_THREE = 2;
        }
        else if (cid.equals("efl")) {
        	LOGIN_BRAND_THREE = 3;
        }
        else if (cid.equals("3g")) {
        	LOGIN_BRAND_THREE = 4;
        }
        else if (cid.equals("feiin")) {
        	LOGIN_BRAND_THREE = 5;
        }
        else if (cid.equals("yxin")) {
        	LOGIN_BRAND_THREE = 6;
        }
        else if (cid.equals("mm")) {
        	LOGIN_BRAND_THREE = 7;
        }
        else if (cid.equals("4g")) {
        	LOGIN_BRAND_THREE = 8;
        }
        else if (cid.equals("ss")) {
        	LOGIN_BRAND_THREE = 9;
        }
        else if (cid.equals("ly")) {
        	LOGIN_BRAND_THREE = 10;
        }
        else if (cid.equals("tt")) {
        	LOGIN_BRAND_THREE = 11;
        }
        else if (cid.equals("dd")) {
        	LOGIN_BRAND_THREE = 12;
        }
        
        return LOGIN_BRAND_THREE;
		
	}
	
	/**
	 * Maps the network type to the wire code: 1 (wifi) stays 1, while 2 and 3 are swapped to 3 and
	 * 2, and any other value gives 0.
	 */
	public byte getNetType()
    {
        byte netType = 0x00;

        int networkType = KcNetWorkTools.getSelfNetworkType(KcApplication.getContext());

        if (networkType == 1)


        {


            netType = (byte) 1;


        }
        else if (networkType == 2)


        {


            netType = (byte) 3;


        }


        else if (networkType == 3)


        {


            netType = (byte) 2;


        }

        return netType;
    }
	
	
	


	@Override
	public String toJSON() {
		
		byte netType = getNetType();
		byte brand = getBrandId();
		
		JSONObject ret = new JSONObject();
		
		try {
			ret.put("deviceid", KcUtil.getMacAddress(KcApplication.getContext()));
			ret.put("brandid", brand);
			ret.put("uid",KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_ID_OF_KC"));
			ret.put("password", KcUserConfig.getDataString(KcApplication.getContext(), "PREFS_PASSWORD_OF_KC"));
			ret.put("netmode", netType);
			ret.put("pv", 3);
			ret.put("v", DfineAction.v);
			// Uses the stored "invited" value when one exists and otherwise falls back to
			// DfineAction.invite.
			ret.put("invite", KcUserConfig.getDataString(KcApplication.getContext(), "invited", DfineAction.invite));
		} catch (JSONException e) {
			// A JSON error is only printed, so any fields put before it are still returned.
			e.printStackTrace();
		}
		
		return ret.toString();
		
	}
	
	

	
}
