/*
 * Holds one parsed deep link, stored as JSON by DeepLinkingUtil.
 */
package com.raltalin.lamusica.util.deeplinking;

public class DeepLink {
    public String type;
    public String value;
    public boolean requiresLogin;
    public int action;
}
