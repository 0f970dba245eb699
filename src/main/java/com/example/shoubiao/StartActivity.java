package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.example.shoubiao.util.SetFontUtil;

/**
 * First screen before sign-in. Register opens BindinActivity and login opens LoginActivity. Both
 * inflation and intents use the activity the fragment is attached to, which a fragment that the
 * system makes anew with the no-argument constructor has too.
 */
@SuppressLint("ValidFragment")
public class StartActivity extends Fragment implements View.OnClickListener {
	// 注册按钮第一个页面
	private Button register, login;
	private Context ctx;

	public StartActivity() {

	}	

	public StartActivity(Context ctx) {
		super();
		this.ctx = ctx;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so container is ignored and the fragment attaches the
		// returned view itself.
		View view = View.inflate(getActivity(), R.layout.activity_start, null);
		// 字体修改
		register = (Button) view.findViewById(R.id.start_register);
		SetFontUtil.setfont(getActivity(), register);
		login = (Button) view.findViewById(R.id.start_login);
		SetFontUtil.setfont(getActivity(), login);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.start_register:

			Intent intent1 = new Intent(getActivity(),BindinActivity.class);
			startActivity(intent1);
			break;
		case R.id.start_login:

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivity(intent);

			break;
		default:
			break;
		}
	}


}
