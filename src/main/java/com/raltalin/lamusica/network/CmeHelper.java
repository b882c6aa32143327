/*
 * Marked deprecated and declares no members, so it offers nothing to call.
 */
package com.raltalin.lamusica.network;

@Deprecated
public class CmeHelper {
}
