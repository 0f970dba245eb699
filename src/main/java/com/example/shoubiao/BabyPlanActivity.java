/*
 * Shows one Monday-to-Sunday week of a device's daily step counts as a chart, plus the week total,
 * for a chosen date. onCreate sets the chosen date to today and wires the picker and the arrows,
 * then calls baby_plan. The picker and the arrows change the date and call baby_plan again.
 * baby_plan derives the week with convertWeekByDate and posts it. On code 2000, getjsonObject
 * turns the reply into a per-day array and initDate draws it. convertWeekByDate must run first,
 * because getjsonObject compares now against the mStartDate and mEndDate it sets.
 */
package com.example.shoubiao;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.shoubiao.calendar.CaldroidFragment;
import com.example.shoubiao.calendar.CaldroidListener;
import com.example.shoubiao.data.util.ClientContextManager;
import com.example.shoubiao.jibu.view.ShiView;
import com.example.shoubiao.model.Model;
import com.example.shoubiao.util.FontTextView;
import com.example.shoubiao.util.SessionInfo;
import com.example.shoubiao.util.SysApplication;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener only for the title bar; the date label and the two arrows use
 * their own listeners further down.
 */
@SuppressLint("NewApi")
public class BabyPlanActivity extends FragmentActivity implements
		View.OnClickListener {

	ClientContextManager manager = null;
	private static final String TAG = "janedoe";
	private ShiView ssvv=null;
	/**
	 * Seven axis labels, Monday first, in the same order as the step array, passed to the chart on
	 * every draw.
	 */
	private static String[] time={"一","二","三","四","五","六","日"};
	private FinalHttp fh1;
	private AjaxParams params1;
	int initDateCount;
	/**
	 * currentDate, startDate and endDate are yyyy-MM-dd strings; being static, they are shared by
	 * all instances of this activity.
	 */
	private static String currentDate;// 系统显示日期
	private static String startDate;
	private static String endDate;
	private Date date;
	/**
	 * Count of days of the shown week up to today: 7 when the week is over, 0 when it lies ahead,
	 * otherwise getWeek of today (1 for Monday to 7 for Sunday); set in getjsonObject.
	 */
	public static int j = 0;//判断要加起始点的位置

	private String imei;// 用户标识
	private ProgressBar mProgressBar;// 加载时变转的控件

	private String BABYPLAN_URL = Model.HTTPURL + Model.BABYPLAN;
	private Context context;
	private int mwidth;
	private int mheigh;
	/** 标题栏控件 **/
	private ImageView baobei;
	private ImageView set;
	private ImageView back;
	private FontTextView date_step;
	private ImageView right;
	private ImageView left;
	private TextView title;
	@ViewInject(R.id.lays)
	private LinearLayout lays;
	@ViewInject(R.id.lay)
	private LinearLayout lay;// 控制曲线绘制的布局
	
	private CaldroidFragment mCaldroidFragment;
	// 声明Fragment事务
	FragmentTransaction mFragmentTransaction;
	private Date mStartDate;// 所在周的周一
	private Date mEndDate;// 所在周的周日
	private Date mdate;// 当前显示的日期
	Date mdate2;// 天增加
	/**
	 * Only code 2000 redraws the chart. Code 5000 and a failure show a toast, and any other code
	 * leaves the screen unchanged.
	 */
	private AjaxCallBack<Object> majaxCallBack = new AjaxCallBack<Object>() {
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			mProgressBar.setVisibility(View.INVISIBLE);
			getTaost("请连接网络");
		}

		@Override
		public void onSuccess(Object response) {
			super.onSuccess(response);
			Log.i(TAG, "宝贝计步===============" + response);
			try {
				// A reply without an int code or a message string throws JSONException, which is
				// only logged, so the chart keeps its old data.
				JSONObject jsonObject = new JSONObject(response.toString());
				int errorCode = jsonObject.getInt("code");
				String errorStr = jsonObject.getString("message");
				Log.i(TAG, "返回值" + errorStr);
				switch (errorCode) {
				case 2000:
					mProgressBar.setVisibility(View.INVISIBLE);
					int[] temps = getjsonObject(jsonObject);
					Log.i(TAG, "temps返回值" + temps);
					initDate(temps);
					break;
				case 5000:
					getTaost("没有数据");
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	};
	
	/** 初始化外层布局的大小 **/
	private void initDate(int [] te) {
		Log.i(TAG, "initDate执行了"+initDateCount++);
		DisplayMetrics dm=new DisplayMetrics();
		dm=getResources().getDisplayMetrics();
		// Width is cut to a whole number of nine cells, so the chart is at most the screen width:
		// 1000 px gives 111-px cells and a 999-px chart.
		mwidth=dm.widthPixels/9;//九个格子
		mheigh=dm.heightPixels/2;
		// The chart is built and added to lay only on the first call; later calls hand the new
		// data to the same view, so lay never gets a second chart.
		if(ssvv==null){
			ssvv = new ShiView(context,te, time);
			// Arguments are (width, height). On a 1080x1920 screen this gives 1080 x 960.
			ActionBar.LayoutParams lpp=new ActionBar.LayoutParams(mwidth*9,mheigh );
			ssvv.setLayoutParams(lpp);
			ssvv.refreshDrawableState();
			lay.addView(ssvv);
		}else{
			ssvv.set(te, time);
		}
		ssvv.invalidate();
	}
	/** 控件初始化 **/
	private void init() {
		title = (TextView) findViewById(R.id.title_txt);
		title.setText("宝贝计步");
		baobei = (ImageView) findViewById(R.id.title_img_baobei);
		baobei.setVisibility(View.INVISIBLE);
		baobei.setOnClickListener(this);
		set = (ImageView) findViewById(R.id.title_img_set);
		set.setVisibility(View.INVISIBLE);
		set.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(this);
		date_step = (FontTextView) findViewById(R.id.date_step);
		mProgressBar = (ProgressBar) findViewById(R.id.baby_plan_pgbar);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_babyplan);
		SysApplication.getInstance().addActivity(this);
		manager = ClientContextManager.getManager(BabyPlanActivity.this);
		init();
		// Fills the @ViewInject fields lays and lay; it must run before any reply reaches
		// initDate, which adds the chart to lay.
		ViewUtils.inject(this);
		context = this;
		// initb must run before baby_plan, since initData sets currentDate and mdate to today and
		// baby_plan parses currentDate.
		initb();//时间函数
		minit();//时间函数
		baby_plan();
	}

	// 处理返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 宝贝计步
	 */
	@SuppressLint("ShowToast")
	private void baby_plan() {
		// Without a network only a toast is shown; nothing is sent and the chart keeps its last
		// week.
		if (HomeActivity.checkNetWork(BabyPlanActivity.this) == false) {
			Toast.makeText(BabyPlanActivity.this, "请连接网络", 1500).show();
		} else {
			params1 = new AjaxParams();
			
			SimpleDateFormat msdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				// Parsing currentDate back to a Date lets convertWeekByDate set the week fields; a
				// parse error is swallowed and they keep their previous values.
				date = msdf.parse(currentDate);
				convertWeekByDate(date);
			} catch (Exception e) {
			}
			
			// 处理用户数据
			imei = (String) manager.getContext().getBusinessData("imei");
			params1.put("imei", imei);
			// The day strings get times so the range covers whole days, from Monday 00:00:00 to
			// Sunday 23:59:59, and the chosen day up to its end.
			params1.put("currentDate", currentDate+" 23:59:59");
			params1.put("startDate", startDate+" 00:00:00");
			params1.put("endDate", endDate+" 23:59:59");
			Log.i(TAG, "imei:" + imei + "currentDate:" + currentDate + "startDate:" + startDate + "endDate:" + endDate);
			fh1 = new FinalHttp();
			fh1.configCookieStore(SessionInfo.getCookieStore());
			fh1.post(BABYPLAN_URL, params1, majaxCallBack);
		}
	}



	/**
	 * Reads the week total, then copies the daily counts up to today into a new array. With 7
	 * entries and today a Wednesday of the shown week, j is 3, m is 4 and t is 3, giving Monday to
	 * Wednesday; a past week keeps all 7 and a future week gives none.
	 */
	private int[] getjsonObject(JSONObject obj) throws JSONException {
		JSONObject json = obj.getJSONObject("data");
		/** ---宝贝计步总计步 ----- **/
		date_step.setText(json.getString("stepNum"));
		/** ---宝贝每日计步 ----- **/
		JSONArray jsonArray = json.getJSONArray("steps");
		Log.i(TAG, "返回值" + jsonArray);
		// This local currentDate is the present moment, not the chosen date held in the static
		// field of the same name.
		Date currentDate=new Date();
		// mEndDate is Sunday at midnight, so any time on that Sunday already counts as after the
		// week and gives 7, as getWeek would.
		if(currentDate.after(mEndDate)){
			j=7;
		}else if(currentDate.before(mStartDate)){
			j=0;
		}else
		 j=getWeek(currentDate);
		Log.i(TAG,"j="+ j+" currentDate:"+currentDate+" mStartDate:"+mStartDate+" mEndDate:"+mEndDate);
		// 去掉本周今天之后的天数：周一减6个，周日不用减
		int m = 7 - j;
		
		Log.i(TAG,"week"+ j);
		Log.i(TAG, "jsonArray.length()" + jsonArray.length());
		int t = jsonArray.length()-m;
		Log.i(TAG, "int t" + t);
		int[] temps = new int[t];
		for (int i = 0; i < t; i++) {
			String stepText = jsonArray.getString(i);
			/** 处理json串中出现的null值 **/
			if(stepText==null||stepText.equalsIgnoreCase("null")){
				temps[i]=0;
			}else{
				try {
					temps[i]=Integer.valueOf(stepText);
					Log.i(TAG, "temps[i]" + String.valueOf(temps[i]));
				} catch (Exception e) {
					Log.i(TAG, stepText);
				}
				
			}
		}
		Log.i(TAG, "return temps" + temps);
		return temps;
	}

	/**
	 * 显示提示信息
	 */
	private void getTaost(String msg) {
		Toast.makeText(getApplicationContext(), msg, 2000).show();
	}

	/** 时间格式 **/
	private SimpleDateFormat format = new SimpleDateFormat(
	"yyyy-MM-dd");
	/** 显示当前日期 **/
	private TextView mTitleTv = null;

	/**
	 * initView must precede initData, which writes to mTitleTv, and initCalendar must precede
	 * initListener, which sets the listener on the fragment it creates.
	 */
	private void initb() {
		initView();
		initData();
		initCalendar();
		initListener();
	}

	private void initView() {
		mTitleTv = (TextView) findViewById(R.id.jibu_date);
	}

	private void initData() {
		Date date = new Date();
		mdate=date;
		String text = format.format(date);
		mTitleTv.setText(text);
		currentDate=format.format(date);
	}

	private void initListener() {
		mTitleTv.setOnClickListener(mOnClickListener);
		mCaldroidFragment.setCaldroidListener(mCaldroidListener);
	}

	/**
	 * 初始化日历控件
	 */
	private void initCalendar() {
		mCaldroidFragment = new CaldroidFragment();

		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so 1 is added; January is passed as 1.
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", false);
		mCaldroidFragment.setArguments(args);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.i(TAG, " isResumed=" + mCaldroidFragment.isResumed());
			switch (v.getId()) {
			case R.id.jibu_date:
				// The fragment is added only when it is not resumed, so a tap while the picker is
				// open does not add it a second time.
				if (!mCaldroidFragment.isResumed()) {
					showCalendar();
				}
				break;
			}
		}
	};

	private CaldroidListener mCaldroidListener = new CaldroidListener() {
		@Override
		public void onSelectDate(Date date, View view) {
			Toast.makeText(getApplicationContext(), format.format(date),Toast.LENGTH_SHORT).show();
			hideCalendar();
			updateUI(date);
			// currentDate must be set before baby_plan, which reads it to choose the week.
			currentDate=format.format(date);
			baby_plan();
		}
		@Override
		public void onChangeMonth(int month, int year) {
		}
	};

	/**
	 * 更新mTitleTv的内容为date的内容
	 */
	private void updateUI(Date date) {
		mdate=date;
		mTitleTv.setText(format.format(date));
		mCaldroidFragment.setCalendarDate(date);
		mCaldroidFragment.refreshView();
	}

	/**
	 * 显示日期列表对话框
	 */
	private void showCalendar() {
		mFragmentTransaction = getSupportFragmentManager().beginTransaction();
		mFragmentTransaction.add(mCaldroidFragment, "CaldroidFragment");
		mFragmentTransaction.show(mCaldroidFragment);
		mFragmentTransaction.commit();
	}

	/**
	 * 隐藏日历控件
	 */
	private void hideCalendar() {
		mCaldroidFragment.dismiss();
	}

	
	
	/** 计算日期所在周的起止日期 */
	private void convertWeekByDate(Date time2) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();  
        cal.setTime(time2);
		int dayWeek =cal.get(Calendar.DAY_OF_WEEK);//获得当前日期是一个星期的第几天   
		// Calendar numbers Sunday 1 and Monday 2, so a Sunday is first moved back to Saturday to
		// stay in the week that began the Monday before.
		if(Calendar.SUNDAY==dayWeek)//当前日期星期天
		cal.add(Calendar.DAY_OF_MONTH, -1);  
		Log.i(TAG, "要计算日期为:" + sdf.format(cal.getTime()));
		cal.setFirstDayOfWeek(Calendar.MONDAY);//设置一个星期的第一天，按中国的习惯一个星期的第一天是星期一  
		
		// Adding firstDayOfWeek minus day steps back to Monday: a Thursday (5) moves by 2 - 5 = -3
		// days, and a Sunday, already moved to Saturday (7), moves by -5.
		int day = cal.get(Calendar.DAY_OF_WEEK);
		//获得当前日期是一个星期的第几天  
		cal.add(Calendar.DATE, cal.getFirstDayOfWeek()-day);
		//根据日历的规则，给当前日期减去星期几与一个星期第一天的差值  
		mStartDate=cal.getTime();
		startDate=sdf.format(mStartDate);		
		Log.i(TAG, "所在周星期一的日期："+startDate);  
		cal.add(Calendar.DATE, 6);
		mEndDate=cal.getTime();
		endDate=sdf.format(mEndDate);  
		Log.i(TAG, "所在周星期日的日期："+endDate);  
	}
	
	private void minit(){
		initdatelr();
		getOnclick();
	}
	
	
	private void initdatelr(){
		left=(ImageView) findViewById(R.id.jibu_jian);
		right=(ImageView) findViewById(R.id.jibu_jia);
	}
	
	private void getOnclick(){
		left.setOnClickListener(monclick);
		right.setOnClickListener(monclick);
	}
	

	  /**
	   * One day, 86,400,000 ms; the product is computed in int and fits, since it is below 2^31.
	   */
	  long oneDayMillis =1000*60*60*24;
	  private View.OnClickListener monclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
				int id=v.getId();
				if(id==left.getId()){
				initSub();
				}else if(id==right.getId()){
				initdateAdd();				
				}
		}
	};
	
	
	 /**
	  * Steps 24 hours forward from mdate, shows the new day and refetches its week; a move inside
	  * the same week still sends a request.
	  */
	 private void initdateAdd()
	 {
	    	mdate2=new Date(mdate.getTime()+oneDayMillis);
	       	mTitleTv.setText(format.format(mdate2));
	      	mdate=mdate2;
	      	currentDate=format.format(mdate2);
	      	baby_plan();
	    }
	 private void initSub()
	 {
	    	mdate2=new Date(mdate.getTime()-oneDayMillis);
	       	mTitleTv.setText(format.format(mdate2));
	      	mdate=mdate2;
	      	currentDate=format.format(mdate2);
	      	baby_plan();
	    }
	
		/**
		 * Formats and re-parses the date to drop the time of day, then maps Calendar's weekday to
		 * 1 for Monday through 7 for Sunday; only the number is returned.
		 */
		private int getWeek(Date  curDate){ 
			 String week ="星期";
	   	     int weekday= 0;
			 SimpleDateFormat format = new   SimpleDateFormat( "yyyy-MM-dd");
			 String pTime = format.format(curDate);
			 Calendar calendar = Calendar.getInstance();
	         try{
	        	 calendar.setTime(format.parse(pTime));
	         }catch(ParseException e){
	        	 e.printStackTrace();
	         }
	          switch (calendar.get(Calendar.DAY_OF_WEEK)) {
	              case Calendar.SUNDAY:
	                 week = week+ "天";
	                weekday= 7;
	               break;
	            case Calendar.MONDAY:
	              week = week+  "一";	
	              weekday= 1;
	           break;
	          case Calendar.TUESDAY:
	             week = week+  "二";
	          weekday= 2;
	         break;
	      case Calendar.WEDNESDAY:
	        week = week+  "三";
	      weekday= 3;
	     break;
	    case Calendar.THURSDAY:
	      week = week+  "四";
	    weekday= 4;
	    break;
	  case Calendar.FRIDAY:
	    week = week+  "五";
	  weekday= 5;
	  break;
	case Calendar.SATURDAY:
	  week = week+  "六";
	weekday= 6;
	break;
	}
	         return (weekday); 
	          }
	
		
	
		
}
