package com.raltalin.lamusica.model20

import java.util.ArrayList

// ── Response ──────────────────────────────────────────────────────
data class UsernameValidationResponse(
    val success: Boolean,
    val data: ArrayList<UsernameValidation>
)
