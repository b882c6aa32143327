/*
 * Plain record for one station's contest entry, keyed elsewhere by call_sign.
 */
package com.raltalin.lamusica.model.contest;

public class Contest {
	public String call_sign;
	public boolean has_contest;
	public String contest_url;
}
