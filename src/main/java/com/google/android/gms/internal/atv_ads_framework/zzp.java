/*
 * Message type with an int zze and two strings, zzf and zzg, whose presence is tracked in zzd with
 * bits 1, 2 and 4 as zzo sets them. The default instance zzb comes from the static block, and both
 * zza() and the dispatcher start from it.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzp extends zzdh implements zzep {

    public static zzo zza() {
        return (zzo) zzb.zzo();
    }

    static final zzp zzb;
    int zze;
    /**
     * Both strings default to empty, not null.
     */
    String zzf = "";
    String zzg = "";
    int zzd;

    private zzp() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 2:
                Object[] objArr = {"", "", zzq.zza, "", ""};
                return zzu(zzb, "", objArr);
            case 3:
                return new zzp();
            case 4:
                return new zzo(null);
            case 5:
                return zzb;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        zzp defaultInstance = new zzp();
        zzb = defaultInstance;
        zzdh.zzx(zzp.class, defaultInstance);
    }
}
