package com.google.android.gms.internal.atv_ads_framework;

/**
 * Setter chain over the zzp held in zza; both string setters reject null through getClass before
 * writing.
 */
public final class zzo extends zzdf implements zzep {
    public final zzo zza(String value) {
        zzm();
        // zza sets bit 4 for zzg, zzb sets bit 2 for zzf, and zzc sets bit 1 for zze.
        value.getClass();
        ((zzp) this.zza).zzd |= 4;
        ((zzp) this.zza).zzg = value;
        return this;
    }

    public final zzo zzb(String value) {
        zzm();
        value.getClass();
        ((zzp) this.zza).zzd |= 2;
        ((zzp) this.zza).zzf = value;
        return this;
    }

    // The value is stored as the given number minus one
    public final zzo zzc(int value) {
        // For example, zzc(1) stores 0.
        zzm();
        ((zzp) this.zza).zze = value - 1;
        ((zzp) this.zza).zzd |= 1;
        return this;
    }

    private zzo() {
        super(zzp.zzb);
    }

    zzo(zzg marker) {
        super(zzp.zzb);
    }
}
