package com.google.android.gms.internal.atv_ads_framework;

/**
 * Setter chain over the zzs held in zza; after zzm() runs, zza writes zze and sets bit 1 of zzd.
 */
public final class zzr extends zzdf implements zzep {
    public final zzr zza(String value) {
        zzm();
        ((zzs) this.zza).zzd |= 1;
        ((zzs) this.zza).zze = value;
        return this;
    }

    private zzr() {
        super(zzs.zzb);
    }

    zzr(zzg marker) {
        super(zzs.zzb);
    }
}
