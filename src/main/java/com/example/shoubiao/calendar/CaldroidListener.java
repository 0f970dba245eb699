/*
 * Abstract callbacks that CaldroidFragment calls; a subclass must implement both, even when it
 * only cares about day taps.
 */
package com.example.shoubiao.calendar;

import java.util.Date;

import android.view.View;

/**
 * Callbacks of CaldroidFragment: a tapped day, and the month shown after prev/next (month 1-12).
 */
public abstract class CaldroidListener {
	public abstract void onSelectDate(Date date, View view);

	public abstract void onChangeMonth(int month, int year);
}
