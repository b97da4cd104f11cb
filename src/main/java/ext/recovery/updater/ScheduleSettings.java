/*
 * Settings screen for news checks, update checks and the scheduled check time. onCreate loads the
 * stored choices into three spinners and a 24-hour time picker, and hands changes to listener
 * classes. saveScheduleStart stores a picked time and records it in savedHour and savedMinute.
 * onDestroy compares those fields with the start time loaded at creation and calls
 * UpdaterUtils.scheduleUpdates when they differ.
 */
package ext.recovery.updater;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class ScheduleSettings extends Activity {
	/**
	 * Static, so they keep the last saved time across instances. Until a save they are 0, so a
	 * loaded start of 07:30 already differs and onDestroy reschedules.
	 */
	static int savedMinute = 0;
	static int savedHour = 0;
	SharedPreferences preferences = null;
	TimePicker timePicker = null;
	LinearLayout settingsLayout = null;
	private Date scheduleStart = null;

	// stores the picked start time of the schedule
	static void saveScheduleStart(ScheduleSettings settings, int hour, int minute) {
		// The stored value is today's date with the picked hour and minute; only the hour and
		// minute are read back, here and by the scheduler.
		SharedPreferences.Editor editor = settings.preferences.edit();
		Date date = new Date();
		date.setHours(hour);
		date.setMinutes(minute);
		editor.putLong("app_schedule_start", date.getTime());
		editor.commit();
		ScheduleSettings.savedHour = hour;
		ScheduleSettings.savedMinute = minute;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		UpdaterUtils.applyActivityLanguage(this);
		UpdaterUtils.setWindowTitle(this);
		this.preferences = ((DataPool) this.getApplication()).getPreferences();
		this.setContentView(R.layout.notifyprfdlg);
		Spinner newsSpinner = (Spinner) this.findViewById(R.id.spinnerNews);
		Spinner updatesSpinner = (Spinner) this.findViewById(R.id.spinnerUpdates);
		Spinner scheduleSpinner = (Spinner) this.findViewById(R.id.spinnerSchedule);
		this.timePicker = (TimePicker) this.findViewById(R.id.ScheduletimePicker1);
		this.settingsLayout = (LinearLayout) this.findViewById(R.id.pref_notification_dlg_schedule_settings_lin);
		Button infoButton = (Button) this.findViewById(R.id.infoBtn1);
		((TextView) this.findViewById(R.id.pref_notification_dlg_title_sub4)).setText(UpdaterUtils.readRawResource(this, R.raw.schedule_info));
		infoButton.setOnClickListener(new ScheduleInfoClickListener(this));
		// An "app_schedule" value of 0 means off. The time picker is disabled and its settings are
		// hidden.
		if (this.preferences.getInt("app_schedule", 0) == 0) {
			this.timePicker.setEnabled(false);
			this.settingsLayout.setVisibility(View.GONE);
		} else {
			// The stored schedule value is also used as the spinner position.
			scheduleSpinner.setSelection(this.preferences.getInt("app_schedule", 0));
		}

		// The stored index selects an entry of an int array, and that entry is used as the spinner
		// position.
		updatesSpinner.setSelection(this.getResources().getIntArray(R.array.pref_notification_dlg_updates_select_values)[this.preferences.getInt("app_updates_check_repo", 0)]);
		newsSpinner.setSelection(this.getResources().getIntArray(R.array.pref_notification_dlg_news_select_values)[this.preferences.getInt("app_news_check_type", 0)]);
		newsSpinner.setOnItemSelectedListener(new NewsCheckSelectedListener(this));
		updatesSpinner.setOnItemSelectedListener(new UpdatesCheckSelectedListener(this));
		scheduleSpinner.setOnItemSelectedListener(new ScheduleSelectedListener(this));
		Calendar calendar = Calendar.getInstance();
		this.timePicker.setIs24HourView(true);
		// With no stored start, the picker shows the current time.
		this.scheduleStart = new Date(this.preferences.getLong("app_schedule_start", calendar.getTimeInMillis()));
		this.timePicker.setCurrentHour(this.scheduleStart.getHours());
		this.timePicker.setCurrentMinute(this.scheduleStart.getMinutes());
		this.timePicker.setOnTimeChangedListener(new ScheduleTimeChangedListener(this));

	}

	@Override
	protected void onDestroy() {
		// Reschedules only when the saved time differs from the one loaded when the screen opened.
		if (this.scheduleStart.getHours() != savedHour || this.scheduleStart.getMinutes() != savedMinute) {
			UpdaterUtils.scheduleUpdates(this);
		}

		super.onDestroy();
	}

}
