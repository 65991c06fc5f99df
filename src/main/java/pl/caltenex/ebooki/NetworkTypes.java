/*
 * Packs the active network's type and subtype into one long. It returns 0 when there is no active
 * network or it is not connected.
 */
package pl.caltenex.ebooki;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkTypes {

	public static long getNetworkInfoCode(Context context) {
	    ConnectivityManager connManager = (ConnectivityManager)context.getSystemService( Context.CONNECTIVITY_SERVICE);
	    NetworkInfo mWifi = connManager.getActiveNetworkInfo();
	    // A connected network with type 0 and subtype 0 also gives 0, so 0 does not by itself mean
	    // offline.
	    long code = 0;
	    if (mWifi != null && mWifi.isConnected()) {
	    	BookUtils.log("TYPE:"+mWifi.getType()+"   sUBTYPE:"+mWifi.getSubtype());	        
	        // network type in the upper 32 bits, subtype in the lower ones
	        code = (long)mWifi.getType()<<32 | mWifi.getSubtype();
	    }
	    return code;
	}
}
