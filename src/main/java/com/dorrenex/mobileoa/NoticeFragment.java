/*
 * Shows a searchable, pageable list of notices for the logged-in user and opens a detail screen
 * for a tapped row. The view first loads page one through getNoticeList, which also creates the
 * shared PageBean. Pull-down and pull-up then call getMoreData, which reuses that page to reload
 * from page one or to append the next page. Both loaders fill the same datas list behind the
 * adapter and send the title and sender filters last taken by the search button, so paging stays
 * within the current search.
 */
package com.dorrenex.mobileoa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrenex.adapter.NoticeAdapter;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.NoticeEntity;
import com.dorrenex.entity.PageBean;
import com.dorrenex.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeFragment extends Fragment implements View.OnClickListener {

	private EditText editSearchTitle, editSearchSendPerson;
	private Button btnSearch;
	private PullToRefreshListView pullListView;
	/**
	 * Rows behind the adapter; getNoticeList replaces its contents, while getMoreData clears it on
	 * a refresh and appends to it on a pull-up.
	 */
	private List<NoticeEntity> datas;
	private NoticeAdapter adapter;
	/**
	 * Null until getNoticeList runs, so getMoreData must not be called before the first load; each
	 * search replaces it with a fresh page one.
	 */
	private PageBean page;

	/**
	 * Filters sent with every request, paging included; both are null until the search button is
	 * first pressed.
	 */
	private String searchTitle, searchSendPreson;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_notice_list, container,
				false);

		editSearchTitle = (EditText) v.findViewById(R.id.editSearchTitle);
		editSearchSendPerson = (EditText) v
				.findViewById(R.id.editSearchSendPerson);
		btnSearch = (Button) v.findViewById(R.id.btnSearch);
		pullListView = (PullToRefreshListView) v
				.findViewById(R.id.pull_refresh_list);

		btnSearch.setOnClickListener(this);

		// The adapter is attached before the first load so the reply callback has a list and an
		// adapter to update.
		datas = new ArrayList<NoticeEntity>();
		adapter = new NoticeAdapter(getActivity(), datas);
		pullListView.setAdapter(adapter);
		getNoticeList();

		PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMoreData(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getMoreData(false);
			}
		};

		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getActivity()
						.getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				getMoreData(false);
			}
		});

		// With Mode.BOTH set below, a pull-down reloads from page one and stamps the refresh time,
		// while a pull-up fetches the next page.
		pullListView.setOnRefreshListener(refreshListener);

		pullListView.setMode(PullToRefreshBase.Mode.BOTH);

		pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions from this list run one ahead of datas, so the row at position 1 is
				// datas index 0.
				NoticeEntity entity = datas.get(position - 1);
				Intent intent = new Intent(getActivity(),
						NoticeDetailActivity.class);
				intent.putExtra(
						"docId", entity.getDocId());
				intent.putExtra(
						"accId", entity.getAccId());
				intent.putExtra("docType", entity.getDocType());
				intent.putExtra("type", "todo");
				startActivity(intent);
			}
		});

		return v;
	}

	@Override
	public void onClick(View v) {
		if (v == btnSearch) {
			searchTitle = editSearchTitle.getText().toString();
			searchSendPreson = editSearchSendPerson.getText().toString();
			// Reloads from page one with the new filters, then drops focus and hides the keyboard
			// for both fields.
			getNoticeList();

			editSearchTitle.clearFocus();
			editSearchSendPerson.clearFocus();

			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(editSearchTitle.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(editSearchSendPerson.getWindowToken(),
					0);
		}
	}

	private void getNoticeList() {
		DataExchangeManager dataManager = new DataExchangeManager(
				new DataExchangeInterface() {
					@Override
					public void dataExchangeFinish(String oResultData,
							DataExchangeManager.RequestType tag) {
						try {
							JSONObject jsonObject = new JSONObject(oResultData);
							int result = jsonObject.getInt("result");
							// Any other result leaves the list as it was, with no message.
							if (result == 1) {
								JSONArray array = jsonObject
										.getJSONArray("data");
								// Cleared before filling, so a new search shows only its own
								// matches; an empty array leaves the list empty and shows a
								// notice.
								datas.clear();

								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										NoticeEntity entity = new NoticeEntity(
												array.getJSONObject(i));
										datas.add(entity);
									}
									adapter.setDatas(datas);
									adapter.notifyDataSetChanged();
								} else {
									adapter.setDatas(datas);
									adapter.notifyDataSetChanged();
									ToastUtil.showMsg(getActivity(), "暂无数据！",
											Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void dataExchangeFailed(String oResultData,
							DataExchangeManager.RequestType tag) {
						// The callback can arrive after the fragment is detached, when getActivity
						// is null, so the toast is skipped then.
						if (getActivity() != null) {
							ToastUtil.showLongMsg(getActivity(),
									"网络连接失败，请检查你的网络设置");
						}
					}
				});
		// Every full load starts a new page at number 1 with 10 rows, so paging after a search
		// restarts from the first page.
		page = new PageBean();
		page.setPageNo(1);
		page.setPageSize(10);
		dataManager.getNoticeList(page,
				AppManager.getInstance().userEntity.getUserId(), searchTitle,
				searchSendPreson);
	}

	/**
	 * Keeps using the page created by getNoticeList. For example, after the first load at page 1,
	 * a pull-up asks for page 2 and a pull-down resets to 1. A pull-up that fails or adds no rows
	 * steps the page back, so the next one asks for that page again.
	 */
	public void getMoreData(Boolean isRefresh) {
		if (isRefresh) {
			page.setPageNo(1);
		}else {
			page.setPageNo(page.getPageNo() + 1);
		}
		
		DataExchangeManager dataManager = new DataExchangeManager(
				new DataExchangeInterface() {

					@Override
					public void dataExchangeFinish(String oResultData,
							DataExchangeManager.RequestType tag) {
						// The pull indicator is stopped first so it ends even if the reply cannot
						// be parsed.
						pullListView.onRefreshComplete();
						// Row count before this reply, used below to tell whether a pull-up added
						// anything.
						int count = datas.size();
						try {
							JSONObject jsonObject = new JSONObject(oResultData);
							int result = jsonObject.getInt("result");
							if (result == 1) {
								// Old rows are cleared only once a result of 1 arrives, so a
								// refresh that fails keeps the current list.
								if (isRefresh) {
									datas.clear();
								}
								JSONArray array = jsonObject
										.getJSONArray("data");
								if (array != null && array.length() > 0) {
									for (int i = 0; i < array.length(); i++) {
										NoticeEntity entity = new NoticeEntity(
												array.getJSONObject(i));
										datas.add(entity);
									}
									adapter.notifyDataSetChanged();
								} else {
									adapter.notifyDataSetChanged();
									ToastUtil.showMsg(getActivity(), "暂无数据！",
											Toast.LENGTH_LONG);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// This also covers a result other than 1 or an unparsable reply: a pull-up
						// for page 3 that leaves the list at 20 rows sets the page back to 2.
						if (!isRefresh && datas.size() == count) {
							page.setPageNo(page.getPageNo() - 1);
						}
					}

					@Override
					public void dataExchangeFailed(String oResultData,
							DataExchangeManager.RequestType tag) {
						// The page is stepped back even when the fragment is detached; only the
						// indicator and the toast need the activity.
						if (!isRefresh) {
							page.setPageNo(page.getPageNo() - 1);
						}
						if (getActivity() != null) {
							pullListView.onRefreshComplete();
							ToastUtil.showLongMsg(getActivity(),
									"网络连接失败，请检查你的网络设置");
						}
					}
				});
		dataManager.getNoticeList(page, AppManager.getInstance().userEntity.getUserId(), searchTitle, searchSendPreson);
	}

}
