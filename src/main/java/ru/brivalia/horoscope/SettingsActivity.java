/*
 * Builds the settings screen from its layout, sets up the shared title bar and its events, then
 * binds the sound switch to the app's private preferences file.
 */
package ru.brivalia.horoscope;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import ru.brivalia.horoscope.config.HoroscopeConfigure;

/**
 * The sound switch shows SOUND_ENABLE (on when missing, as WheelLayout reads it) and stores each
 * change at once.
 */
public class SettingsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before the title setup and init look up their views by id.
		setContentView(R.layout.activity_settings);
		initTitleWindow();
		initTitleEvent();
		init();
	}

	private void init() {
		final SharedPreferences shrp = getSharedPreferences(HoroscopeConfigure.CONFIGURE_SHARED_PRFR, Context.MODE_PRIVATE);
		View view = findViewById(R.id.settings_sound_id);
		// If the layout has no checkable button under this id, the screen shows without any
		// binding and nothing is stored.
		if(view!=null && view instanceof CompoundButton && shrp!=null) {
			CompoundButton sound = (CompoundButton)view;
			sound.setChecked(shrp.getBoolean(HoroscopeConfigure.SOUND_ENABLE, true));
			sound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// apply updates the in-memory preferences at once, so a later read in this
					// process sees the new value.
					shrp.edit().putBoolean(HoroscopeConfigure.SOUND_ENABLE, isChecked).apply();
				}
			});
		}
	}
}
