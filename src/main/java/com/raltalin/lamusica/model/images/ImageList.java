/*
 * Adds a second level of nesting: a list of ImageArray groups, each holding images.
 */
package com.raltalin.lamusica.model.images;

import java.util.List;

public class ImageList {
  public List<ImageArray> imageList;
}
