/*
 * Final and empty: declares no members and cannot be subclassed.
 */
package com.raltalin.lamusica.network;

public final class ServerUtilities {
}
