/*
 * Message type holding one repeated list, zze, whose entries are the zza() values of zzx items
 * added through the two static access methods. One default instance is built in the static block
 * and registered with the superclass; zza() and the zze dispatcher both start from it.
 */
package com.google.android.gms.internal.atv_ads_framework;

public final class zzaa extends zzdh implements zzep {

    public static zzz zza() {
        return (zzz) zzd.zzo();
    }

    private static final zzdn zzb = new zzy();

    static final zzaa zzd;

    // Replaces the list with a larger mutable copy while it is not mutable
    final void zzf() {
        zzdm current;
        current = this.zze;
        if (!current.zzc()) {
            int size = current.size();
            // Capacity doubles, with 10 used for an empty list: size 4 gives 8, and size 0 gives
            // 10.
            int i = size == 0 ? 10 : size + size;
            zzdm grown = current.zzg(i);
            this.zze = grown;
        }
    }

    static void access$25000(zzaa message, zzx value) {
        // Throws NullPointerException for a null value before the list is touched.
        value.getClass();
        message.zzf();
        message.zze.zzh(value.zza());
    }

    static void access$25100(zzaa message, Iterable values) {
        // The list is prepared once, before any element is appended.
        message.zzf();
        for (zzx value : (Iterable<zzx>) values) {
            message.zze.zzh(value.zza());
        }
    }

    zzdm zze = zzr();

    private zzaa() {
    }

    @Override
    protected final Object zze(int i, Object obj, Object obj2) {
        // Dispatches on i - 1: i = 1 gives the byte 1, 3 the field-info object, 4 a new empty
        // instance, 5 a new zzz, 6 the default instance, and any other value null.
        switch (i - 1) {
            case 2:
                Object[] objArr = {"", zzw.zza};
                return zzu(zzd, "", objArr);
            case 3:
                return new zzaa();
            case 4:
                return new zzz(null);
            case 5:
                return zzd;
            case 0:
                return (byte) 1;
            default:
                return null;
        }
    }

    static {
        zzaa defaultInstance = new zzaa();
        zzd = defaultInstance;
        zzdh.zzx(zzaa.class, defaultInstance);
    }
}
