/*
 * Builds the city picker from the opened areas passed in the "citybean" extra: a location row, a
 * fixed heading, then the areas grouped under the pinyin initial of their city name. The picked
 * area's codes are returned through setResult. setData fills cityBeans before anything calls find,
 * which looks areas up by county number for both the location row and the click handler. getLetter
 * derives each initial from the GB2312 encoding of the first character, and the side bar scrolls
 * the list to a letter's section through the adapter.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velvatia.errands.R;
import com.velvatia.errands.adapters.CityRecyclerAdapter;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.model.CityBean;
import com.velvatia.errands.model.CityListBean;
import com.velvatia.errands.rxnet.base.BaseBean;
import com.velvatia.errands.views.SideBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 城市选择：第一行当前位置，然后按首字母分组列出已开通的区县
 */

public class CityActivity extends BaseActivity {
    // GB2312 一级汉字按拼音排列，各声母的起始区位码
    private static final int[] BOUNDS = {1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212,
            3472, 3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590};
    /**
     * Index-aligned with BOUNDS: letter i covers codes from BOUNDS[i] up to, but not including,
     * BOUNDS[i + 1]. BOUNDS must therefore keep exactly one more entry than this string has
     * letters.
     */
    private static final String LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

    private View v_goback;
    private RecyclerView rv_city;
    private SideBar sidebar;
    private TextView tv_letter;
    private LinearLayoutManager manager;
    private CityRecyclerAdapter adapter;
    private List<CityBean> cityBeans;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.city);
        getAllViews();
        setListener();
        // 首页还没取到开通城市时为 null，只显示当前位置
        BaseBean<List<CityBean>> bean = (BaseBean<List<CityBean>>) getIntent().getSerializableExtra("citybean");
        // A missing extra or null data gives an empty list, which leaves only the location row and
        // the heading.
        setData(bean == null || bean.getData() == null ? new ArrayList<CityBean>() : bean.getData());
    }

    private void getAllViews() {
        v_goback = findViewById(R.id.v_goback);
        rv_city = (RecyclerView) findViewById(R.id.rv_city);
        sidebar = (SideBar) findViewById(R.id.sidebar);
        tv_letter = (TextView) findViewById(R.id.tv_letter);
        manager = new LinearLayoutManager(this);
        rv_city.setLayoutManager(manager);
        sidebar.setTextView(tv_letter);
    }

    private void setListener() {
        v_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // adapter stays null until setData runs, and -1 means the letter has no section.
                // No scroll happens in either case.
                int position = adapter == null ? -1 : adapter.getPositionForSection(s);
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
    }

    private void setData(List<CityBean> data) {
        cityBeans = data;
        List<CityListBean> list = new ArrayList<>();
        // 第一行：当前定位，所在区县已开通时带上区县名
        String county = "";
        String city = TextUtils.isEmpty(MainActivity.city) ? "未定位" : MainActivity.city;
        // The row switches to that area's city and county only when MainActivity.citycode equals
        // some area's county number. Otherwise it shows MainActivity.city, or the fallback text,
        // with an empty county.
        CityBean located = find(MainActivity.citycode);
        if (located != null) {
            county = located.getCounty();
            city = located.getCity();
        }
        // Rows built with "0" carry only a title, while "1" rows carry a name plus codes. This
        // location row has no codes.
        list.add(new CityListBean("1", city, county, null, null, null));
        list.add(new CityListBean("0", "已开通城市", null, null, null, null));
        // 按城市名首字母分组
        Map<String, List<CityBean>> groups = new TreeMap<>();
        for (CityBean bean : data) {
            String letter = getLetter(bean.getCity());
            if (!groups.containsKey(letter)) {
                groups.put(letter, new ArrayList<CityBean>());
            }
            groups.get(letter).add(bean);
        }
        for (Map.Entry<String, List<CityBean>> entry : groups.entrySet()) {
            list.add(new CityListBean("0", entry.getKey(), null, null, null, null));
            for (CityBean bean : entry.getValue()) {
                // 城市行显示 "城市+区县"
                list.add(new CityListBean("1", bean.getCity() + bean.getCounty(), bean.getCounty(),
                        bean.getCountyNum(), bean.getCityNum(), bean.getProvinceNum()));
            }
        }
        adapter = new CityRecyclerAdapter(this, list);
        adapter.setOnCityClickListener(new CityRecyclerAdapter.OnCityClickListener() {
            @Override
            public void onCityClick(String city, String countryNum, String cityNum, String provinceNum, String county) {
                CityBean bean = find(countryNum);
                Intent intent = new Intent();
                intent.putExtra("name", county);
                intent.putExtra("city", cityNum);
                intent.putExtra("country", countryNum);
                intent.putExtra("province", provinceNum);
                // When find(countryNum) matches nothing, as happens with a null code, the name
                // passed by the adapter is returned instead of the area's city.
                intent.putExtra("cityname", bean == null ? city : bean.getCity());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        rv_city.setAdapter(adapter);
    }

    private CityBean find(String countyNum) {
        // Linear search by county number; when numbers repeat, the first match wins.
        if (cityBeans == null || countyNum == null) {
            return null;
        }
        for (CityBean bean : cityBeans) {
            if (countyNum.equals(bean.getCountyNum())) {
                return bean;
            }
        }
        return null;
    }

    // 汉字的拼音首字母，非一级汉字归到 "#"
    private static String getLetter(String name) {
        try {
            // A null or empty name throws here and lands in the catch, so it gets "#". Single-byte
            // results also end as "#".
            byte[] b = name.substring(0, 1).getBytes("GB2312");
            if (b.length == 2) {
                // Turns the two bytes into a row*100+column code. For example, bytes 0xB0 0xA1
                // give (176-160)*100 + (161-160) = 1601, the first bound, which maps to "A".
                int code = ((b[0] & 0xff) - 0xa0) * 100 + (b[1] & 0xff) - 0xa0;
                for (int i = 0; i < LETTERS.length(); i++) {
                    if (code >= BOUNDS[i] && code < BOUNDS[i + 1]) {
                        return LETTERS.substring(i, i + 1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "#";
    }
}
