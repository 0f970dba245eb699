/*
 * Fragment whose whole view is the fragment_2 layout, inflated fresh on each onCreateView; it
 * handles no clicks and keeps the passed-in context only in a field.
 */
package com.example.shoubiao.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.shoubiao.R;

@SuppressLint("ValidFragment")
public class MyFragmentthree extends Fragment implements View.OnClickListener {
	private Context ctx;

	public MyFragmentthree() {
	}

	/**
	 * The framework recreates fragments through the empty constructor, which leaves ctx null in
	 * that case.
	 */
	public MyFragmentthree(Context ctx) {
		this.ctx=ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view ;
		view = View.inflate(getActivity(), R.layout.fragment_2, null);
		
		return view;
	}

	@Override
	public void onClick(View v) {
	}
}
