package app.liveness;

import android.content.Context;
import android.view.View;

import com.ralnevio.facesdk.FaceSdk;

import java.lang.ref.Reference;

import k1.p;
import k1.u_2;

import session.CaptureSession;

/**
 * Caches the host as a UiListener and the current session, and clears both again in w0.
 */
public abstract class BaseUiFragment<T extends UiListener> extends p {

    protected UiListener uiListener;
    protected CaptureSession presenter;

    @Override
    public void l0(Context context) {
        super.l0(context);
        // The listener is set only when the host implements UiListener. Otherwise it stays null
        // and handlers log instead of calling it.
        u_2 p = m();
        if (p instanceof UiListener) {
            this.uiListener = (UiListener) p;
        }
        // The reference may be absent or already cleared, so presenter can end up null.
        Reference sessionRef = FaceSdk.getInstance().getCaptureSession();
        if (sessionRef != null) {
            this.presenter = (CaptureSession) sessionRef.get();
        }
    }

    @Override
    public void w0() {
        super.w0();
        this.uiListener = null;
        this.presenter = null;
    }

    private void onTriggerClick(View v) {
        notifyListener();
    }

    /**
     * The trigger view is optional. When found, a tap asks the host to close.
     */
    protected void bindViews(View root) {
        View triggerView = findTriggerView(root);
        if (triggerView != null) {
            triggerView.setOnClickListener(this::onTriggerClick);
        }
    }

    protected void notifyListener() {
        if (uiListener == null) {
            FaceSdk.getInstance().logger.error("BaseUiFragment#UiListener interface is not implemented in Activity");
            return;
        }
        uiListener.onCloseRequested();
    }

    protected abstract View findTriggerView(View root);

}
