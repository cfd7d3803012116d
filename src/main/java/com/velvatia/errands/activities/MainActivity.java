/*
 * Shows the home map through the Baidu map and location SDKs, with the user's position and markers
 * for delivery positions. On create it requests the open-area list from `GET_CITY` and starts a
 * location client that reports every 5 s. The first fix (gated by `isFirstLoc`) centres the map,
 * shows the city and district, and matches the district against that list to set the static
 * `citycode`. `getservice` then posts the coordinates and area code to `GET_GETDELIVERSPOSITION`
 * and adds one marker per returned position. Choosing a city in `CityActivity` (request 100)
 * replaces `citycode`, clears the map and reloads the markers.
 */
package com.velvatia.errands.activities;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.velvatia.errands.AndroidAppliation;
import com.velvatia.errands.R;
import com.velvatia.errands.baseactivities.BaseActivity;
import com.velvatia.errands.manager.ToastManager;
import com.velvatia.errands.model.CityBean;
import com.velvatia.errands.model.DeliverSpositionModel;
import com.velvatia.errands.rxnet.base.BaseBean;
import com.velvatia.errands.rxurl.CallBack;
import com.velvatia.errands.rxurl.RxUrl;
import com.velvatia.errands.util.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页
 */

public class MainActivity extends BaseActivity implements SensorEventListener{
    private ImageView iv_self_location;
    private LinearLayout ll_help_buy, ll_help_get, ll_help_send,ll_select_city;
    //地理位置信息
    private double mCurrentLat = 0;// 纬度
    /**
     * Both coordinates hold the latest fix, or 0 before the first one. `getservice` and the
     * relocate button read them.
     */
    private double mCurrentLon = 0;// 经度

    /**
     * Not changed anywhere in this class; it is passed as the direction of every location update.
     */
    private int mCurrentDirection = 0;
    BaiduMap mBaiduMap;
    LocationClient mLocClient;
    /**
     * Registered with `mLocClient` in `initmap`; its callbacks write this activity's fields.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    private  MyLocationData  locData;
    private  float mCurrentAccracy;
    private SensorManager mSensorManager;// 方向传感器
    /**
     * Gates the one-time work of a fix: centring the map, showing the city name and matching the
     * area.
     */
    boolean isFirstLoc = true;// 是否首次定位
    /**
     * Holds only the most recently added marker; earlier ones stay on the map without a reference.
     */
    private Marker mMarkerA;
    MapView mMapView;
    private ImageView iv_orders,message_activity;
    private TextView city_name;
    private View v_user_central;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        // The orientation listener is registered in `onResume` and unregistered in `onStop`.
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);// 获取传感器管理服务
        // Runs before `init` but answers asynchronously, so the first location fix may arrive
        // before the list does.
        getCityData();
         init();
    }

    private void init() {
        getAllViews();
        setListener();
        initmap();
    }

    /**
     * Stays null until a `GET_CITY` reply with state 200 arrives; it is passed to `CityActivity`
     * as it stands.
     */
    BaseBean<List<CityBean>> mCityBean;
    private void getCityData() {
        AndroidAppliation.getInstance().post.go(RxUrl.GET_CITY, "",
                new CallBack<BaseBean<List<CityBean>>>() {
                    @Override
                    public void Success(BaseBean<List<CityBean>> listBaseBean) {
                        super.Success(listBaseBean);
                        if(listBaseBean.getState() == 200){
                            mCityBean=listBaseBean;
                            // a fix that came before the open areas is checked again at the next fix
                            isFirstLoc = true;
                        }
                    }
                });
    }

    private  void getservice(){
        // A raw map: lat and lng go in as strings, but areaCode goes in as an Integer.
        Map map = new HashMap<>();
        map.put("lat",String.valueOf(mCurrentLat));
        map.put("lng",String.valueOf(mCurrentLon));
        // With no area code the request is skipped; only a toast is shown.
        if (TextUtils.isEmpty(citycode)){
            ToastManager.getInstance().showToast("当前城市没有开通");
            return;
        }
        // `Integer.parseInt` needs `citycode` to be a decimal integer string.
        map.put("areaCode",Integer.parseInt(citycode));
        AndroidAppliation.getInstance().post.go(RxUrl.GET_GETDELIVERSPOSITION, map, new CallBack<DeliverSpositionModel>() {
            @Override
            public void Success(DeliverSpositionModel deliverSpositionModel) {
                if(deliverSpositionModel.getState()==200){
                // Adds one marker per returned position. This method never removes old markers;
                // `onActivityResult` clears the map before calling it.
                if (deliverSpositionModel.getData() != null && deliverSpositionModel.getData().size() > 0) {
                    for (int i =0;i<deliverSpositionModel.getData().size();i++){
                        setmarker(deliverSpositionModel.getData().get(i).getLat(),deliverSpositionModel.getData().get(i).getLng());
                    }
                } }  } }, true);
    }
    /**
     * One icon descriptor, built when the field is initialised, is shared by every marker.
     */
    BitmapDescriptor bdA = BitmapDescriptorFactory
            .fromResource(R.mipmap.icon_marka);
    /**
     * Each marker is placed at z-index 9 and is draggable.
     */
    private  void setmarker( double lat,double lng){
       //定义Maker坐标点
        LatLng point = new LatLng(lat, lng);
//构建MarkerOption，用于在地图上添加Marker
        MarkerOptions options = new MarkerOptions()
                .position(point)
                .icon(bdA)
                .zIndex(9)//设置marker的所在层级
                .draggable(true);
//在地图上添加Marker，并显示
        mMarkerA= (Marker) mBaiduMap.addOverlay(options);
    }

    private void initmap(){
        // `mMapView` must already be bound by `getAllViews`, which is why `init` calls `initmap`
        // last.
        mBaiduMap = mMapView.getMap(); // 获取地图
        mBaiduMap.setMyLocationEnabled(true);
        // 定位初始化
        mLocClient = new LocationClient(this);
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // A scan span of 5000 ms makes `onReceiveLocation` fire about every 5 seconds.
        option.setScanSpan(5000);// 5秒钟定位一次
        // Address data is requested so that the fix carries the city and district names used for
        // matching and display.
        option.setIsNeedAddress(true);
        option.setAddrType("all");// 返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        mLocClient.start();

    }

    private void getAllViews() {
        ll_select_city = (LinearLayout) findViewById(R.id.ll_select_city);
        v_user_central = findViewById(R.id.v_user_central);
        ll_help_send = (LinearLayout) findViewById(R.id.ll_help_send);
        ll_help_buy = (LinearLayout) findViewById(R.id.ll_help_buy);
        ll_help_get = (LinearLayout) findViewById(R.id.ll_help_get);
        iv_self_location = (ImageView) findViewById(R.id.iv_self_location);
        mMapView = (MapView) findViewById(R.id.mMapView);
        iv_orders= (ImageView) findViewById(R.id.iv_orders);
        message_activity= (ImageView) findViewById(R.id.message_activity);
        city_name= (TextView) findViewById(R.id.city_name);
    }

    private void setListener() {
        View.OnClickListener mMyOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built on every click but used only by the three help cases, which send type 3
                // for send, 1 for buy and 2 for get.
                Intent intent = new Intent(getActivity(), HelpSendActivity.class);
                switch (v.getId()) {
                    case R.id.ll_select_city://城市选择
                        Intent citintent = new Intent(getActivity(), CityActivity.class);
                        citintent.putExtra("citybean",mCityBean);
                        // Request code 100 is the one `onActivityResult` checks.
                        startActivityForResult(citintent, 100);
                        break;
                    case R.id.v_user_central://跳转个人中心
                        common.gotoActivity(MainActivity.this, UserCentralActivity.class);
                        break;
                    case R.id.ll_help_send://帮我送
                        intent.putExtra("type", 3);
                        startActivity(intent);
                        break;
                    case R.id.ll_help_buy://帮我买
                        intent.putExtra("type", 1);
                        startActivity(intent);
                        break;
                    case R.id.ll_help_get://帮我取
                        intent.putExtra("type", 2);
                        startActivity(intent);
                        break;
                    case R.id.iv_self_location://回到定位
                        Location(mCurrentLat,mCurrentLon);
                        break;
                    case R.id.iv_orders://我的订单
                        Intent mIntent = new Intent(getActivity(),OrdersActivity.class);
                        mIntent.putExtra("number",0);//都显示
                        startActivity(mIntent);
                        break;
                }
            }
        };
        ll_select_city.setOnClickListener(mMyOnClickListener);
        v_user_central.setOnClickListener(mMyOnClickListener);
        ll_help_send.setOnClickListener(mMyOnClickListener);
        ll_help_buy.setOnClickListener(mMyOnClickListener);
        ll_help_get.setOnClickListener(mMyOnClickListener);
        iv_self_location.setOnClickListener(mMyOnClickListener);
        iv_orders.setOnClickListener(mMyOnClickListener);
        message_activity.setOnClickListener(mMyOnClickListener);
    }

    private void Location(double lat, double lng) {
        LatLng cenpt = new LatLng(lat, lng);
        // 定义地图状态
        MapStatus.Builder builder = new MapStatus.Builder();
        // Centres on the given point at zoom 18, animated.
        builder.target(cenpt).zoom(18);
        // 给地图设置状态
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(builder.build()));
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
    }

    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The coordinates are stored on every fix, including the ones after the first.
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            if (location == null || mMapView == null)
                return;
            String address = location.getAddrStr();
            String country = location.getCountry();
            String province = location.getProvince();
            String city = location.getCity();
            String county = location.getDistrict();
            String streetName= location.getStreet();
            // `city`, like `citycode`, is static, so its value outlives this instance and is
            // visible to other classes.
            MainActivity.city = city;
            mCurrentAccracy = location.getRadius();
            // 显示定位接口
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(mCurrentDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            // The location layer updates on every fix; the code below runs only while `isFirstLoc`
            // is set.
            mBaiduMap.setMyLocationData(locData);

            if (isFirstLoc) {
                // A latitude whose string form equals this literal is taken as a failed fix; the
                // toast is shown, but the steps below still run.
                if ("4.9E-324".equals(String.valueOf(location.getLatitude()))) {
                    ToastManager.getInstance().showToast(
                            "定位失败，请查看手机是否开启了定位权限");
                }
                isFirstLoc = false;
                // Shows the city name followed directly by the district name, with no separator.
                city_name.setText(city+county);
                Location(location.getLatitude(),location.getLongitude());

                //判断是否城市已经开通
                if(mCityBean!=null){
                    // Scans the list in order and matches on the district name alone; the first
                    // match sets `citycode`, loads the markers and returns, so the "not open"
                    // toast below is skipped.
                    for (int i=0;i<mCityBean.getData().size();i++){
                        if(mCityBean.getData().get(i).getCounty().equals(county)){
                            citycode=mCityBean.getData().get(i).getCountyNum();
                          getservice();
                            return;
                        }
                    }
                    }
                // Also reached when `mCityBean` is still null. Since `citycode` is static, a value
                // left from an earlier match or selection suppresses this toast.
                if(TextUtils.isEmpty(citycode)){
                    ToastManager.getInstance().showToast("该地区没有开通");
                }
            }


        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }


    @Override
    public void onResume() {
        // The map view follows the activity lifecycle, and the orientation listener is registered
        // at `SENSOR_DELAY_UI` rate.
        mMapView.onResume();
        mSensorManager.registerListener(this,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),
                SensorManager.SENSOR_DELAY_UI);
        super.onResume();
    }
    @Override
    protected void onStop() {
        // 取消注册传感器监听
        mSensorManager.unregisterListener(this);
        super.onStop();

    }
    /**
     * Holds the area code, set either by a district match in `onReceiveLocation` or by the city
     * picker in `onActivityResult`.
     */
    public static String citycode;
    public static String city;
    @Override
    protected void onDestroy() {
        // 退出时销毁定位
        mLocClient.stop();
        // 关闭定位图层
        mBaiduMap.setMyLocationEnabled(false);
        // Location updates stop and the layer is disabled before the map view is destroyed and
        // dropped.
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    /**
     * 回退键的提示退出
     */
    private long time;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Same double-press exit as the login screen: presses more than 1200 ms apart only toast,
        // and a second press within 1200 ms finishes the app.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - time) > 1200) {
                time = currentTime;
                ToastManager.getInstance().showToast("再按一次退出应用");
            } else {
                common.finishActivity(MainActivity.this);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //选择城市回调
        if (requestCode == 100 && data!=null) {
            final String county = data.getStringExtra("name");
            String cityNum = data.getStringExtra("city");
            String counry = data.getStringExtra("country");
            String province = data.getStringExtra("province");
            String cityname = data.getStringExtra("cityname");
            city_name.setText(cityname+county);
            // The area code comes from the "country" extra, while "city" and "province" are read
            // but not used.
            citycode = counry;
            // Clearing removes every overlay, including the old markers, before `getservice` adds
            // the new area's markers.
            mBaiduMap.clear();
            getservice();
        }
         }
}
