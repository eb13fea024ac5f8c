/*
 * An Android Handler that shows or hides the adContainer view of the StateGobang it was built
 * with: message code 0 hides it (GONE), code 1 shows it, and other codes are ignored.
 */
package org.fenrorex.gobang.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

final class VisibilityHandler extends Handler {

    final StateGobang stateGobang;

    VisibilityHandler(StateGobang stateGobang) {
        this.stateGobang = stateGobang;
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
        case 0:
            stateGobang.adContainer.setVisibility(View.GONE);
            break;

        case 1:
            stateGobang.adContainer.setVisibility(View.VISIBLE);
            break;

        default:
            break;
        }
    }
}
