/*
 * A playlist item type that adds no members to ContentBase.
 */
package com.raltalin.lamusica.model20

class PlaylistContent: ContentBase() {
}
