/*
 * Translates numeric call-failure codes into string resource ids, using a static SparseIntArray
 * filled once when the class loads.
 */
package com.norrofen.dachuan.view.ronglian;

import android.util.SparseIntArray;

import com.norrofen.dachuan.R;

/**
 * 音视频通话请求失败原因
 * 
 */
public class CallFailReason {
    
    private static final SparseIntArray sReasonsMap = new SparseIntArray();
    
    static {
        sReasonsMap.put(175603, R.string.ec_voip_calling_refuse);
        sReasonsMap.put(175404, R.string.ec_voip_calling_notfound);
        sReasonsMap.put(175408, R.string.ec_voip_calling_timeout);
        sReasonsMap.put(175409, R.string.ec_voip_calling_no_answer);
        sReasonsMap.put(175486, R.string.ec_voip_calling_busy);
    }
    
    /**
     * A code missing from the map, for example 0, fails indexOfKey and returns the generic
     * ec_voip_call_fail string instead of SparseIntArray's default of 0.
     */
    public static int getCallFailReason(int reason) {
        if(sReasonsMap == null || sReasonsMap.indexOfKey(reason) < 0) {
            return R.string.ec_voip_call_fail;
        }
        return sReasonsMap.get(reason);
    }
}
