/*
 * A month grid that rebuilds its day cells whenever the month changes. The shown month is kept in
 * month and year, and the marked day as a single number, selected = year*10000 + month*100 + day,
 * so a day matches only within its own month and year. onCreateView builds the weekday header and
 * the prev/next buttons; changeMonth normalises the month through Calendar; refreshView lays out
 * whole weeks padded with blank cells. The listener must be set before the dialog shows, because
 * prev/next and day taps call it directly.
 */
package com.example.shoubiao.calendar;

import java.util.Calendar;
import java.util.Date;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.shoubiao.R;

/**
 * Month calendar shown as a dialog. It starts on the arguments "month" (1-12) and "year";
 * setCalendarDate moves it to that date's month and marks the day. Each row of cal_days is a
 * week starting on Sunday; a day cell is a TextView with the day number that calls
 * onSelectDate with that day at 00:00.
 */
public class CaldroidFragment extends DialogFragment {
	private CaldroidListener caldroidListener;
	private int month, year, selected;
	private TextView title;
	private LinearLayout days;

	public CaldroidFragment() {
		setStyle(STYLE_NO_TITLE, 0);
	}

	public void setCaldroidListener(CaldroidListener caldroidListener) {
		this.caldroidListener = caldroidListener;
	}

	public void setCalendarDate(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Calendar counts months from 0 to 11, so one is added to keep month in the 1-12 range
		// that the rest of the class uses.
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		// For example, day 5 of month 3 in year Y gives Y*10000 + 305, the same number refreshView
		// computes for that cell.
		selected = year * 10000 + month * 100 + cal.get(Calendar.DAY_OF_MONTH);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The arguments give the first month only; later shows keep the month last set.
		if (month == 0) {
			month = getArguments().getInt("month");
			year = getArguments().getInt("year");
		}
		View view = inflater.inflate(R.layout.calendar_view, container, false);
		title = (TextView) view.findViewById(R.id.cal_title);
		days = (LinearLayout) view.findViewById(R.id.cal_days);
		LinearLayout week = (LinearLayout) view.findViewById(R.id.cal_week);
		for (char c : "日一二三四五六".toCharArray()) {
			cell(week, String.valueOf(c));
		}
		view.findViewById(R.id.cal_prev).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(-1);
			}
		});
		view.findViewById(R.id.cal_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMonth(1);
			}
		});
		refreshView();
		return view;
	}

	private void changeMonth(int step) {
		Calendar cal = Calendar.getInstance();
		// Clearing first drops the current time of day, so only the fields set next take part in
		// the result.
		cal.clear();
		// Month index -1 or 12 lets the lenient Calendar roll into the neighbouring year. From
		// month 1 with step -1, it sets index -1, which reads back as month 12 of the previous
		// year.
		cal.set(year, month - 1 + step, 1);
		month = cal.get(Calendar.MONTH) + 1;
		year = cal.get(Calendar.YEAR);
		refreshView();
		caldroidListener.onChangeMonth(month, year);
	}

	private TextView cell(LinearLayout row, String text) {
		TextView tv = new TextView(getActivity());
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 12, 0, 12);
		tv.setTextColor(0xFF000000);
		tv.setText(text);
		row.addView(tv, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		return tv;
	}

	public void refreshView() {
		title.setText(year + "年" + month + "月");
		days.removeAllViews();
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, month - 1, 1);
		// first is the number of blank cells before day 1: 0 when the month starts on a Sunday,
		// and 6 when it starts on a Saturday.
		int first = cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int count = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		LinearLayout row = null;
		// The cell count is rounded up to whole weeks. A 31-day month starting on a Friday (first
		// = 5) gives (5+31+6)/7*7 = 42 cells, which is six rows.
		for (int i = 0; i < (first + count + 6) / 7 * 7; i++) {
			if (i % 7 == 0) {
				row = new LinearLayout(getActivity());
				days.addView(row);
			}
			// Cells before day 1 and after the month's last day get empty text and no click
			// listener.
			int day = i - first + 1;
			if (day < 1 || day > count) {
				cell(row, "");
				continue;
			}
			TextView tv = cell(row, String.valueOf(day));
			if (year * 10000 + month * 100 + day == selected) {
				tv.setBackgroundColor(getResources().getColor(R.color.title_bg));
			}
			// cal was cleared and set to day 1, so changing only the day gives that date at 00:00.
			// The Date is held in a final local so that each cell's handler keeps its own day.
			cal.set(Calendar.DAY_OF_MONTH, day);
			final Date date = cal.getTime();
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					caldroidListener.onSelectDate(date, v);
				}
			});
		}
	}
}
