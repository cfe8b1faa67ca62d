/*
 * Declares two overloads that report a view and its position, one also with a string tag.
 */
package com.prilatec.prilatec.listener;

import android.view.View;

public interface OnViewClickListener
{
    void setOnViewClickListener(View view, int position);
    void setOnViewClickListener(View view, int position, String tag);
}
