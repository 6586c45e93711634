/*
 * Shows a convenience-service screen: a titled list of service items loaded from the activity list
 * request, under a weather header. initData registers for EventBus and loads the list. It then
 * either starts a one-shot AMap location request or asks for coarse location permission. An
 * AMapLocation arriving on EventBus, or a permission denial, picks a cityId and sends three OkHttp
 * requests: air quality, 15-day forecast and current conditions. Each response is parsed with Gson
 * into a field on an OkHttp thread, and a numbered handler message then applies it to the
 * HeadWeatherView.
 */
package com.veldato.yinjiang.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.veldato.module.common.Model.AirQualityBean;
import com.veldato.module.common.Model.Constant;
import com.veldato.module.common.Model.ItemConveniceService;
import com.veldato.module.common.Model.MenuItemNew;
import com.veldato.module.common.Model.NowWeatherBean;
import com.veldato.module.common.Model.RequestUrl;
import com.veldato.module.common.Model.WeatherDataBean;
import com.veldato.module.common.base.BaseFragment;
import com.veldato.module.common.net.RequestUtils;
import com.veldato.module.common.net.listener.DisposeDataListener;
import com.veldato.module.common.net.request.RequestParams;
import com.veldato.yinjiang.R;
import com.veldato.yinjiang.adapter.ConvenienceAdapter;
import com.veldato.yinjiang.widget.DividerItemDecoration;
import com.veldato.yinjiang.widget.HeadWeatherView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements EasyPermissions.PermissionCallbacks so that a permission result comes back to
 * onPermissionsGranted or onPermissionsDenied.
 */
public class ConveniceServiceFragment extends BaseFragment implements EasyPermissions.PermissionCallbacks {
	
	/**
	 * The listener and option are created once and reused on later startLocation calls, while the
	 * client is replaced on each call and destroyed in onDestroy.
	 */
	public AMapLocationClient locationClient = null;
	public AMapLocationListener locationListener = null;
	public AMapLocationClientOption locationOption = null;
	
	private String title;
	private HeadWeatherView weatherView;
	private List<ItemConveniceService> serviceItems = null;
	private ConvenienceAdapter adapter = null;
	/**
	 * Stays empty until a location event or a permission denial sets it, and each weather request
	 * sends it as the cityId form field.
	 */
	private String cityId = "";
	/**
	 * These hold the latest parsed responses. They are written on OkHttp callback threads and read
	 * in handler, where messages 1, 2 and 3 say which one changed.
	 */
	private AirQualityBean airQuality;
	private WeatherDataBean weatherData;
	private NowWeatherBean nowWeather;
	private MenuItemNew menuItem;
	
	/**
	 * Stores the menu item as a serializable argument under the key menuItem, which initView reads
	 * back, so the fragment must be created through this factory.
	 */
	public static ConveniceServiceFragment newInstance(MenuItemNew item) {
		ConveniceServiceFragment fragment = new ConveniceServiceFragment();
		Bundle args = new Bundle();
		args.putSerializable("menuItem", item);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View initView() {
		// The item's name becomes the title, and loadActivityList later uses its menuid, so this
		// must run before initData.
		menuItem = (MenuItemNew) getArguments().getSerializable("menuItem");
		title = menuItem.getName();
		View view = View.inflate(getActivity(), R.layout.fragment_convenience_service, null);
		
		TextView titleView = (TextView)view.findViewById(R.id.title);
		titleView.setTextColor(Color.parseColor(Constant.titleColor));
		View back = view.findViewById(R.id.back);
		back.setVisibility(View.GONE);
		// A null or empty name, e.g. "", falls back to the convenience_service string resource.
		if(title != null && !title.equals(""))
			titleView.setText(title);
		else
			titleView.setText(getString(R.string.convenience_service));
		
		weatherView = (HeadWeatherView)view.findViewById(R.id.weatherView);
		
		RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.convenienceServiceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(OrientationHelper.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new DividerItemDecoration(mContext,
				LinearLayoutManager.VERTICAL, 28,
				getResources().getColor(R.color.gray_f4)));

        // The adapter is kept across view recreation, so a list that has already loaded is not
        // lost. On first creation serviceItems is still null until loadActivityList succeeds.
        if(adapter == null)
        	adapter = new ConvenienceAdapter(getContext(), serviceItems);
		recyclerView.setAdapter(adapter);
		// The top background is replaced only when configuration is enabled and a config has
		// loaded.
		if(Constant.isConfiguration && Constant.config != null){
			setTopbg(Constant.frame.getTop_bg_url(),view.findViewById(R.id.topbglayout));
		}
		return view;
	}
	
	@Override
	public void initData() {
		// Guarded because EventBus throws if the same subscriber registers twice.
		if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
		
		// The list request does not depend on location, so it goes out first. The weather requests
		// wait for a location event or a permission result.
		loadActivityList();
		
		String[] perms = {Manifest.permission.ACCESS_COARSE_LOCATION};
		// If coarse location is already granted, the fix starts at once. Otherwise the result for
		// request code 100 comes back through onRequestPermissionsResult.
		if (EasyPermissions.hasPermissions(this.getContext(), perms)) {
			startLocation();
		}else{
			EasyPermissions.requestPermissions(this, "天气数据需要使用定位权限", 100, perms);
		}
	}
	
	/**
	 * Built with no Looper argument, so it is bound to the thread that constructs the fragment and
	 * updates the header there. Codes are 1 air quality, 2 forecast, 3 current weather, 4 restart
	 * location, 5 fall back to the default city.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				if(airQuality != null){
					// Only a code of 0 counts as success. Any other code, or a missing data or aqi
					// part, leaves the header unchanged.
					if(airQuality.getCode() == 0){
						AirQualityBean.Data aQ = airQuality.getData();
						if(aQ != null){
							AirQualityBean.Data.Aqi aqi = aQ.getAqi();
							if(aqi != null){
								weatherView.setWeatherPollutionIndex(aqi.getPm25());	
							}
						}
					}
				}
			}else if(msg.what == 2){
				if(weatherData != null){
					if(weatherData.getCode() == 0){
						WeatherDataBean.DataBean wd = weatherData.getData();
						if(wd != null){
							// Takes the first forecast entry and shows its day and night
							// temperatures as the range.
							WeatherDataBean.DataBean.ForecastBean forecast = wd.getForecast().get(0);
							if(forecast != null){
								weatherView.setTemperatureRange(forecast.getTempDay(), forecast.getTempNight());
							}
						}
					}
				}
			}else if(msg.what == 3){
				if(nowWeather != null){
					if(nowWeather.getCode() == 0){
						NowWeatherBean.DataBean data = nowWeather.getData();
						if(data != null){
							String temperature = data.getCondition().getTemp();
							String weather = data.getCondition().getCondition();
							String icon = data.getCondition().getConditionId();
							weatherView.setWeatherInfo(temperature, weather, icon);
						}
					}
				}
			}else if(msg.what == 4){
				startLocation();
			}else if (msg.what == 5) {
				toast("拒绝权限可能导致某些功能的正常使用");
				// This is the same fallback as onPermissionsDenied: city 2998 feeds all three
				// requests.
				cityId = "2998";
				fetchAirQuality();
				fetchForecast();
				fetchNowWeather();
			}
		}
	};
	/**
	 * Each call creates a new client set up for a single high-accuracy fix, with address and no
	 * cached result. The fix is delivered to locationListener, not to this fragment directly.
	 */
	private void startLocation(){
		if (locationListener == null) 
			locationListener = new com.veldato.yinjiang.callback.LocationListener();
		
		locationClient = new AMapLocationClient(this.getContext());
		if(locationOption == null)
			locationOption = new AMapLocationClientOption();
		locationOption.setLocationPurpose(AMapLocationClientOption.AMapLocationPurpose.SignIn);
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationOption.setOnceLocation(true);
		locationOption.setNeedAddress(true);
		locationOption.setLocationCacheEnable(false);
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(locationListener);
		locationClient.startLocation();
	}
	
	/**
	 * ThreadMode.BACKGROUND runs this off the main thread. It only enqueues requests, and their
	 * results reach the view through handler.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void getLocationWeather(AMapLocation location) {
		// 无可用城市ID时使用默认城市 2998
		if(location != null){
			// The location's own fields are not read. For example, Constant.CITYID "101" gives
			// cityId 101, while a null location or a null or empty CITYID gives 2998.
			if(Constant.CITYID!=null && !Constant.CITYID.equals(""))
				cityId = Constant.CITYID;
			else
				cityId = "2998";
		}else{
			cityId = "2998";
		}
		fetchAirQuality();
		fetchForecast();
		fetchNowWeather();
	}
	
	/**
	 * 15天预报
	 */
	private void fetchForecast(){
		// Each request uses a new client, with a form body that carries only cityId plus an
		// Authorization header.
		OkHttpClient client = new OkHttpClient.Builder().build();
		FormBody body = new FormBody.Builder()
	            .add("cityId",cityId)
	            .build();
		final Request request = new Request.Builder()
				.url("http://aliv18.data.moji.com" + "/whapi/json/alicityweather/forecast15days")
				.addHeader("Authorization", "APPCODE " +  "YOUR_APPCODE")
		        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
		        .post(body)
		        .build();      
		client.newCall(request).enqueue(new Callback(){  
	         @Override
	         public void onFailure(Call call, IOException e) {
	        	 System.out.println("获取天气数据请求错误");  
	         }
	   
	         @Override
	         public void onResponse(Call call, Response response) throws IOException {  
	        	 // This runs on an OkHttp thread, so the result is stored in a field and message 2
	        	 // moves the view update to the handler's thread. On failure the error is only
	        	 // printed and the header keeps its old values.
	        	 String rstResponse = response.body().string();
	        	 Gson gson = new Gson();
	        	 weatherData = gson.fromJson(rstResponse,WeatherDataBean.class);
	        	 handler.sendEmptyMessage(2);
	         }  
	     });
	}
	
	/**
	 * 空气质量
	 */
	private void fetchAirQuality(){
		// Built the same way as fetchForecast, but against the aqi path.
		OkHttpClient client = new OkHttpClient.Builder().build();
		FormBody body = new FormBody.Builder()
	            .add("cityId",cityId)
	            .build();
		final Request request = new Request.Builder()
				.url("http://aliv18.data.moji.com" + "/whapi/json/alicityweather/aqi")
				.addHeader("Authorization", "APPCODE " +  "YOUR_APPCODE")
		        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
		        .post(body)
		        .build();      
		client.newCall(request).enqueue(new Callback(){  
	         @Override
	         public void onFailure(Call call, IOException e) {
	        	 System.out.println("空气质量请求错误");  
	         }
	   
	         @Override
	         public void onResponse(Call call, Response response) throws IOException {  
	        	 String rstResponse = response.body().string();
	        	 Gson gson = new Gson();
	        	 // The parsed body is handed to the view with message 1.
	        	 airQuality = gson.fromJson(rstResponse,AirQualityBean.class);
	        	 handler.sendEmptyMessage(1);
	         }  
	     });
	}
	
	/**
	 * 获取便民活动列表
	 */
	private void loadActivityList() {
		RequestParams params = new RequestParams();
		// The menu item's menuid selects which activities are listed.
		params.put("menuid",menuItem.getMenuid());
		RequestUtils.getRequest(RequestUrl.activityList, params, new DisposeDataListener() {
			
			@Override
			public void onSuccess(String result) {
				Gson gson = new Gson();
				// The result is parsed as a JSON array. The new list replaces the adapter's
				// contents and a full refresh redraws it, while a failure leaves the current list
				// as it is.
				serviceItems = gson.fromJson(result,new TypeToken<List<ItemConveniceService>>(){}.getType());
				adapter.setList(serviceItems);
				adapter.notifyDataSetChanged();
			}
			
			@Override
			public void onFailure(String error) {}
		});
	}
	/**
	 * 获取实时天气
	 */
	private void fetchNowWeather(){
		// Built the same way as the other two weather requests, but against the condition path.
		OkHttpClient client = new OkHttpClient.Builder().build();
		FormBody body = new FormBody.Builder()
	            .add("cityId",cityId)
	            .build();
		final Request request = new Request.Builder()
				.url("http://aliv18.data.moji.com" + "/whapi/json/alicityweather/condition")
				.addHeader("Authorization", "APPCODE " +  "YOUR_APPCODE")
		        .addHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8")
		        .post(body)
		        .build();    
		client.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				String rstResponse = response.body().string();
				Gson gson = new Gson();
				// The current conditions are handed to the view with message 3.
				nowWeather = gson.fromJson(rstResponse,NowWeatherBean.class);
				handler.sendEmptyMessage(3);
			}
			
			@Override
			public void onFailure(Call call, IOException e) {
				System.out.println("获取实时天气错误");
			}
		});
	}
	
	/**
	 * Queued messages are dropped and the EventBus subscription is removed before super.onDestroy.
	 * After that, no queued weather update or later location event reaches this fragment. The last
	 * location client created, if any, is destroyed after that.
	 */
	@Override
	public void onDestroy() {
		//移除所有handler
		handler.removeCallbacksAndMessages(null);
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		//销毁定位客户端
		if (locationClient != null)
			locationClient.onDestroy();
	}

	@Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes the result to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

	@Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        // Granting starts the fix, and the weather requests then wait for the location event.
        startLocation();
    }

	@Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		 // Without location the default city 2998 is used and all three weather requests start
		 // right away.
		 toast("拒绝权限可能导致某些功能的正常使用");
		 cityId = "2998";
		 fetchAirQuality();
 		 fetchForecast();
 		 fetchNowWeather();
    }
}
