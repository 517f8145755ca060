/*
 * Exposes the library's container view id as a plain constant, so code outside R can refer to it.
 */
package api;

import com.ralnevio.facesdk.R;

/** Resource ids under the names the code uses. */
public final class FragmentIds {
    public static final int container = R.id.container;
}
