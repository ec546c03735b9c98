/*
 * FileProvider subclass whose onCreate only defers to the base class.
 */
package com.android.mxt.providers;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
  @Override
  public boolean onCreate() {
    return super.onCreate();
  }
}
