/*
 * Wraps a list of Image entries under the field name imageList.
 */
package com.raltalin.lamusica.model.images;

import java.util.List;

public class ImageArray {
  public List<Image> imageList;
}
