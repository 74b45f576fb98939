// Stand-in for ParcelFileDescriptor.detachFd, which Robolectric 4.18.1 lacks: it hands out the raw
// descriptor, which close then leaves open for its new owner.
package host;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

@Implements(ParcelFileDescriptor.class)
public class ShadowDetachingParcelFileDescriptor extends ShadowParcelFileDescriptor {
    private boolean mDetached = false;

    @Implementation
    protected int detachFd() {
        mDetached = true;
        return getFd();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (!mDetached) {
            super.close();
        }
    }
}
