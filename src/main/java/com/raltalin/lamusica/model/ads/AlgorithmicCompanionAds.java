/*
 * Holder that links one companion ad result to its gateway data.
 */
package com.raltalin.lamusica.model.ads;

public class AlgorithmicCompanionAds {
	public CompanionAdsGateway gateway;
}
