package com.raltalin.lamusica.util20.keyboard

/**
 * Whether the soft keyboard is shown, as KeyboardTriggerBehavior emits it.
 */
enum class Status {
    /**
     * Emitted only on a change, never twice in a row.
     */
    OPEN,
    CLOSED
}
