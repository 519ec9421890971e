/*
 * Address picker built on AsyncTask. doInBackground parses three asset JSON lists with Gson away
 * from the main thread, and onPostExecute builds a dialog with three linked wheels. Provinces link
 * to cities by ProID and cities link to counties by CityID. Choosing a province refills the city
 * wheel, which in turn refills the county wheel. shownCities maps a city wheel index back to its
 * City, so it must match the city wheel at all times.
 */
package com.prilerix.hxpczd.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.City;
import com.prilerix.hxpczd.bean.County;
import com.prilerix.hxpczd.bean.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择地址: reads assets pro.json, city.json and county.json in the background, then shows three
 * wheels (省 / 市 / 区县) starting at the names given to execute(province, city, county). 确定 writes
 * the chosen names, joined without spaces, into the TextView.
 */
public class AddressInitTask extends AsyncTask<String, Void, Boolean> {

    private Activity activity;
    private TextView textView;
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;
    /**
     * Start names for the province, city and county, filled from execute's arguments; a name that
     * matches no entry leaves that wheel at index 0.
     */
    private String[] start = new String[]{"", "", ""};

    private WheelView wv_province;
    private WheelView wv_city;
    private WheelView wv_county;
    /**
     * Cities of the selected province, in wheel order; showCounties indexes into this list, so it
     * is replaced every time the city wheel items change.
     */
    private List<City> shownCities = new ArrayList<>();

    public AddressInitTask(Activity activity, TextView textView) {
        this.activity = activity;
        this.textView = textView;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // At most three arguments are used; a missing argument keeps its initial value, and a null
        // one becomes an empty string.
        for (int i = 0; i < params.length && i < 3; i++) {
            start[i] = params[i] == null ? "" : params[i];
        }
        try {
            Gson gson = new Gson();
            // An anonymous TypeToken subclass keeps the generic List type, so Gson builds Province
            // objects rather than untyped maps.
            provinceList = gson.fromJson(readAsset("pro.json"), new TypeToken<List<Province>>() {
            }.getType());
            cityList = gson.fromJson(readAsset("city.json"), new TypeToken<List<City>>() {
            }.getType());
            countyList = gson.fromJson(readAsset("county.json"), new TypeToken<List<County>>() {
            }.getType());
        } catch (IOException e) {
            // Only IOException is handled here; returning false makes onPostExecute show nothing.
            e.printStackTrace();
            return false;
        }
        // The city and county lists may be empty, but an empty province list counts as failure
        // because onPostExecute reads the province at index 0 or later.
        return provinceList != null && !provinceList.isEmpty() && cityList != null && countyList != null;
    }

    private String readAsset(String name) throws IOException {
        // Assets are read as UTF-8; readLine drops the line breaks, which does not change the
        // meaning of JSON.
        BufferedReader reader = new BufferedReader(new InputStreamReader(activity.getAssets().open(name), "UTF-8"));
        try {
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            return builder.toString();
        } finally {
            reader.close();
        }
    }

    @Override
    protected void onPostExecute(Boolean loaded) {
        // No dialog is built when loading failed or the activity is already finishing.
        if (!loaded || activity.isFinishing()) {
            return;
        }
        View view = View.inflate(activity, R.layout.pop_select_address_wheel, null);
        wv_province = (WheelView) view.findViewById(R.id.wv_province);
        wv_city = (WheelView) view.findViewById(R.id.wv_city);
        wv_county = (WheelView) view.findViewById(R.id.wv_county);
        wv_province.setOffset(1);
        wv_city.setOffset(1);
        wv_county.setOffset(1);

        List<String> names = new ArrayList<>();
        int provinceIndex = 0;
        for (int i = 0; i < provinceList.size(); i++) {
            names.add(provinceList.get(i).getName());
            // If two provinces share a name, the last match wins, because the loop keeps
            // overwriting provinceIndex.
            if (provinceList.get(i).getName().equals(start[0])) {
                provinceIndex = i;
            }
        }
        wv_province.setItems(names);
        wv_province.setSeletion(provinceIndex);
        // The first fill passes the start city and county names, so the wheels open at the given
        // address.
        showCities(provinceIndex, start[1], start[2]);

        wv_province.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // A province chosen by the user passes null names, which never match, so the city
                // and county wheels reset to their first entries.
                showCities(selectedIndex, null, null);
            }
        });
        wv_city.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // selectedIndex matches a position in shownCities, because showCities filled the
                // wheel and the list in the same loop.
                showCounties(selectedIndex, null);
            }
        });

        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The names are read from the wheels at click time, so the text reflects wherever
                // the user last scrolled them.
                textView.setText(wv_province.getSeletedItem() + wv_city.getSeletedItem() + wv_county.getSeletedItem());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /** Fills the city wheel with the cities of the province at provinceIndex. */
    private void showCities(int provinceIndex, String cityName, String countyName) {
        // Every entry of cityList is scanned, so each province change costs a pass over the whole
        // city list.
        int proID = provinceList.get(provinceIndex).getProID();
        shownCities = new ArrayList<>();
        List<String> names = new ArrayList<>();
        int cityIndex = 0;
        for (City city : cityList) {
            if (city.getProID() == proID) {
                if (city.getName().equals(cityName)) {
                    // The index is taken before add, so it is the matching city's position both in
                    // shownCities and on the wheel.
                    cityIndex = shownCities.size();
                }
                shownCities.add(city);
                names.add(city.getName());
            }
        }
        wv_city.setItems(names);
        wv_city.setSeletion(cityIndex);
        // The county wheel always follows the city just selected, which keeps the three wheels
        // consistent.
        showCounties(cityIndex, countyName);
    }

    /** Fills the county wheel with the counties of the shown city at cityIndex. */
    private void showCounties(int cityIndex, String countyName) {
        List<String> names = new ArrayList<>();
        int countyIndex = 0;
        // A province with no cities leaves shownCities empty, and this guard then produces an
        // empty county wheel instead of an index error.
        if (cityIndex < shownCities.size()) {
            int cityID = shownCities.get(cityIndex).getCityID();
            for (County county : countyList) {
                if (county.getCityID() == cityID) {
                    // A null countyName never equals a name, so the county wheel stays at index 0.
                    if (county.getDisName().equals(countyName)) {
                        countyIndex = names.size();
                    }
                    names.add(county.getDisName());
                }
            }
        }
        wv_county.setItems(names);
        wv_county.setSeletion(countyIndex);
    }
}
