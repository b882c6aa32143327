package com.google.android.gms.internal.atv_ads_framework;

/**
 * Message type with a string zze and a boolean zzf, whose presence bits in zzd are 1 and 2, set by
 * zzj. The default instance zzb is built once in the static block and registered with the
 * superclass, and zza() hands out a zzj from it.
 */
public final class zzk extends zzdh implements zzep {

    public static zzj zza() {
        return (zzj) zzb.zzo();
    }

    static final zzk zzb;
    /**
     * Starts empty rather than null, so a read before any set sees an empty string.
     */
    String zze = "";
    boolean zzf;
    int zzd;

    private zzk() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 2:
                Object[] objArr = {"", "", ""};
                return zzu(zzb, "", objArr);
            case 3:
                return new zzk();
            case 4:
                return new zzj(null);
            case 5:
                return zzb;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        zzk defaultInstance = new zzk();
        zzb = defaultInstance;
        zzdh.zzx(zzk.class, defaultInstance);
    }
}
