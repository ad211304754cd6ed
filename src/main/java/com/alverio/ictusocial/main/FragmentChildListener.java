/*
 * Callbacks for a load starting and for its end, with an error string.
 */
package com.alverio.ictusocial.main;

public interface FragmentChildListener {
    public void onLoad();
    public void onFinishLoad(String errorString);
}
