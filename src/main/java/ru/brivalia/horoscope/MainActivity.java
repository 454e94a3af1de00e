/*
 * Main screen: a wheel of twelve zodiac signs whose selection shows the sign's name and asks
 * HoroscopeService for its daily horoscope. A selected wheel id is looked up in zodiacMap, whose
 * Runnable sets the name and starts the service with the sign and a PendingIntent from
 * createPendingResult. The service's reply returns through onActivityResult, where requestCode (a
 * ServiceCode ordinal) picks an ActivityAction and resultCode (a HoroscopeService.Results ordinal)
 * picks the success or failure handler that fills the info text views. All three dispatch tables
 * are built in the constructor, before onCreate, so they exist for any callback. An arrow toggles
 * the info panel between full height and its earlier height.
 */
package ru.brivalia.horoscope;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import ru.brivalia.horoscope.service.HoroscopeService;
import ru.brivalia.horoscope.view.WheelLayout;
import ru.brivalia.utility.ActivityAction;
import ru.brivalia.utility.ResultAction;

public class MainActivity extends BaseActivity {

	private enum ServiceCode {
		GET_HOROSCOPE_DAILY
	} 	
	
	/**
	 * Maps the ids the wheel reports on selection to the action for that sign.
	 */
	private SparseArray<Runnable> zodiacMap;
	/**
	 * Panel height saved just before expanding, so collapsing can restore it.
	 */
	private int zodiacInfoHeight;
	/**
	 * Indexed by ServiceCode ordinal, which is also the request code of the pending result.
	 */
	private ActivityAction[] serviceAction;
	/**
	 * Indexed by HoroscopeService.Results ordinal, matched against the result code the service
	 * returns.
	 */
	private ResultAction[] getHoroscopeDailyAction;  
	
	/**
	 * Builds only lookup tables and touches no views, since the layout does not exist until
	 * onCreate.
	 */
	public MainActivity() {
		zodiacMap = new SparseArray<Runnable>();
		zodiacInfoHeight = 0;
		serviceAction = null;
		getHoroscopeDailyAction = null;
		initZodiacMap();
		initServiceAction();
		initGetHoroscopeDailyAction();
	}
	
	private void initZodiacMap() {
		if(zodiacMap!=null) {
			zodiacMap.append(R.id.zodiac_oven_id, new ZodiacOvenAction());
			zodiacMap.append(R.id.zodiac_rybi_id, new ZodiacRybiAction());
			zodiacMap.append(R.id.zodiac_vodoley_id, new ZodiacVodoleyAction());
			zodiacMap.append(R.id.zodiac_kozerog_id, new ZodiacKozerogAction());
			zodiacMap.append(R.id.zodiac_strelec_id, new ZodiacStrelecAction());
			zodiacMap.append(R.id.zodiac_scorpio_id, new ZodiacScorpioAction());
			zodiacMap.append(R.id.zodiac_vezy_id, new ZodiacVezyAction());
			zodiacMap.append(R.id.zodiac_deva_id, new ZodiacDevaAction());
			zodiacMap.append(R.id.zodiac_lev_id, new ZodiacLevAction());
			zodiacMap.append(R.id.zodiac_rak_id, new ZodiacRakAction());
			zodiacMap.append(R.id.zodiac_blizneci_id, new ZodiacBlizneciAction());
			zodiacMap.append(R.id.zodiac_telec_id, new ZodiacTelecAction());
		}
	}
	
	private void initServiceAction() {
		ServiceCode[] serviceCode = ServiceCode.values();
		if(serviceCode!=null) {
			// One slot per ServiceCode, so with a single constant the array has length 1 and
			// GET_HOROSCOPE_DAILY sits at index 0.
			serviceAction = new ActivityAction[serviceCode.length];
		}
		initServiceAction(serviceAction);
	}
	
	private void initServiceAction(ActivityAction[] serviceAction) {
		if(serviceAction!=null) {
			serviceAction[ServiceCode.GET_HOROSCOPE_DAILY.ordinal()] = new GetHoroscopeDailyAction(); 
		}
	}
	
	private void initGetHoroscopeDailyAction() {
		HoroscopeService.Results[] results = HoroscopeService.Results.values();
		if(results!=null) {
			getHoroscopeDailyAction = new ResultAction[results.length];
			initGetHoroscopeDailyAction(getHoroscopeDailyAction);
		}
 	}
	
	private void initGetHoroscopeDailyAction(ResultAction[] resultAction) {
		if(resultAction!=null) {
			resultAction[HoroscopeService.Results.SUCCESS.ordinal()] = new GetHoroscopeDailySuccess();
			resultAction[HoroscopeService.Results.FAILURE.ordinal()] = new GetHoroscopeDailyFailure();
		}
	}

	
	/**
	 * Any Throwable from the Facebook SDK is swallowed so that analytics setup can never stop the
	 * screen from opening.
	 */
	private void startFacebook() {
		try {
			FacebookSdk.sdkInitialize(getApplicationContext());
			AppEventsLogger.activateApp(this.getApplication());
		}
		catch(Throwable e) {
			// ignore
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFacebook();
		// Content is set after super.onCreate has requested the custom title and before
		// initTitleWindow fills it, the order the window feature requires.
		setContentView(R.layout.activity_main);
		initTitleWindow();
		initTitleEvent();
		init();
	}

	private void init() {
		initZodiacWheel();
		initZodiacInfo();
	}
	
	private void initZodiacInfo() {
		View view = findViewById(R.id.zodiac_info_id);
		if(view!=null && view instanceof TextView) {
			TextView textView = (TextView)view;
			if(textView!=null) {
				textView.setMovementMethod(new ScrollingMovementMethod());
			}
		}
		view = findViewById(R.id.zodiac_info_arrow_id);
		if(view!=null && view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			if(imageView!=null) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onClickZodiacInfo();
					}					
				});
			}
		}		
	}
	
	private void initZodiacWheel() {
		View view = findViewById(R.id.zodiac_wheel_layout_id);
		if(view!=null && view instanceof WheelLayout) {
			WheelLayout wLay = (WheelLayout)view;
			if(wLay!=null) {
				wLay.setOnChangeListener(new ZodiacOnItemChanged());
				wLay.getCurrent();
			}
		}
	}
	
	private void increaseZodiacInfo() {
		View view = findViewById(R.id.zodiac_info_panel_id);
		if(view!=null && view instanceof RelativeLayout) {
			ViewGroup.LayoutParams param = view.getLayoutParams();
			if(param!=null) {
				zodiacInfoHeight = param.height;
				// The current height is stored first; without it reduceZodiacInfo would have
				// nothing to restore.
				param.height = ViewGroup.LayoutParams.MATCH_PARENT;
				view.setLayoutParams(param);
			}
		}
	}

	private void reduceZodiacInfo() {
		View view = findViewById(R.id.zodiac_info_panel_id);
		if(view!=null && view instanceof RelativeLayout) {
			ViewGroup.LayoutParams param = view.getLayoutParams();
			if(param!=null) {
				param.height = zodiacInfoHeight;
				view.setLayoutParams(param);
			}
		}
	}
	
	private void onClickZodiacInfo() {
		View view = findViewById(R.id.zodiac_info_arrow_id);
		if(view!=null && view instanceof ImageView) {
			ImageView imageView = (ImageView)view;
			if(imageView!=null) {
				// The arrow's selected state doubles as the expanded flag: it starts unselected,
				// so the first click expands and the next one collapses.
				boolean state = !imageView.isSelected();
				imageView.setSelected(state);
				if(state) {
					increaseZodiacInfo();
				}
				else {
					reduceZodiacInfo();
				}
			}
		}		
	}
	
	private void showZodiacName(int stringId) {
		View view = findViewById(R.id.zodiac_name_id); 
		if(view!=null && view instanceof TextView) {
			TextView textView = (TextView)view;
			if(textView!=null) {
				textView.setText(stringId);
			}
		}
	}
	
	private void getHoroscopeDailyInfo(HoroscopeService.Zodiacs zodiac) {
		Intent intent = new Intent(MainActivity.this, HoroscopeService.class);
		intent.setAction(HoroscopeService.Commands.GET_HOROSCOPE_DAILY.name());
		if(zodiac!=null) {
			intent.putExtra(HoroscopeService.Parameters.ZODIAC_NAME.name(), zodiac.name());
		}
		// FLAG_CANCEL_CURRENT cancels the pending result of an earlier request with the same code,
		// so only the reply for the latest selected sign can be delivered.
		PendingIntent pi = createPendingResult(ServiceCode.GET_HOROSCOPE_DAILY.ordinal(), new Intent(MainActivity.this, HoroscopeService.class), PendingIntent.FLAG_CANCEL_CURRENT);
		intent.putExtra(HoroscopeService.Parameters.QUERY_PENDING.name(), pi);
		startService(intent);		
	}
	
	private void showZodiacOvenInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.OVEN);
	}

	private void showZodiacRybiInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.RYBI);
	}

	private void showZodiacVodoleyInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.VODOLEY);
	}
	
	private void showZodiacKozerogInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.KOZEROG);
	}

	private void showZodiacStrelecInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.STRELEC);
	}

	private void showZodiacScorpioInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.SCORPIO);
	}

	private void showZodiacVezyInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.VEZY);
	}
	
	private void showZodiacDevaInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.DEVA);
	}
	
	private void showZodiacLevInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.LEV);
	}

	private void showZodiacRakInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.RAK);
	}

	private void showZodiacBlizneciInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.BLIZNECI);
	}
	
	private void showZodiacTelecInfo() {
		getHoroscopeDailyInfo(HoroscopeService.Zodiacs.TELEC);
	}
	
	private void showZodiacInfo(String text) {
		View view = findViewById(R.id.zodiac_info_id); 
		if(view!=null && view instanceof TextView) {
			TextView textView = (TextView)view;
			if(textView!=null) {
				if(text!=null) {
					// The service text is rendered as HTML; null clears the view.
					textView.setText(Html.fromHtml(text));					
				}
				else {
					textView.setText("");
				}
				// Scrolls back to the top so a new sign's text does not open where the last one
				// was scrolled.
				textView.scrollTo(0, 0);
			}
		}
	}
	
	private void showZodiacNameInfo(String text) {
		View view = findViewById(R.id.zodiac_name_info_id); 
		if(view!=null && view instanceof TextView) {
			TextView textView = (TextView)view;
			if(textView!=null) {
				if(text!=null) {
					textView.setText(Html.fromHtml(text));
				}
				else {
					textView.setText("");
				}
				textView.scrollTo(0, 0);
			}
		}
	}

	private class ZodiacOnItemChanged implements WheelLayout.OnItemSelectedListener {
		@Override
		public void action(int id) {
			onChangeZodiac(id);
		}
	}
	
	private void onChangeZodiac(int id) {
		if(zodiacMap!=null) {
			Runnable run = zodiacMap.get(id);
			if(run!=null) run.run();
		}
	}
	
	private class ZodiacOvenAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_oven_name);
			showZodiacOvenInfo();
		}
	}
	
	private class ZodiacRybiAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_rybi_name);
			showZodiacRybiInfo();
		}
	}

	private class ZodiacVodoleyAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_vodoley_name);
			showZodiacVodoleyInfo();
		}
	}

	private class ZodiacKozerogAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_kozerog_name);
			showZodiacKozerogInfo();
		}
	}

	private class ZodiacStrelecAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_strelec_name);
			showZodiacStrelecInfo();
		}
	}

	private class ZodiacScorpioAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_scorpio_name);
			showZodiacScorpioInfo();
		}
	}

	private class ZodiacVezyAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_vezy_name);
			showZodiacVezyInfo();
		}
	}
	
	private class ZodiacDevaAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_deva_name);
			showZodiacDevaInfo();
		}
	}
	
	private class ZodiacLevAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_lev_name);
			showZodiacLevInfo();
		}
	}

	private class ZodiacRakAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_rak_name);
			showZodiacRakInfo();
		}
	}

	private class ZodiacBlizneciAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_blizneci_name);
			showZodiacBlizneciInfo();
		}
	}
	
	private class ZodiacTelecAction implements Runnable {
		@Override
		public void run() {
			showZodiacName(R.string.zodiac_telec_name);
			showZodiacTelecInfo();
		}
	}
	
	private class GetHoroscopeDailyAction implements ActivityAction {
		@Override
		public void action(int resultCode, Intent data) {
			getHoroscopeDailyResult(resultCode, data);
		}		
	}
	
	private class GetHoroscopeDailySuccess implements ResultAction {
		@Override
		public void action(Intent data) {
			getHoroscopeDailySuccess(data);
		}
	}
	
	private class GetHoroscopeDailyFailure implements ResultAction {
		@Override
		public void action(Intent data) {
			getHoroscopeDailyFailure(data);
		}
	}
	
	private void getHoroscopeDailySuccess(Intent data) {
		if(data!=null) {
			showZodiacInfo(data.getStringExtra(HoroscopeService.Parameters.ZODIAC_INFO.name()));
			showZodiacNameInfo(data.getStringExtra(HoroscopeService.Parameters.ZODIAC_NAME_INFO.name()));
		}
	}

	private void getHoroscopeDailyFailure(Intent data) {
		// Only the main info text is cleared; the name info keeps whatever it last showed.
		showZodiacInfo("");
	}

	private void getHoroscopeDailyResult(int resultCode, Intent data) {
		// Negative codes, for example Activity.RESULT_OK which is -1, are ignored; otherwise the
		// code is used directly as an index, so SUCCESS's ordinal selects the success handler.
		if(getHoroscopeDailyAction!=null && resultCode>=0) {
			ResultAction action = getHoroscopeDailyAction[resultCode];
			if(action!=null) action.action(data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs first so the exit cascade in BaseActivity still works; its request code 1000 lies
		// outside the one-element serviceAction table and is skipped below.
		super.onActivityResult(requestCode, resultCode, data);
		// Replies without data are dropped, so a handler is reached only with an Intent to read
		// from.
		if(data!=null && serviceAction!=null && requestCode>=0 && serviceAction.length>requestCode) {
			ActivityAction action = serviceAction[requestCode];
			if(action!=null) action.action(resultCode, data);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater inflater = getMenuInflater();
		if(inflater!=null) {
			inflater.inflate(R.menu.main, menu);
		}
		// Returns true even if no inflater was available.
		return true;
	}

}
