/*
 * Shows an AMap map view as a window over the given Activity, feeds device location into it, and
 * places player markers whose taps open user info. The map view, map and marker table live in
 * static fields, so they are shared by every instance until onDestroy clears them. The code needs
 * getInstance first, then onCreate to build the view, then init to fetch the map, attach listeners
 * and add the view to the window; show, hide and the lifecycle forwards come after that. A long
 * press moves the user's own position to the pressed point and reports it through PlatformHandler.
 */
package com.zenranex.comm.map;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.zenranex.PlatformHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AMapManager {
	/**
	 * Maps each player marker to its index as a string; it is emptied whenever the map is cleared,
	 * so no removed marker can still be looked up.
	 */
	private static Map<Marker, String> markerIndexes = new HashMap<Marker, String>();
	private static List<LbsPlayer> allPlayerList = new ArrayList<LbsPlayer>();
	/**
	 * Loaded lazily from the context by getBitmapFromAssets and kept afterwards, even across
	 * onDestroy.
	 */
	private static AssetManager am;
	/**
	 * Forwards AMap location fixes to the listener handed over by the map's LocationSource; only
	 * the AMapLocation overload does any work.
	 */
	AMapLocationListener mAMapLocationListener = new AMapLocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(AMapLocation location) {

			// mListener is null before activate and after deactivate, so fixes that arrive then
			// are dropped.
			if (mListener != null && location != null) {
				mListener.onLocationChanged(location);
				// 设置跟随方向
				aMap.setMyLocationRotateAngle(aMap.getCameraPosition().bearing);// 定位箭头顺时针旋转的角度（逆时针为负）
			}
		}

		@Override
		public void onLocationChanged(Location location) {

		}
	};
	public static AMapManager aMapManager;
	private static MyMapView mapView;

	private static boolean shown = false;
	private static Activity context;
	private static AMap aMap;

	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy mAMapLocationManager;

	/**
	 * Writes the static context, so creating any instance changes the Activity used by all of
	 * them.
	 */
	public AMapManager(Activity cont) {
		context = cont;
	}

	/**
	 * The first Activity wins until onDestroy; later calls return the same instance and ignore cont.
	 */
	public static AMapManager getInstance(Activity cont) {
		if (aMapManager == null) {
			aMapManager = new AMapManager(cont);
		}

		return aMapManager;
	}

	/**
	 * Needs onCreate first: initMapView calls mapView.getMap() and would fail on a null view.
	 */
	public void init(int x, int y, int width, int height) {

		initMapView();
		updateViewParams(x, y, width, height);
	}

	public void onCreate(Bundle savedInstanceState) {

		// Only the first call, or the first after onDestroy, creates the view; later calls keep it
		// and its first saved state.
		if (mapView == null) {
			mapView = new MyMapView(context);
			mapView.onCreate(savedInstanceState);// 此方法必须调用
		}
	}

	// 初始化 mapView
	private void initMapView() {
		// Listeners and location setup are applied once, since aMap stays set until onDestroy.
		if (aMap == null) {
			aMap = mapView.getMap();// 获取MapView的地图实例
			myLocation();
			aMap.setOnMarkerClickListener(new AMap.OnMarkerClickListener() {

				@Override
				public boolean onMarkerClick(Marker marker) {
					// Entries exist only for markers added by addOnePlayer; the long-press arrow has none.
					String index = markerIndexes.get(marker);
					if (index == null) {
						return false;
					}
					// The stored string is parsed back, so a marker added with index 3 opens
					// showUserInfo(3); returning false leaves the map's default click handling in
					// place.
					PlatformHandler.showUserInfo(Integer.valueOf(index));
					return false;
				}
			});
			aMap.setOnMapLongClickListener(new AMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng ll) {
					MarkerOptions markerOption = new MarkerOptions();
					markerOption.position(ll);
					markerOption.perspective(true);
					markerOption.draggable(true);
					Bitmap bitmap = getBitmapFromAssets("arrow.png");
					markerOption.icon(BitmapDescriptorFactory
							.fromBitmap(bitmap));
					// Clearing removes every marker, player markers included, so markerIndexes is
					// emptied as well; myLocation then sets the location style and source again.
					aMap.clear();
					markerIndexes.clear();
					aMap.addMarker(markerOption);
					myLocation();
					PlatformHandler.updateMyLocation(ll.latitude, ll.longitude,
							0);
				}
			});
		}
	}

	// 设置我的位置
	public void myLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		Bitmap bitmap = getBitmapFromAssets("location_marker.png");
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromBitmap(bitmap));
		myLocationStyle.strokeColor(Color.BLACK);
		myLocationStyle.strokeWidth(0.1f);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationRotateAngle(180);
		// activate creates the location proxy only when none is held; deactivate removes the
		// updates, destroys the proxy and nulls it, so the next activate starts fresh.
		aMap.setLocationSource(new LocationSource() {
			@Override
			public void activate(LocationSource.OnLocationChangedListener listener) {
				mListener = listener;
				if (mAMapLocationManager == null) {
					mAMapLocationManager = LocationManagerProxy
							.getInstance(context);
					// Requests updates from the "lbs" provider with a minimum time of 5000 ms and
					// a minimum distance of 10 m.
					mAMapLocationManager.requestLocationUpdates(
							"lbs", 5000, 10,
							mAMapLocationListener);
				}
			}

			@Override
			public void deactivate() {
				mListener = null;
				if (mAMapLocationManager != null) {
					mAMapLocationManager.removeUpdates(mAMapLocationListener);
					mAMapLocationManager.destory();
				}
				mAMapLocationManager = null;
			}
		});

		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);
	}

	// 更新view 的位置
	private void updateViewParams(int x, int y, int width, int height) {
		try {
			WindowManager wm = context.getWindowManager();
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			// 参数： width X height：宽度X高度(单位像素)
			// flags：FLAG_NOT_TOUCH_MODAL--在窗口之外的事件(触摸或按键)会被发送到窗口后面焦点窗口。
			// 格式：TRANSLUCENT--窗口的背景为透明
			// gravity：Gravity.TOP
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(
					width, height, x, y - height / 2,
					5,
					WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
					PixelFormat.TRANSLUCENT);
			params.gravity = Gravity.TOP;
			wm.addView(mapView, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 显示/隐藏地图
	public void showMapView() {
		// Precondition: onCreate has already created mapView.
		shown = true;
		if (!mapView.isShown()) {
			mapView.setVisibility(View.VISIBLE);
		}
	}

	public void hideMapView() {
		shown = false;
		if (mapView != null && mapView.isShown()) {
			mapView.setVisibility(View.GONE);
		}
	}

	// 添加其他玩家
	public void addOnePlayer(double la, double lo, String icon, int userid,
			int level, int index, int totalSize) {
		MarkerOptions markerOption = new MarkerOptions();
		LatLng latlng = new LatLng(la, lo);
		markerOption.position(latlng);

		markerOption.perspective(true);
		markerOption.draggable(true);
		Bitmap headicon = getBitmapFromAssets("littlecard_0002.png");
		markerOption.icon(BitmapDescriptorFactory.fromBitmap(headicon));
		// Index 0 starts a new batch: if player markers exist, the map and the table are wiped
		// first. With only the long-press arrow on the map the table is empty, so the arrow stays.
		if (index == 0 && markerIndexes.size() > 0) {
			markerIndexes.clear();
			aMap.clear();
		}
		Marker marker = aMap.addMarker(markerOption);
		// The index, not userid, is what a tap later passes to showUserInfo.
		markerIndexes.put(marker, index + "");
	}

	public void addAllPlayer() {
	}

	/*
	 * 从assets中读取图片
	 */
	private Bitmap getBitmapFromAssets(String icon) {
		if (am == null) {
			am = context.getAssets();
		}
		InputStream input = null;
		Bitmap bitmap = null;
		try {
			// open throws IOException for a missing asset; the exception is printed and null is
			// returned.
			input = am.open(icon);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
			if (input == null) {
				int iconId = context.getResources().getIdentifier("icon", "id",
						context.getPackageName());
				bitmap = BitmapFactory.decodeResource(context.getResources(),
						iconId);
			} else {
				bitmap = BitmapFactory.decodeStream(input, null, opts);
			}

		} catch (IOException e) {
			e.printStackTrace();

		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// -------------------------------------------------------
	// 取消定位
	public void deactivate() {
		mListener = null;
		if (mAMapLocationManager != null) {
			mAMapLocationManager.removeUpdates(mAMapLocationListener);
			mAMapLocationManager.destory();
		}
		mAMapLocationManager = null;
	}

	// Releases the view and the map, so the next activity's onCreate and init build them again.
	public void onDestroy() {
		if (mapView != null) {
			// getParent is non-null only once the view has been added to the window, and
			// removeView on a view that was never added would throw.
			if (mapView.getParent() != null) {
				context.getWindowManager().removeView(mapView);
			}
			mapView.onDestroy();
		}
		mapView = null;
		aMap = null;
		markerIndexes.clear();
		// Nulling the singleton makes the next getInstance build a new manager bound to a fresh
		// Activity.
		aMapManager = null;
	}

	public void onResume() {
		if (mapView != null) {
			mapView.onResume();
		}
	}

	public void onPause() {
		if (mapView != null) {
			mapView.onPause();
		}
		// Location updates stop on each pause, whether or not a map view exists.
		deactivate();
	}

	public void onSaveInstanceState(Bundle bundle) {
		if (mapView != null) {
			mapView.onSaveInstanceState(bundle);
		}
	}

	// -------------------------------------------------------
}
