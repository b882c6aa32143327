/*
 * Message type with a single string, zze, which defaults to empty and whose presence is bit 1 of
 * zzd as set by zzr. Its default instance zzb is built and registered in the static block, and the
 * dispatcher returns it, a new zzs or a new zzr depending on i.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzs extends zzdh implements zzep {

    public static zzr zza() {
        return (zzr) zzb.zzo();
    }

    static final zzs zzb;
    String zze = "";
    int zzd;

    private zzs() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 2:
                Object[] objArr = {"", ""};
                return zzu(zzb, "", objArr);
            case 3:
                return new zzs();
            case 4:
                return new zzr(null);
            case 5:
                return zzb;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        // Runs when the class loads, so zzb is set before zza() or the dispatcher reads it.
        zzs defaultInstance = new zzs();
        zzb = defaultInstance;
        zzdh.zzx(zzs.class, defaultInstance);
    }
}
