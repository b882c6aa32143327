package com.raltalin.lamusica.ui20

import android.content.Context
import com.google.android.gms.cast.framework.CastContext
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import sun.misc.Unsafe

/**
 * Robolectric has no Google Play services, whose cast module the real CastContext loads: the
 * video players get a cast context that never reaches a device.
 */
@Implements(CastContext::class)
class ShadowCastContext {
    companion object {
        @JvmStatic
        @Implementation
        fun getSharedInstance(context: Context): CastContext {
            // Unsafe's instance is read from its private field.
            val unsafe = Unsafe::class.java.getDeclaredField("theUnsafe").apply { isAccessible = true }.get(null) as Unsafe
            // The CastContext is made without running a constructor, so it loads no cast module
            // and none of its fields are set.
            return unsafe.allocateInstance(CastContext::class.java) as CastContext
        }
    }
}
