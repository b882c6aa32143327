/*
 * Setter chain over the zzn held in zza, filling its three int fields and setting presence bits 1,
 * 2 and 4 in zzd.
 */
package com.google.android.gms.internal.atv_ads_framework;

// Each value is stored as the given number minus one
public final class zzm extends zzdf implements zzep {
    /**
     * For example, zza(3) stores 2, and Integer.MIN_VALUE wraps around to Integer.MAX_VALUE.
     */
    public final zzm zza(int value) {
        zzm();
        ((zzn) this.zza).zze = value - 1;
        ((zzn) this.zza).zzd |= 1;
        return this;
    }

    public final zzm zzc(int value) {
        zzm();
        ((zzn) this.zza).zzf = value - 1;
        ((zzn) this.zza).zzd |= 2;
        return this;
    }

    public final zzm zzb(int value) {
        zzm();
        ((zzn) this.zza).zzg = value - 1;
        ((zzn) this.zza).zzd |= 4;
        return this;
    }

    private zzm() {
        super(zzn.zzb);
    }

    zzm(zzg marker) {
        super(zzn.zzb);
    }
}
