/*
 * Immutable holder for an expansion file's path and its main and patch version numbers, all fixed
 * at construction.
 */
package com.raltalin.lamusica.model.images;

import android.content.Context;

import com.raltalin.lamusica.LaMusicaApplication;

public class OBBFile {
  final String path;
  final int mainVersion;
  final int patchVersion;

  // Main and patch versions both follow the last expansion update version
  public OBBFile(Context context, String path) {
    // The context's application context must be a LaMusicaApplication, or the cast throws
    // ClassCastException.
    int versionCode = ((LaMusicaApplication) context.getApplicationContext())
        .getLastExpansionUpdateVersion();
    this.path = path;
    this.mainVersion = versionCode;
    this.patchVersion = this.mainVersion;
  }

  public String getPath() {
    return path;
  }

  public int getMainVersion() {
    return mainVersion;
  }

  public int getPatchVersion() {
    return patchVersion;
  }
}
