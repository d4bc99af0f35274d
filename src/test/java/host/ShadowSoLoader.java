package host;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host setup, not app code: Robolectric leaves ApplicationInfo.nativeLibraryDir empty and Fresco's
 * native libraries are built for Android's libc, so SoLoader runs in its own test mode here.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    protected static void init(Context context, int flags) {
        SoLoader.setInTestMode();
    }
}
