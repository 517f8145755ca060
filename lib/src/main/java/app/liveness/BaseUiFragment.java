/*
 * Base for capture-flow fragments that keeps a host callback and a session presenter only between
 * onAttach and onDetach. Subclasses call bindViews with their inflated root, which wires the view
 * from findTriggerView so that a click asks the host to close.
 */
package app.liveness;

import android.content.Context;
import android.view.View;

import com.ralnevio.facesdk.FaceSdk;

import java.lang.ref.Reference;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import callback.ConfigCallback;

/**
 * Caches the host as a UiListener and the current session, and clears both again in onDetach.
 */
public abstract class BaseUiFragment<T extends UiListener> extends Fragment {

    /**
     * Set only when the host activity implements UiListener; otherwise it stays null and click
     * handlers log an error instead.
     */
    protected UiListener uiListener;
    /**
     * Stays null when the SDK has no capture session or its reference was already cleared.
     */
    protected ConfigCallback presenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity p = getActivity();
        if (p instanceof UiListener) {
            this.uiListener = (UiListener) p;
        }
        // The referent is cast to ConfigCallback, so a session of another type throws
        // ClassCastException here.
        Reference sessionRef = FaceSdk.getInstance().getCaptureSession();
        if (sessionRef != null) {
            this.presenter = (ConfigCallback) sessionRef.get();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Both fields are cleared so a detached fragment keeps no host or session.
        this.uiListener = null;
        this.presenter = null;
    }

    private void onTriggerClick(View v) {
        notifyListener();
    }

    /**
     * Subclasses override this and call super first so that the trigger view is wired.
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
