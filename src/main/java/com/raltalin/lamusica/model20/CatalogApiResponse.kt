/*
 * Reply holding a success flag and the list of Catalog groups.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class CatalogApiResponse(
    val success: Boolean,
    val items: ArrayList<Catalog>
)
