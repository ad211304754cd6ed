/*
 * Ties a broadcast receiver to the fragment's view lifecycle. onViewCreated registers it for the
 * three actions and onDestroyView removes it. Each broadcast calls update with its action, so the
 * subclass can choose what to reload.
 */
package com.alverio.ictusocial.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import com1.util.Var;

/**
 * A page that reloads on the app's UPDATE_NEWS, UPDATE_NOTE and UPDATE_TKB broadcasts while its
 * view exists.
 */
public abstract class FragmentReceiver extends BaseFragment {
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update(intent.getAction());
        }
    };
    private Context registeredContext;

    public abstract void update(String action);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Var.UPDATE_NEWS);
        filter.addAction(Var.UPDATE_NOTE);
        filter.addAction(Var.UPDATE_TKB);
        // The receiver is registered with the application context, which is kept here so
        // unregistering uses the same context even after the activity is gone.
        registeredContext = getActivity().getApplicationContext();
        registeredContext.registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check and the reset prevent a second unregister, which Android rejects with an
        // exception.
        if (registeredContext != null) {
            registeredContext.unregisterReceiver(receiver);
            registeredContext = null;
        }
    }
}
