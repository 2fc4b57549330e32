/*
 * Routes lifecycle events to RadioApplication's annotated callback: only ON_START reaches
 * onMoveToForeground. When a MethodCallsLogger is supplied, it must first approve the call by
 * name. Other events do nothing.
 */
package com.fenmelio.radio.app.fmradio.fm.am.worldfm;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class RadioApplication_LifecycleAdapter implements GeneratedAdapter {

    final RadioApplication mReceiver;

    RadioApplication_LifecycleAdapter(RadioApplication receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny,
            MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Nothing is bound to ON_ANY, so the any-event pass returns at once.
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                mReceiver.onMoveToForeground();
            }
            return;
        }
    }
}
