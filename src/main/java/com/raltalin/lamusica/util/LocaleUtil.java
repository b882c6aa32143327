package com.raltalin.lamusica.util;

import java.util.Locale;

public class LocaleUtil
{
    /**
     * The language code of the device's default locale, e.g. "es" or "en".
     */
    public static String getDeviceLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
}
