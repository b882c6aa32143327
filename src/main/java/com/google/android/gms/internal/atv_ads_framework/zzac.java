/*
 * Message type with four single-valued fields, each marked in the zzd bit set, plus one slot, zzf,
 * that holds either a zzaa or a zzn. zzab writes these fields, and zza() starts one from the
 * default instance zzb built in the static block.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzac extends zzdh implements zzep {

    public static zzab zza() {
        return (zzab) zzb.zzo();
    }

    static final zzac zzb;
    zzu zzg;
    zzk zzh;
    zzs zzi;
    zzp zzj;
    // Which payload is held in zzf: 5 for zzaa, 6 for zzn
    int zze = 0;
    Object zzf;
    /**
     * Bit set of present fields: 1 for zzg, 2 for zzh, 4 for zzi, 8 for zzj.
     */
    int zzd;

    private zzac() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 2:
                // The two trailing class entries match the two types that zzf can hold.
                Object[] objArr = {"", "", "", "", "", "", "", zzaa.class, zzn.class};
                return zzu(zzb, "", objArr);
            case 3:
                return new zzac();
            case 4:
                return new zzab(null);
            case 5:
                return zzb;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        zzac defaultInstance = new zzac();
        zzb = defaultInstance;
        zzdh.zzx(zzac.class, defaultInstance);
    }
}
