package com.ralnevio.facesdk;

import android.view.View;

/**
 * The client listener sees every click first. Then tag 1001 closes, 1002 toggles the light and 1003 switches
 * camera; the last two apply only when portrait is not locked. Non-Integer tags reach only the
 * client listener.
 */
final class ButtonClickListener implements View.OnClickListener {
    final BaseFaceActivity activity;

    ButtonClickListener(BaseFaceActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (FaceSdk.getInstance().buttonListener != null) {
            FaceSdk.getInstance().buttonListener.onClick(v);
        }
        if (v.getTag() instanceof Integer)
            switch (((Integer) v.getTag())) {
                case 1001:
                    activity.onCloseRequested();
                    break;
                case 1002:
                    if (!activity.isPortraitLocked()) activity.uiFragment.triggerLight();
                    break;
                case 1003:
                    if (!activity.isPortraitLocked()) activity.uiFragment.triggerSwitch();
                    break;
            }
    }
}
