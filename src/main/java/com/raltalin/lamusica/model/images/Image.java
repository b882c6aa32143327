/*
 * Plain record for one image entry; its dimensions are kept as strings, not numbers.
 */
package com.raltalin.lamusica.model.images;

public class Image {
  public String height;
  public String mime;
  public String oa_media_id;
  public String type;
  public String url;
  public String width;
}
