package com.raltalin.lamusica.model.mbtrackid;

import java.util.List;

/**
 * Describes a file format by id, description, file type, bit rate and DRM-free flags kept as
 * strings, and can nest further formats.
 */
public class Format {
    public long id;
    public String description;
    public String fileFormat;
    public String drmFree;
    public int bitRate;
    public String availableDrmFree;
    public List<Format> formats;
    public Format format;
}
