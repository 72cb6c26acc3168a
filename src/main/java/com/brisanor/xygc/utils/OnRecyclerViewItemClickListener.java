/*
 * Callback for a clicked list item, giving the clicked view and that item's data as an untyped
 * Object.
 */
package com.brisanor.xygc.utils;

import android.view.View;

public interface OnRecyclerViewItemClickListener {
 void onItemClick(View view, Object data);
}
