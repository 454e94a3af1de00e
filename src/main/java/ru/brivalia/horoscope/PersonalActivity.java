/*
 * Builds a personal-details form: birth day, month and year spinners, a chained country, region
 * and city choice, an agree toggle and an order button. onCreate sets the layout and then init
 * wires each widget by id, skipping any widget that is missing or of another type. Picking a
 * country loads a region array whose resource name is built from the country's position, and
 * picking a region loads a city array named from both positions. The order button stays disabled
 * until the agree image is selected, and pressing it only closes the activity. All five adapters
 * fill the same text view id inside shared item layouts.
 */
package ru.brivalia.horoscope;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class PersonalActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before init runs, because every init method finds its widget with
        // findViewById; without the content view each lookup returns null and the guards skip all
        // wiring without an error.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal);

        initTitleWindow();
        initTitleEvent();
        init();

    }

    /**
     * Each step only looks up and configures its own widget, so the order barely matters;
     * initOrder disables the button when the screen is created, whatever the agree image shows.
     */
    private void init() {
        initDay();
        initMonth();
        initYear();
        initCountry();
        initAgree();
        initOrder();
    }

    /**
     * Looks the button up again on each call instead of keeping a field; if the id does not
     * resolve to a Button nothing happens.
     */
    private void setOrderEnabled(boolean ind) {
        View view = findViewById(R.id.personal_button_order_id);
        if (view != null && view instanceof Button) {
            Button button = (Button) view;
            if (button != null)
                button.setEnabled(ind);
        }
    }

    /**
     * The button starts disabled, so an order is only possible after the agree image has been
     * toggled on.
     */
    private void initOrder() {
        View view = findViewById(R.id.personal_button_order_id);
        if (view != null && view instanceof Button) {
            Button button = (Button) view;
            if (button != null) {
                button.setEnabled(false);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendOrder();
                    }
                });
            }
        }
    }


    /**
     * Only finishes the activity; nothing chosen in the spinners is read or passed on.
     */
    private void sendOrder() {
        finish();
    }

    private void initAgree() {
        View view = findViewById(R.id.personal_agree_id);
        if (view != null && view instanceof ImageView) {
            ImageView imView = (ImageView) view;
            if (imView != null) {

                imView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The image's selected flag is the only record of agreement; flipping it
                        // and passing the same value to the button keeps the two in step, so a
                        // second tap disables ordering again.
                        boolean ind = !v.isSelected();
                        v.setSelected(ind);
                        setOrderEnabled(ind);

                    }
                });
            }
        }

    }


    /**
     * countryId is the country position and regionId the region item id, which RegionAdapter sets
     * equal to the region position.
     */
    private void initCity(final long countryId, long regionId) {

        View view = findViewById(R.id.personal_city_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                Resources resource = getResources();
                if (resource != null) {
                    // Builds the array name from both ids, for example country 2 and region 5 give
                    // "city_2_5_array"; Locale.US keeps the digits ASCII so the name matches
                    // whatever the device locale is. getIdentifier returns 0 when no such array
                    // exists, and then the spinner is left as it was.
                    int cityId = resource.getIdentifier(String.format(Locale.US, "city_%d_%d_array", countryId, regionId), "array", getPackageName());
                    if (cityId != 0) {
                        spin.setAdapter(new CityAdapter(getLayoutInflater(), resource.getStringArray(cityId)));
                    }
                }
            }
        }
    }

    /**
     * countryId is final so the anonymous listener below can capture it and pass it on with the
     * region id.
     */
    private void initRegion(final long countryId) {

        View view = findViewById(R.id.personal_region_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                Resources resource = getResources();
                if (resource != null) {
                    // For the first country the looked-up name is "region_0_array"; a result of 0
                    // means no array, and then no adapter or listener is set.
                    int regionId = resource.getIdentifier(String.format(Locale.US, "region_%d_array", countryId), "array", getPackageName());
                    if (regionId != 0) {
                        spin.setAdapter(new RegionAdapter(getLayoutInflater(), resource.getStringArray(regionId)));
                        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // id comes from RegionAdapter.getItemId, so it is the region
                                // position, which becomes the second number in the city array
                                // name.
                                initCity(countryId, id);
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }
                }
            }
        }
    }

    private void initCountry() {
        View view = findViewById(R.id.personal_country_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                Resources resource = getResources();
                if (resource != null) {
                    // The order of entries in country_array fixes the country ids, since
                    // CountryAdapter uses positions as ids; reordering that array changes which
                    // region and city arrays are loaded.
                    spin.setAdapter(new CountryAdapter(getLayoutInflater(), resource.getStringArray(R.array.country_array)));
                    spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // id equals the selected country position, so country 0 leads to
                            // "region_0_array".
                            initRegion(id);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                }
            }
        }
    }

    private void initYear() {
        View view = findViewById(R.id.personal_birth_year_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                // The year list is built entirely in code; see YearAdapter for its range.
                spin.setAdapter(new YearAdapter(getLayoutInflater()));
            }
        }


    }

    private void initDay() {

        View view = findViewById(R.id.personal_birth_day_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                spin.setAdapter(new DayAdapter(getLayoutInflater()));
            }
        }
    }

    private void initMonth() {

        View view = findViewById(R.id.personal_birth_month_id);
        if (view != null && view instanceof Spinner) {
            Spinner spin = (Spinner) view;
            if (spin != null) {
                spin.setAdapter(new MonthAdapter(getLayoutInflater()));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        // A null inflater skips the inflate, but the method still returns true.
        if (menuInflater != null)
            menuInflater.inflate(R.menu.main, menu);
        return true;
    }


    /**
     * Shows a string array as spinner rows, with the position used as both index and id. Rows in
     * the open list use the drop-down item layout and the closed spinner uses the plain item
     * layout; both must contain a TextView with the shared item id.
     */
    private class CityAdapter extends BaseAdapter {
        private String[] city;
        private LayoutInflater inflate;

        public CityAdapter(LayoutInflater inflate, String[] city) {
            super();
            this.city = city;
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            return city.length;
        }

        @Override
        public Object getItem(int position) {
            return city[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                // A recycled convertView is reused as is; a new row is inflated with attachToRoot
                // false because the spinner adds it to the parent itself. If the inflater is null
                // and nothing is recycled, the method returns null.
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_dd_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        // A null entry in the array shows as empty text, so a recycled row never
                        // keeps an older label.
                        String str = city[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        String str = city[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }
    }


    /**
     * Same row handling as CityAdapter; its position-based ids are what initRegion passes on to
     * initCity.
     */
    private class RegionAdapter extends BaseAdapter {
        private String[] region;
        private LayoutInflater inflate;

        public RegionAdapter(LayoutInflater inflate, String[] region) {
            super();
            this.region = region;
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            return region.length;
        }

        @Override
        public Object getItem(int position) {
            return region[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_dd_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        // Position is assumed to be within the array; the spinner only asks for
                        // positions below getCount.
                        String str = region[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        String str = region[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }
    }

    /**
     * Same row handling as the other string adapters; the position-based ids here are the country
     * ids used to build region array names.
     */
    private class CountryAdapter extends BaseAdapter {

        private String[] country;
        private LayoutInflater inflate;

        public CountryAdapter(LayoutInflater inflate, String[] country) {
            super();
            this.country = country;
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            return country.length;
        }

        @Override
        public Object getItem(int position) {
            return country[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

         @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_dd_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        String str = country[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        String str = country[position];
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }


    }


    /**
     * Always offers 31 days, whatever month is chosen. With no getDropDownView override,
     * BaseAdapter uses getView for the open list too, so both use the plain item layout.
     */
    private class DayAdapter extends BaseAdapter {

        private LayoutInflater inflate;

        public DayAdapter(LayoutInflater inflate) {
            super();
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            return 31;
        }



        @Override
        public Object getItem(int position) {
            // getItem returns the day number itself, so position 0 yields 1, while getItemId stays
            // zero-based.
            return position + 1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {

                        // Position 0 is shown as "1" and position 30 as "31"; Locale.US keeps the
                        // digits ASCII.
                        String str = String.format(Locale.US, "%d", position + 1);
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }
    }

    /**
     * Offers 12 months whose labels come from the device's default locale; getItem and getItemId
     * both return the zero-based position, so January is 0.
     */
    private class MonthAdapter extends BaseAdapter {

        private LayoutInflater inflate;

        public MonthAdapter(LayoutInflater inflate) {
            super();
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            return 12;
        }



        @Override
        public Object getItem(int position) {

            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;
                    if (textView != null) {
                        // A new DateFormatSymbols is made on every call, so the month names follow
                        // the default locale at the moment each row is drawn.
                        DateFormatSymbols dfs = new DateFormatSymbols(Locale.getDefault());
                        if (dfs != null) {
                            String[] month = dfs.getMonths();
                            if (month != null) {
                                // Only positions 0 to 11 are requested, so only the first twelve
                                // names are shown; in an English locale position 0 shows
                                // "January".
                                String str = month[position];
                                if (str != null)
                                    textView.setText(str);
                            }
                        }
                    }

                }
            }
            return view;
        }
    }



    /**
     * Lists birth years counting up from start. Row text is start plus position, while getItem
     * returns position plus one, so getItem does not return the year shown.
     */
    private class YearAdapter extends BaseAdapter {

        private int  start = 1900;
        private LayoutInflater inflate;

        public YearAdapter(LayoutInflater inflate) {
            super();
            this.inflate = inflate;
        }

        @Override
        public int getCount() {
            // 2016 minus 1900 gives 116 rows, so labels run from 1900 at position 0 to 2015 at
            // position 115.
            return 2016 - start;
        }

        @Override
        public Object getItem(int position) {
            return position+1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;

            if (inflate != null) {
                if (view == null) {

                    view = inflate.inflate(R.layout.personal_birthday_spinner_item, parent, false);

                }
            }
            if (view != null) {
                View tmp = view.findViewById(R.id.personal_birthday_item_id);
                if (tmp != null && tmp instanceof TextView) {
                    TextView textView = (TextView) tmp;

                    if (textView != null) {

                        // The label is computed from start, so changing start moves the first year
                        // and, through getCount, shrinks or grows the list while the last year
                        // stays 2015.
                        String str = String.format(Locale.US, "%d", start + position);
                        if (str != null) {
                            textView.setText(str);
                        } else
                            textView.setText("");
                    }

                }
            }
            return view;
        }
    }

}
