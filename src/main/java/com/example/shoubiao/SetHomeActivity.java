/*
 * The settings menu, built from three parallel arrays: value gives each row's title, image its
 * icon, and screens the activity that a tap on the row opens. onCreate joins value and image into
 * maps keyed image and title for SlidingAdapter. onItemClick uses the row position to index
 * screens directly, with no lookup by title.
 */
package com.example.shoubiao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.shoubiao.adapter.SlidingAdapter;
import com.example.shoubiao.setactivity.AboutMeActivty;
import com.example.shoubiao.setactivity.AccountSetActivity;
import com.example.shoubiao.setactivity.FamilySetActivity;
import com.example.shoubiao.setactivity.OffLineMapActivity;
import com.example.shoubiao.setactivity.RechargeActivity;
import com.example.shoubiao.setactivity.SafeFamily;
import com.example.shoubiao.setactivity.SheBeiGuanLiActivity;
import com.example.shoubiao.setactivity.ShouBiaoSetActivity;
import com.example.shoubiao.util.SysApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设置菜单
 */
public class SetHomeActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private TextView title;
	private ImageView baobei, set, back;
	private ListView listView;
	/**
	 * The three arrays are matched by index and must keep the same length and order. Row i shows
	 * value[i] with image[i] and opens screens[i]. For example, position 2 shows 手表设置 and opens
	 * ShouBiaoSetActivity.
	 */
	private String value[] = { "账户设置", "家庭通讯录", "手表设置", "安全区域", "设备管理", "离线地图", "查询充值", "关于我们" };
	private Integer image[] = { R.drawable.update_head, R.drawable.update_phone, R.drawable.set, R.drawable.locate,
			R.drawable.poweroff, R.drawable.dingwei, R.drawable.battery, R.drawable.update_patter };
	private Class<?> screens[] = { AccountSetActivity.class, FamilySetActivity.class, ShouBiaoSetActivity.class,
			SafeFamily.class, SheBeiGuanLiActivity.class, OffLineMapActivity.class, RechargeActivity.class,
			AboutMeActivty.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sethome);
		SysApplication.getInstance().addActivity(this);
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("设置");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// The loop runs over value's length, so image must be at least that long or the index
		// throws. The keys must be the ones SlidingAdapter reads.
		for (int i = 0; i < value.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("image", image[i]);
			map.put("title", value[i]);
			list.add(map);
		}
		listView = (ListView) findViewById(R.id.sethome_listView);
		listView.setAdapter(new SlidingAdapter(this, list));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes screens with no range check, which relies on the list holding
		// exactly the rows built in onCreate.
		startActivity(new Intent(this, screens[position]));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.title_back) {
			finish();
		}
	}
}
