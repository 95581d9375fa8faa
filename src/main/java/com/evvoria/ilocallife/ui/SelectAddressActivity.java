/*
 * Lets the user pick an address on a map and returns it as a PoiItem result. The first good
 * location fix from the AMap client centers the camera once. After that, moving the map keeps a
 * marker at the camera target. When a move stops on a new point, a reverse geocode within 200 m
 * fills the list with nearby places, while a submitted search query fills it by keyword instead.
 * Tapping a row returns that PoiItem under the "poi" extra with RESULT_OK and closes the screen.
 */
package com.evvoria.ilocallife.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.evvoria.ilocallife.R;
import com.evvoria.ilocallife.app.App;
import com.evvoria.ilocallife.common.base.ActionBarActivity;
import com.evvoria.ilocallife.widget.recyclerview.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class SelectAddressActivity extends ActionBarActivity implements LocationSource, AMapLocationListener {
    public static final String EXTRA_RESULT_POI = "poi";
    private AddressAdapter mAddressAdapter;
    private AMap mAMap;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private SearchView searchView;
    private RecyclerView rcvData;
    private MapView mMapView;
    /**
     * Set on the first good fix so that the camera jumps to the user only once; later fixes only
     * move the location dot.
     */
    private boolean mInitPosition;
    /**
     * Handed over by the map in activate and cleared in deactivate; while it is null, fixes are
     * ignored.
     */
    private OnLocationChangedListener mLocationListener;
    /**
     * Made on the first camera event and then only moved.
     */
    private Marker mCenterMarker;
    /**
     * The last point a reverse geocode was sent for, used to skip repeat requests for the same
     * point.
     */
    private LatLng mLatLng;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar supportActionBar = getSupportActionBar();
        if (null != supportActionBar) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setDisplayShowHomeEnabled(false);
        }
        rcvData = (RecyclerView) findViewById(R.id.rcv_address);
        mAddressAdapter = new AddressAdapter();
        rcvData.setAdapter(mAddressAdapter);
        // The tapped position is marked and its PoiItem is passed back through setResult before
        // finish closes the screen.
        rcvData.addOnItemTouchListener(new ItemClickListener(rcvData, new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mAddressAdapter.setCheckedPosition(position);
                mAddressAdapter.notifyDataSetChanged();
                PoiItem poiItem = mAddressAdapter.getItem(position);
                Intent intent = new Intent();
                intent.putExtra(EXTRA_RESULT_POI, poiItem);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs its own onCreate with the saved state before initMap calls getMap, and
        // the lifecycle methods below pass on resume, pause, destroy and save state for the same
        // reason.
        mMapView.onCreate(savedInstanceState);
        initMap();
    }

    @Override
    protected View createContentView(ViewGroup parent) {
        return inflateContentView(R.layout.activity_select_address);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onDestroy() {
        // The destroyed map deactivates the location source, which stops and destroys the client.
        mMapView.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        mMapView.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_select_address, menu);
        MenuItem menuItem = menu.findItem(R.id.search);
        searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Sends the query with an empty city code and asks for page 1.
                searchPoi(query, "", 1);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false keeps the default behavior, so typing alone starts no search.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button shows as an up arrow, which acts like the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void initMap() {
        // The map and its UI settings are set up only once, but setUpMap and the camera listener
        // run on every call.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.getUiSettings().setMyLocationButtonEnabled(true);
            mAMap.setMyLocationEnabled(true);

            UiSettings uiSettings = mAMap.getUiSettings();
            uiSettings.setLogoPosition(0);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setMyLocationButtonEnabled(false);
            uiSettings.setZoomGesturesEnabled(true);

            setupMyLocationStyle();
        }

        setUpMap();

        // onCameraChange fires again and again during a drag and only moves the marker; the list
        // is refreshed once the camera stops, so there is one geocode per gesture.
        mAMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                updateCenterMarker(cameraPosition.target);
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                updateCenterMarker(cameraPosition.target);
                updatePoiList(cameraPosition.target);
            }
        });
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 设置定位监听
        mAMap.setLocationSource(this);
        // 启用定位图层
        mAMap.setMyLocationEnabled(true);
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(20));
        // Enabling the location layer has already made and started a client in activate; that one
        // is set up and restarted here, not replaced.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(App.getInstance().getApplicationContext());
        }
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        // The options ask for a high-accuracy fix every 2000 ms, with no address lookup and with
        // mock locations turned off.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(false);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();
    }

    private void setupMyLocationStyle() {
        // 自定义系统定位蓝点
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        BitmapDescriptor myLocationIcon = BitmapDescriptorFactory.fromResource(R.mipmap.ic_navi_map_gps_locked);
        // 自定义定位蓝点图标
        myLocationStyle.myLocationIcon(myLocationIcon);
        // 自定义精度范围的圆形边框宽度
        myLocationStyle.strokeWidth(0);
        // 设置圆形的填充颜色
        myLocationStyle.radiusFillColor(Color.parseColor("#00000000"));
        myLocationStyle.showMyLocation(true);
        myLocationStyle.myLocationType(5);
        // 将自定义的 myLocationStyle 对象添加到地图上
        mAMap.setMyLocationStyle(myLocationStyle);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Fixes that arrive while the location layer is off, or that are null, are dropped.
        if (mLocationListener != null && amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mLocationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
                // Only the first good fix moves the camera and asks for nearby places, so later
                // fixes do not undo the user's panning.
                if (!mInitPosition) {
                    mInitPosition = true;
                    LatLng currentLatLng = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                    CameraUpdate cameraUpdate = CameraUpdateFactory.changeLatLng(currentLatLng);
                    mAMap.moveCamera(cameraUpdate);
                    updatePoiList(currentLatLng);
                }
            } else {
                // A failure is only logged; the client keeps running and tries again at its
                // interval.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
    }

    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // The map calls this when the location layer is turned on, and onLocationChanged needs
        // this listener to pass fixes on.
        mLocationListener = onLocationChangedListener;
        // A client is made only if none exists, so setUpMap and this method share one client.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(App.getInstance());
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // The listener is cleared first so that a late fix is dropped; the client is stopped,
        // destroyed and set to null, so a later activate builds a new one.
        mLocationListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    /**
     * The first call always searches. After that a point equal to the last one is skipped, so the
     * first fix and the camera stop it causes send one request when they report the same LatLng.
     */
    public void updatePoiList(LatLng latLng) {
        if (mLatLng == null) {
            searchPoiByLatlng(latLng);
            mLatLng = latLng;
        } else if (!mLatLng.equals(latLng)) {
            searchPoiByLatlng(latLng);
            mLatLng = latLng;
        }
    }

    /**
     * The first call adds the marker with a fixed icon and no info window, and later calls only
     * move it. The click handler is set again on each call; it returns true, which consumes the
     * click.
     */
    public void updateCenterMarker(LatLng latLng) {
        if (mCenterMarker == null) {
            MarkerOptions markerOptions = new MarkerOptions();
            markerOptions.position(latLng);
            markerOptions.title("").snippet("");
            markerOptions.draggable(false);
            markerOptions.icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_map_place));
            markerOptions.infoWindowEnable(false);
            // 生成新的marker
            mCenterMarker = mAMap.addMarker(markerOptions);
        } else {
            mCenterMarker.setPosition(latLng);
        }
        // 处理Marker点击事件
        mAMap.setOnMarkerClickListener(marker -> {
            Toast.makeText(SelectAddressActivity.this, "点击Marker", Toast.LENGTH_SHORT).show();

            return true;
        });
    }

    /**
     * Shows PoiItems with a check icon on one row. setDataSet replaces the whole list, and the
     * caller must call notifyDataSetChanged afterwards.
     */
    private static class AddressAdapter extends RecyclerView.Adapter<AddressHolder> {
        private List<PoiItem> mDataSet;
        /**
         * Starts at 0, so the first row is checked whenever a new list is shown.
         */
        private int mCheckedPosition;

        public void setCheckedPosition(int mCheckedPosition) {
            this.mCheckedPosition = mCheckedPosition;
        }

        public void setDataSet(List<PoiItem> dataSet) {
            this.mDataSet = dataSet;
        }

        public AddressAdapter() {
        }

        public AddressAdapter(List<PoiItem> dataSet) {
            this.mDataSet = dataSet;
        }

        @NonNull
        @Override
        public AddressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_address, parent, false);
            return new AddressHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull AddressHolder holder, int position) {
            PoiItem poiItem = getItem(position);
            holder.address.setText(poiItem.getTitle());
            holder.addressDesc.setText(poiItem.getSnippet());
            if (position == mCheckedPosition) {
                holder.imageChecked.setImageResource(R.drawable.ic_check_address_24dp);
            } else {
                // Resource 0 clears the image, which is needed because a recycled holder could
                // still show an old check.
                holder.imageChecked.setImageResource(0);
            }
        }

        public PoiItem getItem(int position) {
            // Returns null before any list is set; once a list is set, a position out of range
            // throws from List.get.
            return mDataSet == null ? null : mDataSet.get(position);
        }

        @Override
        public int getItemCount() {
            return mDataSet == null ? 0 : mDataSet.size();
        }
    }

    /**
     * Each call makes its own GeocodeSearch and asks for the result asynchronously; the result
     * comes back later through the listener below.
     */
    private void searchPoiByLatlng(LatLng latLng) {
        LatLonPoint latLonPoint = new LatLonPoint(latLng.latitude, latLng.longitude);
        // 地址搜索
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int code) {
                // Any other code leaves the list as it is.
                if (code == 1000) {
                    RegeocodeAddress regeocodeAddress = regeocodeResult.getRegeocodeAddress();
                    List<PoiItem> poiItems = regeocodeResult.getRegeocodeAddress().getPois();
                    // Province and city come from the whole address, and the title is copied into
                    // the ad name, so a PoiItem passed back carries these fields.
                    for (PoiItem poiItem : poiItems) {
                        poiItem.setProvinceName(regeocodeAddress.getProvince());
                        poiItem.setCityName(regeocodeAddress.getCity());
                        poiItem.setAdName(poiItem.getTitle());
                    }
                    // An empty result keeps the old list, while the keyword search replaces the
                    // list even when it comes back empty.
                    if (poiItems.size() > 0) {
                        mAddressAdapter.setDataSet(poiItems);
                        mAddressAdapter.notifyDataSetChanged();
                        // Setting the checked row after notifyDataSetChanged still works, because
                        // the rows are bound again on the next layout pass.
                        mAddressAdapter.setCheckedPosition(0);
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
            }
        });
        // 200 is the search radius in meters around the point, and GeocodeSearch.AMAP gives the
        // coordinate system of the point.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        geocoderSearch.getFromLocationAsyn(query);
    }

    private void searchPoi(String keyword, String cityCode, int page) {
        PoiSearch.Query query = new PoiSearch.Query(keyword, "", cityCode);
        // Up to 10 results per page; the search box always asks for page 1.
        query.setPageSize(10);
        query.setPageNum(page);
        PoiSearch poiSearch = new PoiSearch(SelectAddressActivity.this, query);
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int code) {
                // Keyword results replace the current list, and the first row is marked. 1000 is
                // the success code; a failed search leaves the list unchanged.
                if (code != 1000) {
                    return;
                }
                ArrayList<PoiItem> poiItems = poiResult.getPois();
                mAddressAdapter.setDataSet(poiItems);
                mAddressAdapter.notifyDataSetChanged();
                mAddressAdapter.setCheckedPosition(0);
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int i) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    /**
     * Holds the three child views, looked up once, so binding does no view lookups.
     */
    static class AddressHolder extends RecyclerView.ViewHolder {
        ImageView imageChecked;
        TextView address;
        TextView addressDesc;

        public AddressHolder(View view) {
            super(view);
            imageChecked = view.findViewById(R.id.imageChecked);
            address = view.findViewById(R.id.address);
            addressDesc = view.findViewById(R.id.address_desc);
        }
    }

}
