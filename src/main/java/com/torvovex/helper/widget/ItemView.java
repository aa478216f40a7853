/*
 * A LinearLayoutCompat whose three constructors match the standard view constructors and keep the
 * given Context in a protected field for subclasses.
 */
package com.torvovex.helper.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutCompat;
import android.util.AttributeSet;

public class ItemView extends LinearLayoutCompat {
	protected Context context;
	
	public ItemView(Context context) {
		super(context);
		this.context = context;
	}
	
	public ItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public ItemView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    this.context = context;
	}
}
