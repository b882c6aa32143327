/*
 * Reply with one page of CategoryContent items plus its Pagination data.
 */
package com.raltalin.lamusica.model20

import java.util.ArrayList

data class CategoryApiResponse(
    val success: Boolean,
    val items: ArrayList<CategoryContent>,
    val pagination: Pagination
)
