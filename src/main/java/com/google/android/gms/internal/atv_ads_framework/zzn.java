/*
 * Message type with three int fields, zze, zzf and zzg, written by zzm, with presence bits in zzd.
 * Its default instance zzb is created in the static block and registered with the superclass; the
 * dispatcher returns it, a fresh instance or a new zzm depending on i.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzn extends zzdh implements zzep {

    public static zzm zza() {
        return (zzm) zzb.zzo();
    }

    static final zzn zzb;
    int zze;
    int zzf;
    int zzg;
    int zzd;

    private zzn() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        switch (i - 1) {
            case 2:
                // Each int field entry is followed by the zza value of zzi, zzh or zzl.
                Object[] objArr = {"", "", zzi.zza, "", zzh.zza, "", zzl.zza};
                return zzu(zzb, "", objArr);
            case 3:
                return new zzn();
            case 4:
                return new zzm(null);
            case 5:
                return zzb;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        zzn defaultInstance = new zzn();
        zzb = defaultInstance;
        zzdh.zzx(zzn.class, defaultInstance);
    }
}
