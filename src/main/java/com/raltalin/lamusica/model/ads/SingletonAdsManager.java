/*
 * Enum without constants used as a holder for one lazily created, shared AdsManager instance.
 */
package com.raltalin.lamusica.model.ads;

public enum SingletonAdsManager {
    ;
    private static AdsManager mAdsManager;
    public static synchronized AdsManager getInstance(){
        if(mAdsManager == null){
            mAdsManager = new AdsManager();
        }
        return mAdsManager;
    }
}
