// Stands in for Fabric (not served): it keeps the kits it is started with and starts no service.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class Fabric {
    private static volatile Fabric sInstance;
    private final List<Kit> kits;

    private Fabric(Kit[] kits) {
        this.kits = Collections.unmodifiableList(Arrays.asList(kits));
    }

    public static Fabric with(Context context, Kit... kits) {
        sInstance = new Fabric(kits);
        return sInstance;
    }

    public List<Kit> getKits() { return kits; }
}
