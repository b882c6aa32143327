/*
 * Wraps an integer deployment state that lint restricts to DEV, STAGE or PROD.
 */
package com.raltalin.lamusica.util20

import androidx.annotation.IntDef
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

class Environment(
    @param:ItemTypeDef @field:ItemTypeDef val state: Int
) {
    /**
     * Source retention: the check happens only at compile time, not at runtime.
     */
    @Retention(AnnotationRetention.SOURCE)
    @IntDef(*[DEV, STAGE, PROD])
    internal annotation class ItemTypeDef

    companion object {
        const val DEV = 0
        const val STAGE = 1
        const val PROD = 2
    }

}
