package com.google.android.gms.internal.atv_ads_framework;

/**
 * Setter chain over the zzk held in zza; each call runs zzm() first and records the field's bit in
 * zzd.
 */
public final class zzj extends zzdf implements zzep {
    public final zzj zzb(boolean value) {
        zzm();
        ((zzk) this.zza).zzd |= 2;
        ((zzk) this.zza).zzf = value;
        return this;
    }

    public final zzj zza(String value) {
        zzm();
        // A null string throws NullPointerException here; the boolean setter needs no such check.
        value.getClass();
        ((zzk) this.zza).zzd |= 1;
        ((zzk) this.zza).zze = value;
        return this;
    }

    private zzj() {
        super(zzk.zzb);
    }

    zzj(zzg marker) {
        super(zzk.zzb);
    }
}
