package com.raltalin.lamusica.util;

import java.util.Locale;

public class LocaleUtil
{
    public static final int ENGLISH = 0;
    public static final int SPANISH = 1;

    /**
     * The device's language: SPANISH (1) for Spanish, ENGLISH (0) for any other.
     */
    public static int getDeviceLanguage()
    {
        // Only the language is compared, so Spanish of any country gives SPANISH.
        return "es".equals(Locale.getDefault().getLanguage()) ? SPANISH : ENGLISH;
    }
}
