/*
 * Declares seven fixed source categories as constants, with no other members.
 */
package com.raltalin.lamusica.util20

enum class SourceType {

    EXTERNAL,
    HOME,
    RADIO,
    VIDEO,
    PODCAST,
    PLAYLIST,
    SEARCH

}
