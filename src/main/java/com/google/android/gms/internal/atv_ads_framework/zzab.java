package com.google.android.gms.internal.atv_ads_framework;

/**
 * Setter chain over the zzac instance held in zza: each method calls zzm() first, rejects a null
 * value through getClass, writes one zzac field and returns this for chaining.
 */
public final class zzab extends zzdf implements zzep {
    public final zzab zzd(zzt builder) {
        zzm();
        // The stored value is the one returned by zzi() on the given zzt, not the zzt itself.
        zzu value = (zzu) builder.zzi();
        // Presence bits in zzd: 1 for zzg here, then 2 for zzh, 4 for zzi and 8 for zzj.
        value.getClass();
        ((zzac) this.zza).zzg = value;
        ((zzac) this.zza).zzd |= 1;
        return this;
    }

    public final zzab zza(zzk value) {
        zzm();
        value.getClass();
        ((zzac) this.zza).zzh = value;
        ((zzac) this.zza).zzd |= 2;
        return this;
    }

    public final zzab zze(zzs value) {
        zzm();
        value.getClass();
        ((zzac) this.zza).zzi = value;
        ((zzac) this.zza).zzd |= 4;
        return this;
    }

    public final zzab zzc(zzo builderForValue) {
        zzm();
        zzp value = (zzp) builderForValue.zzi();
        value.getClass();
        ((zzac) this.zza).zzj = value;
        ((zzac) this.zza).zzd |= 8;
        return this;
    }

    public final zzab zzf(zzaa value) {
        zzm();
        // zzf and zzb write the same zzac.zzf slot, so the last call wins, and zze records which
        // type it holds.
        value.getClass();
        ((zzac) this.zza).zzf = value;
        ((zzac) this.zza).zze = 5;
        return this;
    }

    public final zzab zzb(zzn value) {
        zzm();
        value.getClass();
        ((zzac) this.zza).zzf = value;
        ((zzac) this.zza).zze = 6;
        return this;
    }

    private zzab() {
        super(zzac.zzb);
    }

    /**
     * The marker argument is ignored; zzac passes null here.
     */
    zzab(zzg marker) {
        super(zzac.zzb);
    }
}
