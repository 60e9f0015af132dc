/*
 * Lets the user pick a school's region by drilling down a province, city and county list fetched
 * from the server, or by matching the device's located address, and then opens SchoolNameActivity
 * with the chosen region. requestCityList loads the region tree into cityData, fills the list and
 * then asks whether to locate. Each list click goes through onLevelSelected, which refills the
 * shared cities list with the next level down until a leaf is reached. Location results reach
 * LocateHandler through AppDataInitializer's callback, so matchLocatedAddress runs on the main
 * thread. The four municipality names get special handling at every level, and the result codes
 * returned to the caller depend on the type extra.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.activity.school.adapter.CityAdapter;
import com.nordaza.code.location.AppDataInitializer;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.City;
import com.nordaza.code.model.entity.CityAndSchool;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 学校的地区选择界面
 * @ClassName: SchoolAddressActivity
 */
public class SchoolAddressActivity extends BaseActivity implements View.OnClickListener
{

    /**
     * Message code posted by the location callback; the popup-dismiss message uses the literal 14
     * instead, so the two codes must stay distinct.
     */
    private static final int LOCATE_MSG = 1;
    
    /**
     * 地区列表
     */
    public ListView listView;
    /**
     * Tab labels for the three levels; they also hold the names picked so far, which
     * onLevelSelected reads back when it builds the level-2 and level-3 requests.
     */
    private TextView provinceView, cityView, countyView, nowAddressView;

    /**
     * Stays null until requestCityList gets a non-empty tree; before that the shown list is empty,
     * so the click guard keeps onLevelSelected from reaching it.
     */
    private CityAdapter adapter = null;
    /**
     * 存放数据对象
     */
    public List<City> cities = null;
    /**
     * 数据对象
     */
    public City cityData = null;
    /**
     * 选中的地区对象
     */
    public City selectedCity = null;

    /**
     * selectedCity的级别（省1，市2，区/县3）
     */
    public String level = "";

    public String selectedName = "";
    /**
     * 省级：省级列表中被选中的对象的在listView中的position
     */
    public int provinceIndex = -1;

    public int index = 0;

    public String pendingText = "";
    /**
     * 被点击或选中的tab下面的直线
     */
    public View provinceLine = null, cityLine = null;
    /**
     * 定位得到的地区信息
     */
    public String locProvince = "", locCity = "", locCounty = "";

    /**
     * Created in initViews on the main thread, so the location callback and DismissTimer both hand
     * their work to the main thread through it.
     */
    private LocateHandler handler = null;
    /**
     * 放置定位到的地区信息
     */
    private LinearLayout nowAddressLayout = null, rootLayout = null;
    private DismissTimer dismissTimer = null;

    /** 
     * 启动时传入的类型（0 或 1）
     */
    private int type = -1;

    /**
     * Ids picked at each level, kept between clicks so that the final openSchoolName call can send
     * all three.
     */
    private String provinceId = "", cityId = "", countyId = "";
    /**
     * 用来给选中的地级市赋值
     */
    private City tempCity = new City();
    /**
     * Id of the row clicked last; copied into provinceId, cityId or countyId depending on its
     * level.
     */
    private String selectedId = "";

    private long timestamp = 0;
    
    public SchoolAddressActivity()
    {
    }
    public boolean busy = false;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
        setContentView(R.layout.school_address_activity);
        // The type extra decides whether back navigation reports result code 1103 (type 0) or 1108
        // (type 1); with no extra it stays -1 and no result is set.
        type = getIntent().getIntExtra("type", -1);
        initViews();
	}
    /**
     * 开始定位
     * @Method: startLocating
     */
    private void startLocating()
    {
        // getInstance is called before the static setListener, the same order used wherever
        // AppDataInitializer is read here; the registered callback only posts LOCATE_MSG, so the
        // matching work runs on the handler's thread.
        AppDataInitializer.getInstance();
        AppDataInitializer.setListener(new AppDataInitializer.LocationCallback()
        {
            @Override
            public void onLocationReady()
            {
                Message msg = handler.obtainMessage();
                msg.what = LOCATE_MSG;
                handler.sendMessage(msg);
            }
        });
    }
	@Override
	public void onResume()
	{
		super.onResume();

	}
	
    /**
     * 初始化界面
     * @Method: initViews
     */
    private void initViews()
    {
        rootLayout = (LinearLayout)findViewById(R.id.school_address_layout);
        provinceView = (TextView)findViewById(R.id.tv_school_address_sheng);
        provinceView.setOnClickListener(this);
        cityView = (TextView)findViewById(R.id.tv_school_address_city);
        cityView.setOnClickListener(this);
        countyView = (TextView)findViewById(R.id.tv_school_address_county);
        countyView.setOnClickListener(this);
        provinceLine = findViewById(R.id.view_province);
        cityLine = findViewById(R.id.view_city);
        nowAddressLayout = (LinearLayout)findViewById(R.id.ll_school_address_nowaddress);
        // 默认隐藏
        nowAddressLayout.setVisibility(View.GONE);
        nowAddressView = (TextView)findViewById(R.id.tv_school_nowaddress);
        listView = (ListView)findViewById(R.id.lv_school_address_listview);
        cities = new ArrayList<City>();
        // The handler must exist before any location callback or DismissTimer message arrives;
        // both start only after the list has loaded, later than this line.
        handler = new LocateHandler();
        // 列表选择监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Guards against positions outside the current level's list; cities is refilled on
                // every level change, so the position indexes the rows currently shown.
                if (position < cities.size())
                {
                    selectedCity = cities.get(position);
                    onLevelSelected(position, selectedCity);
                }
            }
        });
        // resetTabColors paints every tab unselected and shows both lines; the next lines then
        // mark the province tab selected and hide its line.
        resetTabColors();
        // 默认时 是对“省”的选择
        provinceView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
        provinceView.setBackgroundResource(R.color.white);
        provinceLine.setVisibility(View.GONE);
        // 列表数据加载
        loadAddressData();

    }

    /**
     * 加载地址信息
     * @Method: loadAddressData
     */
    public void loadAddressData()
    {
        // Without a network only a hint dialog is shown, and both of its buttons do nothing, so
        // the list stays empty; nothing here retries the load.
        if (isNetworkAvailable(this))
        {
            requestCityList();
        }
        else
        {
            DialogManager.getInstance().showNoContentHint(this, true, null, "", "没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener()
            {
                @Override
                public void clickOk(String contents)
                {

                }

                @Override
                public void clickCancel()
                {
                }
            });
            
        }
       
    }

    /**
     * 询问用户是否需要定位 方法
     * @Method: askToLocate
     */
    private void askToLocate()
    {
        // Reached only after a successful list load, so matchLocatedAddress has cityData to
        // search. Choosing yes shows the address bar with a progress text and starts locating;
        // choosing no keeps the bar hidden.
        DialogManager.getInstance().showDefaultDialog(this, "提示:", "是否要定位到您当前的位置?", null, "是", "否", new DialogManager.OkCancelListener()
        {

            // 选择 定位
            @Override
            public void clickOk(String contents)
            {
                nowAddressLayout.setVisibility(View.VISIBLE);
                nowAddressView.setText("正在定位...");
                startLocating();
            }

            // 不选择 定位
            @Override
            public void clickCancel()
            {
                nowAddressLayout.setVisibility(View.GONE);
            }
        });

    }

    /**
     * 匹配定位到的省市
     * @Method: matchLocatedAddress
     */
    private void matchLocatedAddress()
    {
        // Returns without matching when the region tree has not loaded.
        if (CheckUtil.isEmpty(cityData))
        {
            return;
        }
        // 去除后面的"省"字
        locProvince = locProvince.substring(0, locProvince.length() - 1);
        // 列表中有四个直辖市
        if (locProvince.compareTo("北京") == 0 || locProvince.compareTo("上海") == 0 || locProvince.compareTo("天津") == 0
                || locProvince.compareTo("重庆") == 0)
        {
            // For a municipality the list's second level holds its districts, so the located
            // county is compared there and the located city is ignored; the province name is sent
            // as both province and city, the district id as both area id and city id, and the
            // county id stays empty. No message is shown on this branch when nothing matches.
            for (int i = 0; i < cityData.data.size(); i++)
            {
                if (cityData.data.get(i).name.compareTo(locProvince) == 0)
                {
                    // 直辖市的下一级即为区县，与定位到的区县比较
                    for (int j = 0; j < cityData.data.get(i).city.size(); j++)
                    {
                        if (cityData.data.get(i).city.get(j).name.compareTo(locCounty) == 0)
                        {
                            openSchoolName(cityData.data.get(i).name, cityData.data.get(i).name,
                                    cityData.data.get(i).city.get(j).name, cityData.data.get(i).city.get(j).id, cityData.data.get(i).city.get(j).level,
                                    cityData.data.get(i).id, cityData.data.get(i).city.get(j).id ,"");
                        }
                    }
                }
            }
        }
        else
        {
            // 定位到的地区是否在列表中
            boolean isProvinceInlist = false, isCityInlist = false, isCountyInList = false;
            // Walks province, city and county in turn, setting a flag at each level it matches;
            // openSchoolName runs for every full match found.
            for (int i = 0; i < cityData.data.size(); i++)
            {
                // 省
                if (cityData.data.get(i).name.compareTo(locProvince) == 0)
                {
                    isProvinceInlist = true;
                    for (int j = 0; j < cityData.data.get(i).city.size(); j++)
                    {
                        // 市
                        if (cityData.data.get(i).city.get(j).name.compareTo(locCity) == 0)
                        {
                            isCityInlist = true;
                            for (int k = 0; k < cityData.data.get(i).city.get(j).county.size(); k++)
                            {
                                // 县
                                if (((City) cityData.data.get(i).city.get(j).county.get(k)).name.compareTo(locCounty) == 0)
                                {
                                    isCountyInList = true;
                                    openSchoolName(cityData.data.get(i).name, cityData.data.get(i).city.get(j).name,
                                            ((City) cityData.data.get(i).city.get(j).county.get(k)).name, ((City) cityData.data.get(i).city.get(j).county.get(k)).id,
                                            ((City) cityData.data.get(i).city.get(j).county.get(k)).level, cityData.data.get(i).id, cityData.data.get(i).city.get(j).id,
                                            ((City) cityData.data.get(i).city.get(j).county.get(k)).id);
                                }
                            }
                        }
                    }
                }
            }
            // With no county match, the message names the highest level that failed: a missing
            // province wins over a missing city, and a missing city over a missing county.
            if (!isCountyInList)
            {
                if (!isProvinceInlist)
                {
                    showMessage("列表中不存在该省,请手动选择学校");
                }
                else
                    if (!isCityInlist)
                    {
                        showMessage("列表中不存在该市,请手动选择学校");
                    }
                    else
                        if (!isCountyInList)
                        {
                            showMessage("列表中不存在该区,请手动选择学校");
                        }
            }
        }
    }

    /**
     * 打开学校的名字界面，将附带的学校信息传递给学校名称界面
     * @Method: openSchoolName
     */
    private void openSchoolName(String province, String city, String county, String areaId, String type,
            String provinceid, String cityid, String countyId)
    {

        // Packs the names and ids into a CityAndSchool extra under city_msg and starts
        // SchoolNameActivity with request code 1100; onActivityResult closes this screen when a
        // 1100 result comes back with the back flag set.
        Intent intent = new Intent(SchoolAddressActivity.this, SchoolNameActivity.class);
        CityAndSchool cs = new CityAndSchool();
        cs.setProvince(province);
        cs.setCity(city);
        cs.setCounty(county);
        cs.setAreaId(areaId);
        cs.setType(type);
        cs.setProvinceid(provinceid);
        cs.setCityid(cityid);
        cs.setCountyid(countyId);
        intent.putExtra("city_msg", cs);
        startActivityForResult(intent, 1100);
    }

    /**
     * 重置 省份/城市/县市 tab标签的颜色
     * @Method: resetTabColors
     */
    private void resetTabColors()
    {
        provinceView.setTextColor(getResources().getColor(R.color.white));
        provinceView.setBackgroundResource(R.color.layout_background_yellow);
        cityView.setTextColor(getResources().getColor(R.color.white));
        cityView.setBackgroundResource(R.color.layout_background_yellow);
        countyView.setTextColor(getResources().getColor(R.color.white));
        countyView.setBackgroundResource(R.color.layout_background_yellow);
        cityLine.setVisibility(View.VISIBLE);
        provinceLine.setVisibility(View.VISIBLE);
    }

    /**
     * 当选中当前对象时，更新数据显示
     * @Method: onLevelSelected
     */
    private void onLevelSelected(int position, City city)
    {
        // The clicked row's level string picks the branch: 1 shows that province's cities, 2 shows
        // that city's counties, 3 opens the school screen. A row with no sub-list opens the school
        // screen early, with the deeper names and ids left empty.
        level = city.level;
        selectedName = city.name;
        selectedId = city.id;
        if (level.equals("1"))
        {

            resetTabColors();
            cityView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
            cityView.setBackgroundResource(R.color.white);
            provinceLine.setVisibility(View.GONE);
            cityLine.setVisibility(View.GONE);
            provinceView.setText(selectedName);
            provinceId = selectedId;
            provinceIndex = position;
            // 直辖市只列出一个与省同名的市
            if (selectedName.equals("北京") || selectedName.equals("上海") || selectedName.equals("天津")
                    || selectedName.equals("重庆"))
            {
                cities.clear();
                // position indexes cityData.data directly because at level 1 cities holds the
                // top-level entries in the same order.
                tempCity.name = cityData.data.get(position).name;
                tempCity.level = "2";
                cities.add(tempCity);
                adapter.setCities(cities);
                adapter.notifyDataSetChanged();

                // 其他省的情况
            }
            else
            {

                if (CheckUtil.isEmpty(cityData.data.get(position).city))
                {
                    openSchoolName(selectedName, "", "", selectedId, level, provinceId, "", "");
                }
                else
                {
                    cities.clear();
                    // Rows are copied in source order, which the level-2 branch depends on when it
                    // uses the clicked position to index this province's city list.
                    for (int i = 0; i < cityData.data.get(position).city.size(); i++)
                    {
                        tempCity = cityData.data.get(position).city.get(i);
                        cities.add(tempCity);
                    }
                    adapter.setCities(cities);
                    adapter.notifyDataSetChanged();
                }

            }

        }
        else
            if (level.equals("2"))
            {
                resetTabColors();
                countyView.setTextColor(getResources().getColor(R.color.layout_background_yellow));
                countyView.setBackgroundResource(R.color.white);
                cityLine.setVisibility(View.GONE);
                // 北京或者上海等的情况
                if (selectedName.equals("北京") || selectedName.equals("上海") || selectedName.equals("天津")
                        || selectedName.equals("重庆"))
                {
                    cityView.setText(selectedName);
                    cities.clear();
                    // Uses provinceIndex saved at level 1, since position here is only 0 for the
                    // single row. Each district's level is set to 3 in the loaded tree itself, so
                    // a click on it reaches the level-3 branch; an empty district list leaves the
                    // shown list cleared.
                    if (cityData.data.get(provinceIndex).city.size() > 0)
                    {
                        for (int i = 0; i < cityData.data.get(provinceIndex).city.size(); i++)
                        {
                            // 将市级别改为县级别
                            tempCity = cityData.data.get(provinceIndex).city.get(i);
                            tempCity.level = "3";
                            cities.add(tempCity);
                        }
                        adapter.setCities(cities);
                        adapter.notifyDataSetChanged();
                    }

                }
                else
                {
                    // 其他省的情况
                    cityView.setText(selectedName);
                    cityId = selectedId;
                    cities.clear();
                    // position indexes the province's city list, which matches the rows shown
                    // because the level-1 branch filled them in the same order.
                    if (CheckUtil.isEmpty(cityData.data.get(provinceIndex).city.get(position).county))
                    {
                        openSchoolName(provinceView.getText().toString(), selectedName, "", selectedId, level,
                                provinceId, cityId, "");
                    }
                    else
                    {
                        for (int i = 0; i < cityData.data.get(provinceIndex).city.get(position).county.size(); i++)
                        {
                            tempCity = (City) cityData.data.get(provinceIndex).city.get(position).county.get(i);
                            cities.add(tempCity);
                        }
                        adapter.setCities(cities);
                        adapter.notifyDataSetChanged();
                    }

                }

            }
            else
                if (level.equals("3"))
                {
                    // The tab texts supply the province and city names; the clicked row supplies
                    // the county name and the area id.
                    countyView.setText(selectedName);
                    String province = provinceView.getText().toString();
                    String city_temp = cityView.getText().toString();
                    String county_temp = countyView.getText().toString();
                    String areaId = city.id;
                    String level_temp = city.level;

                    countyId = selectedId;
                    // For a municipality the district acts as the city: the level sent is 2, the
                    // district id is sent as city id and the county id is blanked. For example, a
                    // district with id D gives areaId D, cityId D and an empty countyId.
                    if (city_temp.equals("北京") || city_temp.equals("上海") || city_temp.equals("天津")
                            || city_temp.equals("重庆"))
                    {
                        level_temp = "2";
                        cityId = selectedId;
                        countyId = "";
                    }
                    openSchoolName(province, city_temp, county_temp, areaId, level_temp, provinceId, cityId, countyId);
                }
    }
    
    /** 
     * 请求城市列表
     * @Method: requestCityList 
     * @ReturnType: void
     */
    private void requestCityList(){
        // Parses a 200 response into cityData; only a valid, non-empty tree replaces cities with
        // its top level, creates the adapter and then asks about locating. Other status codes show
        // a busy toast, and a 200 that fails parsing or CheckCode leaves the screen unchanged.
        try{
            NetLoading.getInstance().getCityName(SchoolAddressActivity.this, new RequestInfo.NetRequestCallback()
            {
                @Override
                public void requestSuccess(Exception error, int statusCode, String js, boolean isNetData)
                {
                    if (statusCode==200)
                    {
                        cityData = ModelParser.parseModel(js, City.class);
                        if (cityData != null && cityData.CheckCode())
                        {
                            if (!CheckUtil.isEmpty(cityData.data))
                            {
                                cities = new ArrayList<City>();
                                cities.addAll(cityData.data);
                                adapter = new CityAdapter(SchoolAddressActivity.this, cities);
                                listView.setAdapter(adapter);
                                askToLocate();
                            }
                        }
                    }else{
                        ToastUtil.toast("服务器繁忙,请稍后再试!");
                    }
                }
            });
        }catch(Exception e){
        }
    }

	@Override
	protected void initTitleBar() 
	{
		setCenterText("学校的地区");
		setLeftText("返回");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
                // The title-bar back reports false to the caller, unlike the hardware back key and
                // the result path from SchoolNameActivity, which report true; any other type
                // finishes without setting a result.
                if (type == 0)
                {
                	setBackResult(1103, false);
                }
                else
                    if (type == 1)
                    {
                    	setBackResult(1108, false);
                    }
				finish();
				
			}
		});
	}
	
    /**
     * 接收 SchoolNameActivity 传回来的数据(result)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code; a 1100 result with INTENT_RESULT_BACK
        // true passes true on to this screen's caller with the code for its type and closes this
        // screen.
        switch (resultCode)
        {
            // 结束本身的 Activity
            case 1100:
                boolean isBack = data.getBooleanExtra("INTENT_RESULT_BACK", false);
                if (isBack)
                {
                    if (type == 0)
                    {
                        setBackResult(1103, true);
                    }
                    else
                        if (type == 1)
                        {
                            setBackResult(1108, true);
                        }
                    finish();
                }

                break;
        }
    }
    /**
     * TextView的点击事件
     */
	@Override
	public void onClick(View view) 
	{
		// No ids are handled, so the tab clicks registered in initViews have no effect.
		switch(view.getId())
		{
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}
    
    /**
     * 对定位到的地址标记
     * @Method: applyLocatedAddress
     */
    private void applyLocatedAddress()
    {
        AppDataInitializer.getInstance();
        // getInstance() runs before each getLastLocation() read, as on the other locate paths.
        locProvince = AppDataInitializer.getLastLocation().getProvince();// 获取省份
        AppDataInitializer.getInstance();
        locCity = AppDataInitializer.getLastLocation().getCity();// 获取城市
        AppDataInitializer.getInstance();
        locCounty = AppDataInitializer.getLastLocation().getDistrict();// 获取区县
        // The raw names are shown before matching; matchLocatedAddress shortens locProvince
        // afterwards, but this text is not updated.
        nowAddressView.setText(locProvince + locCity + locCounty);
        
        // Matching needs all three parts; a missing one replaces the shown address with a failure
        // text.
        if (!CheckUtil.isEmpty(locProvince) && !CheckUtil.isEmpty(locCity) && !CheckUtil.isEmpty(locCounty))
        {
            matchLocatedAddress();
        }
        else
        {
            nowAddressView.setText("定位失败,请手动选择学校");
        }
    }
    
    
    /**
     * 显示提示框，2秒后自动隐藏
     * @param message
     */
    public void showMessage(String message)
    {
        // A second message while one is showing is dropped rather than queued; each shown message
        // starts its own DismissTimer.
        if (null == popupWindow || !popupWindow.isShowing())
        {
            showPopupMessage(message, rootLayout, 100);
            dismissTimer = new DismissTimer();
            dismissTimer.start();
        }
        else
        {
            return;
        }

    }
    
    /**
     * 提示框定时隐藏的线程
     *
     */
    class DismissTimer extends Thread
    {

        @Override
        public void run()
        {
            super.run();
            try
            {
                // Sleeps 2000 ms off the main thread, then posts message 14 so the dismiss runs on
                // the handler's thread; an interrupt skips the dismiss.
                Thread.sleep(2000);
                handler.sendMessage(handler.obtainMessage(14));
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * Runs on the main thread and handles both the location-ready message and the popup-dismiss
     * message 14.
     */
    class LocateHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg); 
            switch (msg.what)
            {
                // 定位完成
                case LOCATE_MSG:
                    
                    nowAddressView.setText("");
                    AppDataInitializer.getInstance();
                    // A null last location means locating failed; otherwise the three parts are
                    // read and matched.
                    if (CheckUtil.isEmpty(AppDataInitializer.getLastLocation()))
                    {
                        nowAddressView.setText("定位失败,请手动选择学校");
                    }
                    else
                    {
                        applyLocatedAddress();
                    }
                    break;
                // 隐藏提示框
                case 14:
                    // Dismisses only a popup that is still showing, so a popup already closed some
                    // other way is left alone.
                    if (null != popupWindow && popupWindow.isShowing())
                    {
                        popupWindow.dismiss();
                    }
                    break;
            }
        }
    }
    
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Handles the first back-key press here and returns true so the default handling is
        // skipped; repeats from holding the key fall through to the default.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
        {
            if (type == 0)
            {
                setBackResult(1103, true);
            }
            else
                if (type == 1)
                {
                    setBackResult(1108, true);
                }
            finish();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }

        
    }
}
