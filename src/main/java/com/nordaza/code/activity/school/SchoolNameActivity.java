/*
 * Lets the user pick their child's school from a list fetched for one area and grade, then opens
 * the class-joining screen. onCreate reads the area from the "city_msg" extra and builds the
 * views, then loadSchools sends the request. On success the callback merges the per-letter lists A
 * to Z into allSchools, and refreshList binds them to a pinned-header list with a letter bar.
 * Tapping a school opens a confirmation dialog whose cancel callback runs joinClass, which starts
 * JoinClassActivity. If the server reports a failed code or returns no data, a single "其它" entry
 * is shown instead.
 */
package com.nordaza.code.activity.school;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.volley.ext.RequestInfo;
import com.nordaza.code.base.BaseActivity;
import com.nordaza.code.model.entity.CityAndSchool;
import com.nordaza.code.model.entity.SchoolNameEntity;
import com.nordaza.code.net.NetLoading;
import com.nordaza.code.util.CheckUtil;
import com.nordaza.code.util.ModelParser;
import com.nordaza.code.util.PreferencesUtil;
import com.nordaza.code.util.ToastUtil;
import com.nordaza.code.widget.DialogManager;
import com.nordaza.code.widget.listviewutils.BladeView;
import com.nordaza.code.activity.homework.view.PinnedHeaderListView;
import com.nordaza.code.widget.listviewutils.adapter.SchoolListAdapter;
import com.nordaza.xbz1l.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SchoolNameActivity extends BaseActivity implements View.OnClickListener {

	private SchoolListAdapter adapter = null;

	/**
	 * Its length, 26, sizes sectionCounts.
	 */
	private String[] sectionLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
			"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	/**
	 * indexOf on a one-letter sort key gives its bucket from 0 to 25, e.g. "C" gives 2.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private String province = "";
	private String city = "";
	private String county = "";
	private String areaId = "";
	private String grade = "";
	/**
	 * Holds the last parsed reply, whose data field carries one school list per letter.
	 */
	private SchoolNameEntity response = null;
	/**
	 * Collects schools from every letter bucket in A to Z order. It is created in onCreate before
	 * loadSchools, so addSchools can append to it.
	 */
	private List<SchoolNameEntity> allSchools = null;
	/**
	 * The list shown by the adapter and scanned by the letter bar. loadSchools replaces it with
	 * allSchools, and addOtherSchoolOption replaces it with a one-entry list.
	 */
	private List<SchoolNameEntity> schools = new ArrayList<SchoolNameEntity>();
	private PinnedHeaderListView listView;
	private BladeView letterBar = null;
	private RelativeLayout layout = null;
	/**
	 * Per-letter school counts, filled only by setSchools.
	 */
	private int[] sectionCounts;
	private String provinceId = "";
	private String cityId = "";
	private String countyId = "";

	private CityAndSchool cityAndSchool = null;

	/**
	 * Set when a row is tapped. joinClass reads its id.
	 */
	public SchoolNameEntity selectedSchool = null;

	protected static final String emptyValue = null;

	/**
	 * Copied from selectedSchool.name. joinClass compares it with "其它" to decide what to send.
	 */
	public String selectedSchoolName = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_name_activity);

		// The launching Intent must carry a CityAndSchool under "city_msg"; without it the getter
		// calls below throw.
		cityAndSchool = (CityAndSchool) getIntent().getSerializableExtra("city_msg");
		province = cityAndSchool.getProvince();
		city = cityAndSchool.getCity();
		county = cityAndSchool.getCounty();

		areaId = cityAndSchool.getAreaId();
		// The type string becomes the grade, which loadSchools parses as an integer.
		grade = cityAndSchool.getType();

		provinceId = cityAndSchool.getProvinceid();
		cityId = cityAndSchool.getCityid();
		countyId = cityAndSchool.getCountyid();
		// initViews must run before loadSchools, because the request callbacks use letterBar and
		// listView.
		initViews();
		allSchools = new ArrayList<SchoolNameEntity>();
		loadSchools();
	}

	@Override
	protected void initTitleBar() {
		setCenterText("孩子的学校");
		setLeftText("修改地区");
		setLeftClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Sends result 1100 with false, as the back key does when exitOnDoubleBack is off.
				// A completed join sends true instead.
				setBackResult(1100, false);
				finish();
			}
		});
		setRightTextAndClick("没有我的学校?", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.getInstance().showConfirmDialog(SchoolNameActivity.this, "添加学校，请拨打",
						"400-000-0000", null, "拨打电话", "知道了", new DialogManager.OkCancelListener() {
							@Override
							public void clickOk(String content) {

								try {
									// ACTION_CALL dials at once. Any exception, such as a
									// SecurityException when call permission is missing, is only
									// printed.
									Intent phoneIntent = new Intent("android.intent.action.CALL",
											Uri.parse("tel:" + "4000000000"));
									startActivity(phoneIntent);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							@Override
							public void clickCancel() {
							}
						});
			}

		});
	}

	@Override
	public void onClick(View v) {

	}

	private void initViews() {
		layout = (RelativeLayout) findViewById(R.id.school_name_layout);
		listView = (PinnedHeaderListView) findViewById(R.id.mListView);
		letterBar = (BladeView) findViewById(R.id.mLetterListView);
		// Stays hidden until refreshList has a non-empty list.
		letterBar.setVisibility(View.GONE);
		letterBar.setOnItemClickListener(new BladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null) {
					// Jump to the first school whose sort key matches the tapped letter
					int position = 0;
					// Linear scan for an exact sortKey match. With keys A, A, C, tapping "C"
					// selects position 2. A letter with no school leaves position at 0, so the
					// list jumps to the top.
					for (int i = 0; i < schools.size(); i++) {
						if (schools.get(i).getSortKey().compareTo(s) == 0) {
							position = i;
							break;
						}
					}
					listView.setSelection(position);
				}
			}
		});
	}

	private void joinClass() {

		// Without a network only a hint dialog appears and nothing is started.
		if (!isNetworkAvailable(this)) {
			DialogManager.getInstance().showNoContentHint(SchoolNameActivity.this, true, null, "",
					"没有网络哦,\n快把网络打开吧!", "知道了", new DialogManager.OkCancelListener() {
						@Override
						public void clickOk(String s) {
						}

						@Override
						public void clickCancel() {

						}
					});
		} else {
			// Only a user with a non-empty stored USER_ID_LOGIN goes on; otherwise the call does
			// nothing.
			String uid = (String) PreferencesUtil.getPreferences("USER_ID_LOGIN", "");
			if (!CheckUtil.isEmpty(uid)) {
				Intent intent = new Intent(SchoolNameActivity.this, JoinClassActivity.class);

				// The "其它" placeholder has no real id, so "noid" is sent without area ids. A real
				// school sends its id plus the three area ids from the intent.
				if (selectedSchoolName.compareTo("其它") == 0) {
					intent.putExtra("schoolid", "noid");
				} else {
					intent.putExtra("schoolid", selectedSchool.id);
					intent.putExtra("province_id", provinceId);
					intent.putExtra("city_id", cityId);
					intent.putExtra("county_id", countyId);
				}
				// Started with request code 1102. onActivityResult acts on result code 1102 from
				// the child.
				startActivityForResult(intent, 1102);
			}
		}
	}

	/**
	 * Orders schools by String order of sortKey, so "B" comes before "C". The Comparator is raw,
	 * so both arguments are cast to SchoolNameEntity.
	 */
	public class SortKeyComparator implements Comparator {

		@Override
		public int compare(Object first, Object second) {
			int compareResult = 0;
			compareResult = compareKeys((SchoolNameEntity) first, (SchoolNameEntity) second);
			return compareResult;
		}

		public int compareKeys(SchoolNameEntity first, SchoolNameEntity second) {
			int compareResult = 0;
			compareResult = first.getSortKey().compareTo(second.getSortKey());

			return compareResult;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on the result code set by the child. Only 1102 with INTENT_RESULT_BACK true
		// closes this screen, reporting 1100 with true to its caller.
		switch (resultCode) {
		case 1102:
			if (data.getBooleanExtra("INTENT_RESULT_BACK", false)) {
				setBackResult(1100, true);
				finish();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sorts the given list, copies it into schools and counts schools per letter. Each sort key
	 * must be a single letter from A to Z: any other key makes indexOf return -1, and the count
	 * update throws. A null list only hides the letter bar.
	 */
	private void setSchools(List<SchoolNameEntity> result) {
		if (result != null) {
			letterBar.setVisibility(View.VISIBLE);
			Collections.sort(result, new SortKeyComparator());
			if (!CheckUtil.isEmpty(schools) && schools.size() > 0) {
				schools.clear();
			}
			schools.addAll(result);
			sectionCounts = new int[sectionLetters.length];
			sectionCounts[0] = 0;
			for (int i = 0; i < result.size(); i++) {
				int letterIndex = ALPHABET.indexOf(result.get(i).getSortKey());
				sectionCounts[letterIndex]++;
			}
		} else {
			letterBar.setVisibility(View.GONE);
		}
	}

	private long lastBackTime = 0;
	public boolean exitOnDoubleBack = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_ = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key-down acts. Repeats from a held key go to the superclass.
			if (event.getRepeatCount() == 0) {
				// A second back press within two seconds exits the app
				if (exitOnDoubleBack) {
					// Example: a press at 0 ms shows the toast and records the time, and a press
					// at 1500 ms exits. A press at 2500 ms shows the toast again and restarts the
					// window.
					if (System.currentTimeMillis() - lastBackTime > 2000) {
						ToastUtil.toast(getResources().getString(R.string.exit_info));
						lastBackTime = System.currentTimeMillis();
					} else {
						finish();
						// Ends the process after finishing this activity.
						System.exit(0);
					}
				} else {
					setBackResult(1100, false);
					finish();
				}
				return_ = true;
			} else {
				return_ = super.onKeyDown(keyCode, event);
			}
			break;

		default:
			return_ = super.onKeyDown(keyCode, event);
			break;
		}
		return return_;
	}

	private void loadSchools() {
		// Both areaId and grade are required. Otherwise a "信息不完整" toast is shown and no request is
		// sent.
		if (!CheckUtil.isEmpty(areaId) && !CheckUtil.isEmpty(grade)) {
			NetLoading.getInstance().getSchoolName(SchoolNameActivity.this, areaId,
					String.valueOf(Integer.valueOf(grade).intValue() - 1), new RequestInfo.NetRequestCallback() {

						@Override
						public void requestSuccess(Exception e, int statusCode, String response, boolean showDrawble) {
							// Any status other than 200 only shows a toast and leaves the list as
							// it was.
							if (statusCode == 200) {
								SchoolNameActivity.this.response = ModelParser.parseModel(response,
										SchoolNameEntity.class);
								if (SchoolNameActivity.this.response.CheckCode()) {
									if (SchoolNameActivity.this.response.data != null) {
										// Buckets are appended in A to Z order, so allSchools is
										// grouped by letter without sorting. addSchools skips null
										// and empty buckets.
										addSchools(SchoolNameActivity.this.response.data.A);
										addSchools(SchoolNameActivity.this.response.data.B);
										addSchools(SchoolNameActivity.this.response.data.C);
										addSchools(SchoolNameActivity.this.response.data.D);
										addSchools(SchoolNameActivity.this.response.data.E);
										addSchools(SchoolNameActivity.this.response.data.F);
										addSchools(SchoolNameActivity.this.response.data.G);
										addSchools(SchoolNameActivity.this.response.data.H);
										addSchools(SchoolNameActivity.this.response.data.I);
										addSchools(SchoolNameActivity.this.response.data.J);
										addSchools(SchoolNameActivity.this.response.data.K);
										addSchools(SchoolNameActivity.this.response.data.L);
										addSchools(SchoolNameActivity.this.response.data.M);
										addSchools(SchoolNameActivity.this.response.data.N);
										addSchools(SchoolNameActivity.this.response.data.O);
										addSchools(SchoolNameActivity.this.response.data.P);
										addSchools(SchoolNameActivity.this.response.data.Q);
										addSchools(SchoolNameActivity.this.response.data.R);
										addSchools(SchoolNameActivity.this.response.data.S);
										addSchools(SchoolNameActivity.this.response.data.T);
										addSchools(SchoolNameActivity.this.response.data.U);
										addSchools(SchoolNameActivity.this.response.data.V);
										addSchools(SchoolNameActivity.this.response.data.W);
										addSchools(SchoolNameActivity.this.response.data.X);
										addSchools(SchoolNameActivity.this.response.data.Y);
										addSchools(SchoolNameActivity.this.response.data.Z);
										// schools now refers to the same list object as
										// allSchools.
										schools = allSchools;
										refreshList();
									} else {
										// Reached when the code check passes but data is null. The
										// next else covers a failed code check.
										addOtherSchoolOption();
									}
								} else {
									addOtherSchoolOption();
								}
							} else {
								ToastUtil.toast("连接服务器失败");
							}
						}
					});
		} else {
			ToastUtil.toast("信息不完整");
		}
	}

	private void addOtherSchoolOption() {
		List<SchoolNameEntity> data = new ArrayList<SchoolNameEntity>();
		// The placeholder's sort key "Q" files it under that letter in the bar. joinClass
		// recognizes it by the name "其它".
		data.add(new SchoolNameEntity("", "其它", "", "Q"));
		schools = data;
		refreshList();
	}

	private void addSchools(List<SchoolNameEntity> data) {
		// Null and empty lists are ignored, so absent letters add nothing.
		if (!CheckUtil.isEmpty(data) && data.size() > 0) {
			for (int i = 0; i < data.size(); i++) {
				allSchools.add(data.get(i));
			}
		}
	}

	private void refreshList() {
		// An empty list goes to the else branch, which shows the placeholder. The placeholder has
		// one entry, so the nested refreshList call takes this branch and stops there.
		if (schools.size() > 0 && schools != null) {
			letterBar.setVisibility(View.VISIBLE);
			// The adapter is built once. Later calls pass the new list through updateData and
			// notify the list.
			if (adapter == null) {
				adapter = new SchoolListAdapter(schools, this,
						new SchoolListAdapter.OnSchoolSelectListener() {

							@Override
							public void onSchoolSelected(SchoolNameEntity entity) {

								selectedSchool = entity;
								selectedSchoolName = selectedSchool.name;
								// The dialog shows city, county and school name joined. Only the
								// cancel callback acts, by calling joinClass; clickOk does
								// nothing.
								DialogManager.getInstance().showConfirmDialog(SchoolNameActivity.this, "请确定\n您的学校是:",
										city + county + selectedSchoolName, null, "返回修改", "OK,提交",
										new DialogManager.OkCancelListener() {
											@Override
											public void clickOk(String s) {

											}

											@Override
											public void clickCancel() {
												joinClass();
											}
										});
							}

						});

				listView.setAdapter(adapter);
				listView.setOnScrollListener(adapter);
				// The list_group_item layout is inflated as the header pinned at the top of the
				// list.
				listView.setPinnedHeader(LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.list_group_item, listView, false));
			} else {
				if (adapter != null) {
					adapter.updateData(schools);
					adapter.notifyDataSetChanged();
				}
			}
		} else {
			letterBar.setVisibility(View.GONE);
			addOtherSchoolOption();
		}
	}
}
