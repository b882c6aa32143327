/*
 * Plain data holder for a companion ad's advertiser, banner and media.
 */
package com.raltalin.lamusica.model.ads;

public class CompanionAdsGateway {
	
	public String advertiserName;
	public String bannerAsset;
	public String bannerHref;
	public String mediaFormat;
	public String mediaUrl;

}
