/*
 * Shows one of five paged document lists, chosen by the type integer: to-do, processed, to-read,
 * read or created items. Pulling the list drives fetchDatasource, which requests a 20-row page
 * through DataExchangeManager and adds the parsed entities to mListData, the list shared with
 * TableAdapter. Tapping a row opens DetailActivity with that entity's ids. A String posted on the
 * default EventBus becomes the search keyword and reloads from page 1. The fragment subscribes to
 * the bus in onCreate and unsubscribes in onDestroy.
 */
package com.dorrenex.mobileoa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.entity.BaseEntity;
import com.dorrenex.entity.DocEntity;
import com.dorrenex.entity.ProcessedEntity;
import com.dorrenex.entity.ReadEntity;
import com.dorrenex.entity.TableAdapter;
import com.dorrenex.entity.ToReadEntity;
import com.dorrenex.entity.TodoEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ContentFragment extends Fragment {

	/**
	 * Values 0 to 4 select the list fetched in fetchDatasource. Any other value fetches nothing.
	 */
	public int mType;
	private List<BaseEntity> mListData;
	private int mPageNo;
	private TableAdapter mAdapter;
	private PullToRefreshListView mListView;
	private ListView actualListView;
	/**
	 * Null until a search arrives, and passed with every list request after that.
	 */
	private String keyword;

	/**
	 * mType is also kept in the fragment arguments, which the system gives back to a fragment it
	 * recreates.
	 */
	public static ContentFragment newInstance(int type) {
		ContentFragment contentFragment = new ContentFragment();
		contentFragment.mType = type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		contentFragment.setArguments(args);
		return contentFragment;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the type back from the arguments, so a fragment the system recreates with the
		// no-argument constructor still knows which list to show.
		mType = getArguments().getInt("type");
		EventBus.getDefault().register(this);

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.tablelist, container, false);
		// The list and the page counter are rebuilt with each view, so a recreated view starts
		// empty and reloads from page 1.
		mListData = new ArrayList<BaseEntity>();
		mPageNo = 1;
		mListView = (PullToRefreshListView) rootView
				.findViewById(R.id.pull_refresh_list);
		AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The row id is used directly as the index into mListData.
				BaseEntity entity = mListData.get((int) id);
				Intent intent = new Intent(getActivity(), DetailActivity.class);
				
				if (entity instanceof TodoEntity) {
					TodoEntity cast_entity = (TodoEntity) entity;

					intent.putExtra("docId", cast_entity.docId);
					intent.putExtra("accId", cast_entity.accId);
					intent.putExtra("docType", cast_entity.docType);
					intent.putExtra("type", "todo");
				}
				else if (entity instanceof ProcessedEntity) {
					ProcessedEntity cast_entity = (ProcessedEntity) entity;

					intent.putExtra("docId", cast_entity.docId);
					intent.putExtra("accId", cast_entity.accId);
					intent.putExtra("docType", cast_entity.docType);
					intent.putExtra("type", "flow");
				}
				else if (entity instanceof ToReadEntity) {
					// The to-read row is removed locally before the detail screen starts, so it
					// disappears at once. The next refresh shows whatever the server returns.
					mListData.remove(entity);
					mAdapter.notifyDataSetChanged();
					ToReadEntity cast_entity = (ToReadEntity) entity;

					intent.putExtra("docId", cast_entity.docId);
					intent.putExtra("accId", cast_entity.accId);
					intent.putExtra("docType", cast_entity.docType);
					intent.putExtra("sourceAccId", cast_entity.sourceAccId);
					intent.putExtra("sourceDocId", cast_entity.sourceDocId);
					intent.putExtra("sourceDocType", cast_entity.sourceDocType);
					intent.putExtra("type", "read");
				}
				else if (entity instanceof ReadEntity) {
					ReadEntity cast_entity = (ReadEntity) entity;

					intent.putExtra("docId", cast_entity.docId);
					intent.putExtra("accId", cast_entity.accId);
					intent.putExtra("docType", cast_entity.docType);
					intent.putExtra("sourceAccId", cast_entity.sourceAccId);
					intent.putExtra("sourceDocId", cast_entity.sourceDocId);
					intent.putExtra("sourceDocType", cast_entity.sourceDocType);
					intent.putExtra("type", "read");
				}
				else if (entity instanceof DocEntity) {
					DocEntity cast_entity = (DocEntity) entity;

					intent.putExtra("docId", cast_entity.docId);
					intent.putExtra("accId", cast_entity.accId);
					intent.putExtra("docType", cast_entity.docType);
					intent.putExtra("type", "flow");
				}
				// An entity of none of these types still starts DetailActivity, but with no
				// extras.
				startActivity(intent);
			}
		};

		PullToRefreshBase.OnRefreshListener2<ListView> refresh_listener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, in abbreviated form,
				// before reloading page 1.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(),
						System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				fetchDatasource(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull-up asks for the next page, and its rows are appended to the current ones.
				fetchDatasource(false);
			}
		};

		mListView.setOnRefreshListener(refresh_listener);
		mListView.setRefreshing(false);
		// BOTH allows pulling from the top to refresh and from the bottom to load the next page.
		mListView.setMode(PullToRefreshBase.Mode.BOTH);

		mAdapter = new TableAdapter(getActivity(), mListData);

		actualListView = mListView.getRefreshableView();
		actualListView.setOnItemClickListener(itemClickListener);
		actualListView.setAdapter(mAdapter);

		// Initial load of page 1, made once the list, listeners and adapter are wired.
		fetchDatasource(true);

		return rootView;
	}

	/**
	 * isRefresh is unboxed, so it must not be null. A refresh resets to page 1, while a load-more
	 * increments first: after a refresh, two pull-ups request pages 2 then 3. A load-more that
	 * fails or adds no rows steps the page number back, so the next one asks for that page again.
	 */
	public void fetchDatasource(Boolean isRefresh) {
		if (!isRefresh) {
			mPageNo++;
		} else {
			mPageNo = 1;
		}
		DataExchangeManager dataManager = new DataExchangeManager(new DataExchangeInterface() {
			@Override
			public void dataExchangeFinish(String response, DataExchangeManager.RequestType tag) {
				
				// Stops the pull spinner first, whatever the reply contains.
				mListView.onRefreshComplete();
				// Size before this reply's rows are added. It is compared at the end to detect a
				// load-more that added nothing.
				int count = mListData.size();

				try {
					// A refresh clears the old rows only when the reply arrives, so the previous
					// rows stay visible while the request is pending.
					if (isRefresh) {
						mListData.clear();
						mAdapter.notifyDataSetChanged();
					}

					JSONObject json = new JSONObject(response);
					// A missing or non-numeric result throws JSONException. The exception is
					// logged, and the list is left as it stands, already cleared on a refresh.
					int result = json.getInt("result");

					if (result == 1) {
						// The request tag, not mType, picks the entity class used for each row of
						// "data".
						if (tag == DataExchangeManager.RequestType.RT_getWaitProcessList) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								TodoEntity entity = new TodoEntity(obj);
								mListData.add(entity);
							}
							mAdapter.notifyDataSetChanged();
						}
						else if (tag == DataExchangeManager.RequestType.RT_getHaveProcessList) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								ProcessedEntity entity = new ProcessedEntity(obj);
								mListData.add(entity);
							}
							mAdapter.notifyDataSetChanged();
						}
						else if (tag == DataExchangeManager.RequestType.RT_getWaitReadList) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								ToReadEntity entity = new ToReadEntity(obj);
								mListData.add(entity);
							}
							mAdapter.notifyDataSetChanged();
						}
						else if (tag == DataExchangeManager.RequestType.RT_getHaveReadList) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								ReadEntity entity = new ReadEntity(obj);
								mListData.add(entity);
							}
							mAdapter.notifyDataSetChanged();
						}
						else if (tag == DataExchangeManager.RequestType.RT_getCreateList) {
							JSONArray jsonArray = json.getJSONArray("data");
							for (int i = 0; i < jsonArray.length(); ++i) {
								JSONObject obj = (JSONObject) jsonArray.get(i);
								DocEntity entity = new DocEntity(obj);
								mListData.add(entity);
							}
							mAdapter.notifyDataSetChanged();

						}
					}
					else {
						// Any result other than 1 shows the server's info text in a centered long
						// toast, but only while the fragment is still attached to an activity.
						if (getActivity() != null) {
							Toast toast = Toast.makeText(getActivity(),
									json.getString("info"), Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block, so a load-more whose reply fails to parse also steps
				// back. For example, if page 4 returns zero rows, mPageNo is left at 3.
				if (!isRefresh && mListData.size() == count) {
					mPageNo--;
				}
			}

			@Override
			public void dataExchangeFailed(String response, DataExchangeManager.RequestType tag) {
				// A network failure undoes a load-more's increment. A refresh has already set page
				// 1.
				if (!isRefresh) {
					mPageNo--;
				}
				// When the fragment is detached, neither the spinner stop nor the toast happens.
				if (getActivity() != null) {
					mListView.onRefreshComplete();
					Toast toast = Toast.makeText(getActivity(), "网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				
			};
		});
		// Each call asks for page mPageNo, 20 rows, for the signed-in user with the current
		// keyword, and passes null as the third argument.
		switch (mType) {
		case 0:
			dataManager.getWaitProcessList(AppManager.getInstance().userEntity.userId, keyword, null, mPageNo, 20);
			break;
		case 1:
			dataManager.getHaveProcessList(AppManager.getInstance().userEntity.userId, keyword, null, mPageNo, 20);
			break;
		case 2:
			dataManager.getWaitReadList(AppManager.getInstance().userEntity.userId, keyword, null, mPageNo, 20);
			break;
		case 3:
			dataManager.getHaveReadList(AppManager.getInstance().userEntity.userId, keyword, null, mPageNo, 20);
			break;
		case 4:
			dataManager.getCreateList(AppManager.getInstance().userEntity.userId, keyword, null, mPageNo, 20);
			break;
		default:
			// An unknown type sends no request.
			break;
		}
	}
	@Override
	public void onDestroy() {
		// Unregistering stops the bus from delivering searches to a destroyed fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	
	@Subscriber
	public void doSearch(String keyword) {
		this.keyword = keyword;
		fetchDatasource(true);
	}
	

}
