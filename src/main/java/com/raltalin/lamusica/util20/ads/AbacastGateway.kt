/*
 * Holds one Gateway value, which defaults to a newly built Gateway.
 */
package com.raltalin.lamusica.util20.ads

data class AbacastGateway(
    val gateway: Gateway = Gateway(),
)
