/*
 * Gives every screen that extends it a custom title bar whose menu button opens a full-screen
 * popup listing settings, personal and exit entries. Settings and personal screens are started for
 * result with CLOSE_REQUEST, and exit sets the CLOSE_APPLICATION result and finishes. Because
 * onActivityResult also finishes when a child returns CLOSE_APPLICATION, choosing exit deep in the
 * stack closes each screen back to the first. A subclass must let this onCreate run before its
 * setContentView, then call initTitleWindow and afterwards initTitleEvent.
 */
package ru.brivalia.horoscope;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

@SuppressLint("Registered")
public class BaseActivity extends Activity{
	
	/**
	 * Request code for screens opened from the menu; onActivityResult in this class only reacts to
	 * replies carrying it.
	 */
	private static int CLOSE_REQUEST=1000;
	/**
	 * Result code that asks each parent screen to finish as well.
	 */
	private static int CLOSE_APPLICATION=100;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which is why it runs here ahead of any subclass layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	}
	
	/**
	 * Fills the custom title area with the title_menu layout; call after setContentView so the
	 * feature requested in onCreate is active.
	 */
	protected void initTitleWindow() {
		Window window = getWindow();
		if(window!=null) {
			window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_menu);
		}
	} 
	
	public void initTitleEvent() {
		Window window = getWindow();
		if(window!=null) {
			View view = window.findViewById(R.id.title_menu_id);
			if(view!=null) {
				// Shows the menu button, which the title layout may otherwise keep hidden.
				view.setVisibility(View.VISIBLE);
			}
		}
		if(window==null) window = getWindow();
		initTitleEvent(window);
	}
	
	private void initTitleEvent(Window window) {
		if(window!=null) {
			View view = window.findViewById(R.id.title_menu_id);
			if(view!=null) {
				view.setOnClickListener(new OnTitleMenuClick());
				// The whole title root also opens the menu, but it is only wired when the menu
				// button itself was found.
				view = window.findViewById(R.id.title_menu_root_id);
				if(view!=null) view.setOnClickListener(new OnTitleMenuClick());
			}
		}
	}
	
	private class OnTitleMenuClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			onTitleMenuClick();
		}
	}
	
	private void initTitleMenuList(View view, final PopupWindow popupWindow) {
		// A tap on the panel around the list closes the popup without choosing anything.
		if(view!=null) view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}			
		});
		if(view!=null) {
			View titleMenuList = view.findViewById(R.id.title_menu_list_id);
			if(titleMenuList!=null && titleMenuList instanceof ListView) {
				ListView listView = (ListView)titleMenuList;
				if(listView!=null) {
					// Each entry is a string resource id, used both as the row text and as the
					// item id.
					listView.setAdapter(new ListMenuAdapter(
						new int[] {
							R.string.title_menu_setting,
							R.string.title_menu_personal,
							R.string.title_menu_exit							
						}
					));
					listView.setOnItemClickListener(new OnMenuItemClick(popupWindow));
				}
			}
		}
	}
	
	private class ListMenuAdapter extends BaseAdapter {
		private int[] menu;
		
		public ListMenuAdapter(int[] menu) {
			this.menu = menu;
		}
		
		@Override
		public int getCount() {
			int res = 0;
			if(menu!=null) res = menu.length;
			return res;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the menu entry.
			return position;
		}

		@Override
		public long getItemId(int position) {
			long res = 0;
			if(menu!=null && menu.length>position) {
				res = menu[position];
			}
			return res;
		}		
		
		private LayoutInflater getInflater() {
			return getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			// Recycled rows are reused as they are; only new rows are inflated.
			if(convertView==null) {
				LayoutInflater inflater = getInflater();
				if(inflater!=null) {
					vi = inflater.inflate(R.layout.title_menu_row, null);
				}						
			}
			if(vi!=null) {
				View tmp = vi.findViewById(R.id.title_menu_row_text_id);
				if(tmp!=null && tmp instanceof TextView) {
					TextView textView = (TextView)tmp;
					if(textView!=null && menu!=null) {
						if(position<menu.length) {
							textView.setText(menu[position]);
						}
						else {
							textView.setText("");
						}
					}					
				}
			}
			return vi;
		}
	}
	
	private class OnMenuItemClick implements AdapterView.OnItemClickListener {
		
		private PopupWindow popupWindow;
		
		public OnMenuItemClick(PopupWindow popupWindow) {
			this.popupWindow = popupWindow;
		}
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The popup is dismissed before any action, so it is gone even when the exit path
			// finishes the activity.
			popupWindow.dismiss();
			if(id==R.string.title_menu_exit) {
				exitButton();
			}
			else
			if(id==R.string.title_menu_setting) {
				settingButton();
			}
			else
			if(id==R.string.title_menu_personal) {
				personalButton();
			}			
		}
	}	
	
	private void onTitleMenuClick() {
		LayoutInflater inflater = getLayoutInflater();
		if(inflater!=null) {
			View view = inflater.inflate(R.layout.title_menu_panel, null);
			if(view!=null) {
				// Full-screen and focusable, so the transparent panel covers the activity and
				// catches taps that should close the menu.
				PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
				if(popupWindow!=null) {
					Window window = getWindow();
					if(window!=null) {
						View rootView = window.findViewById(R.id.title_menu_root_id);
						// Without the title root there is no anchor, and the popup is not shown.
						if(rootView!=null) {
							initTitleMenuList(view, popupWindow);
							// A background drawable is set so that outside touches can dismiss the
							// popup.
							popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							popupWindow.setOutsideTouchable(true);
							popupWindow.setFocusable(true);
							popupWindow.showAsDropDown(rootView, 0, 0);							
						}
					}
				}
			}
		}
	}
	
	private void exitButton() {
		setResult(CLOSE_APPLICATION);
		finish();
	}
	
	private void settingButton() {
		Intent intent = new Intent(this, SettingsActivity.class);
		startActivityForResult(intent, CLOSE_REQUEST);
	}
	
	private void personalButton() {
		Intent intent = new Intent(this, PersonalActivity.class);
		startActivityForResult(intent, CLOSE_REQUEST);
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Finishing here lets an exit chosen in a child screen close this one too.
		if((requestCode==CLOSE_REQUEST) && (resultCode==CLOSE_APPLICATION)) {
			finish();
		}
	}
}
