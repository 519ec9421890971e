/*
 * A bottom popup with three linked wheels for picking a province, a city and a county, filled from
 * the assets pro.json, city.json and county.json. The constructor parses the three files with Gson
 * into lists, then builds each wheel's entries by filtering the child list on the parent's id.
 * Each child wheel is joined to its parent with a map from parent name to child names. The
 * caller's click listener is attached to the OK button and can call getAddress to read the chosen
 * names. All three lists must be loaded before any wheel data is built.
 */
package com.prilerix.hxpczd.view;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;
import com.prilerix.hxpczd.R;
import com.prilerix.hxpczd.bean.City;
import com.prilerix.hxpczd.bean.County;
import com.prilerix.hxpczd.bean.Province;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectAddressPopWindow extends PopupWindow {
    private View view;
    /**
     * Wheels are created in the inflated layout; the province wheel drives the city wheel, and the
     * city wheel drives the county wheel.
     */
    private com.wx.wheelview.widget.WheelView whell_province, whell_city, whell_county;
    private Button btn_ok;
    private List<Province> provinceList;
    private List<City> cityList;
    private List<County> countyList;

    public SelectAddressPopWindow(Context context, View.OnClickListener itemsOnclick) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.layout_pop_window, null);

        whell_province = view.findViewById(R.id.whell_province);
        whell_city = view.findViewById(R.id.whell_city);
        whell_county = view.findViewById(R.id.whell_county);
        btn_ok = view.findViewById(R.id.btn_ok);

        getProvinceList(context);
        getCityList(context);
        getCountyList(context);

        whell_province.setWheelAdapter(new ArrayWheelAdapter(context));
        whell_province.setSkin(WheelView.Skin.Holo);
        whell_province.setWheelData(getWhellProvice());
        // One style object is shared by all three wheels, so changing it here restyles each of
        // them.
        WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
        style.selectedTextSize = 20;
        style.textSize = 16;
        whell_province.setStyle(style);

        whell_city.setWheelAdapter(new ArrayWheelAdapter(context));
        whell_city.setSkin(WheelView.Skin.Holo);
        // The city wheel first lists the cities of the province at the province wheel's selected
        // position.
        whell_city.setWheelData(getWhellCity(whell_province.getSelection()));
        whell_city.setStyle(style);

        whell_province.join(whell_city);
        // The map is keyed by province name, with each name's list of city names. The join makes a
        // new province choice swap the city wheel to that name's list.
        whell_province.joinDatas(getCityProvince());

        whell_county.setWheelAdapter(new ArrayWheelAdapter(context));
        whell_county.setSkin(WheelView.Skin.Holo);
        // The position from the city wheel is used as an index into the full cityList to find the
        // city id whose counties are listed.
        whell_county.setWheelData(getWhellCounty(whell_city.getSelection()));
        whell_county.setStyle(style);

        whell_city.join(whell_county);
        whell_city.joinDatas(getCountyCity());

        btn_ok.setOnClickListener(itemsOnclick);

        this.setContentView(view);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.AnimBottom);
        // ARGB colour: black with alpha 0xb0, a dark tint behind the panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        view.setOnTouchListener(new View.OnTouchListener() {

            // Dismiss when the touch is released above the popup content
            public boolean onTouch(View v, MotionEvent event) {

                // The top of the root view inside the content view; a release with a smaller y
                // lies in the tinted area above the panel. Returning true consumes every touch.
                int height = view.findViewById(R.id.root).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });
    }

    /**
     * Builds "province city county" from the wheels' current positions, joined by single spaces.
     * Example: positions 0, 2, 1 give the first province's name, the third city listed for it, and
     * the second county listed under that city's name. The county map is rebuilt on each call.
     */
    public String getAddress() {
        int selection= whell_province.getCurrentPosition();
        int selection1 = whell_city.getCurrentPosition();
        int selection2 = whell_county.getCurrentPosition();
        Log.e("TAG", selection + "--" +  selection1+ "--" +  selection2);
        return provinceList.get(selection).getName() + " " +
                getWhellCity(selection).get(selection1) + " " +
                getCountyCity().get(getWhellCity(selection).get(selection1)).get(selection2);
    }

    /**
     * Maps each city name to its county names. If two cities share a name, the later one's
     * counties replace the earlier entry.
     */
    private HashMap<String, List<String>> getCountyCity() {
        HashMap<String, List<String>> data = new HashMap<>();
        for (int i = 0; i < cityList.size(); i++) {
            City city = cityList.get(i);
            String cityName = city.getName();
            List<String> whellCounty = getCountyById(city.getCityID());
            data.put(cityName, whellCounty);
        }
        return data;
    }

    /**
     * Linear scan in county.json order; a city id with no counties yields an empty list.
     */
    private List<String> getCountyById(int cityID) {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < countyList.size(); i++) {
            if (countyList.get(i).getCityID() == cityID) {
                data.add(countyList.get(i).getDisName());
            }
        }
        return data;
    }

    /**
     * Indexes provinceList at proID - 1, so this relies on provinces being listed in id order
     * starting at 1. As with cities, a repeated province name keeps only its last list.
     */
    private HashMap<String, List<String>> getCityProvince() {
        HashMap<String, List<String>> data = new HashMap<>();
        for (int i = 0; i < provinceList.size(); i++) {
            Province province = provinceList.get(i);
            String provinceName = province.getName();
            List<String> whellCity = getWhellCity(province.getProID() - 1);
            data.put(provinceName, whellCity);
        }
        return data;
    }

    /**
     * The argument is a position in the full cityList, not a city id. Counties keep county.json
     * order.
     */
    private List<String> getWhellCounty(int currentPosition) {
        int cityID = cityList.get(currentPosition).getCityID();
        List<String> data = new ArrayList<>();
        for (int i = 0; i < countyList.size(); i++) {
            if (countyList.get(i).getCityID() == cityID) {
                data.add(countyList.get(i).getDisName());
            }
        }
        return data;
    }

    /**
     * The argument arrives as an index into provinceList and is replaced by that province's id.
     * Example: index 0 holding proID 1 returns every city with proID 1, in city.json order.
     */
    private List<String> getWhellCity(int proID) {
        proID = provinceList.get(proID).getProID();
        List<String> data = new ArrayList<>();
        for (int i = 0; i < cityList.size(); i++) {
            if (cityList.get(i).getProID() == proID) {
                data.add(cityList.get(i).getName());
            }
        }
        return data;
    }

    /**
     * Names keep provinceList order, so a wheel position equals a provinceList index, which
     * getAddress relies on.
     */
    private List<String> getWhellProvice() {
        List<String> data = new ArrayList<>();
        for (int i = 0; i < provinceList.size(); i++) {
            Province province = provinceList.get(i);
            data.add(province.getName());
        }
        return data;
    }

    /**
     * Reads the whole asset line by line into one string, dropping line breaks, and then parses it
     * as a JSON array of County. Try-with-resources closes the reader and stream on both success
     * and failure.
     */
    private void getCountyList(Context context) {
        AssetManager assetManager = context.getAssets();
        try (InputStream open = assetManager.open("county.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
            String str = null;
            StringBuffer stringBuffer = new StringBuffer();
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
            String countyJSON = stringBuffer.toString();
            Gson gson = new Gson();
            countyList = gson.fromJson(countyJSON, new TypeToken<List<County>>() {
            }.getType());

            Log.e("TAG", "---" + countyList.size() + "---");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The same read and parse steps as for counties, applied to city.json; City entries carry the
     * proID used to group them under provinces.
     */
    private void getCityList(Context context) {
        AssetManager assetManager = context.getAssets();
        try (InputStream open = assetManager.open("city.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
            String str = null;
            StringBuffer stringBuffer = new StringBuffer();
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
            String cityJSON = stringBuffer.toString();
            Gson gson = new Gson();
            cityList = gson.fromJson(cityJSON, new TypeToken<List<City>>() {
            }.getType());

            Log.e("TAG", "---" + cityList.size() + "---");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * The same read and parse steps applied to pro.json. Its list order sets the province wheel's
     * order and the index-to-id lookups above.
     */
    private void getProvinceList(Context context) {
        AssetManager assetManager = context.getAssets();
        try (InputStream open = assetManager.open("pro.json");
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(open))) {
            String str = null;
            StringBuffer stringBuffer = new StringBuffer();
            while ((str = bufferedReader.readLine()) != null) {
                stringBuffer.append(str);
            }
            String proJSON = stringBuffer.toString();
            Gson gson = new Gson();
            provinceList = gson.fromJson(proJSON, new TypeToken<List<Province>>() {
            }.getType());

            Log.e("TAG", "---" + provinceList.size() + "---");
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


}
