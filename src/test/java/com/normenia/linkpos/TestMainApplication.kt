package com.normenia.linkpos

import com.squareup.picasso.PicassoProvider
import org.robolectric.Robolectric
import java.nio.file.Files

/**
 * Robolectric runs this in place of MainApplication. It makes up for two things the host lacks:
 * a native library folder for SoLoader, and the content providers that Robolectric does not start.
 */
class TestMainApplication : MainApplication() {
    override fun onCreate() {
        applicationInfo.nativeLibraryDir = Files.createTempDirectory("lib").toFile().apply { deleteOnExit() }.path
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        super.onCreate()
    }
}
