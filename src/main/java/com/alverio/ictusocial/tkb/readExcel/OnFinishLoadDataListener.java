/*
 * Callback carrying user name, user id and error of a finished load.
 */
package com.alverio.ictusocial.tkb.readExcel;

public interface OnFinishLoadDataListener {
	public void onFinishLoadData(String userName, String userId, String error);
}
