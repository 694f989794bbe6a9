/*
 * Shows one notice's details in a sectioned list: the title and info fields, the attachments, and
 * the body content. onCreate reads the document ids from the intent and requests the file info,
 * blocking behind a progress dialog until a callback arrives. A reply with result 1 hands its data
 * object to setupListView, which builds a three-section adapter. Attachment rows check the local
 * mmoa/ folder to label their button as view or download, and onClickDownloadButton either opens
 * the stored file or downloads it and switches the button to the view state.
 */
package com.dorrenex.mobileoa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.applidium.headerlistview.HeaderListView;
import com.applidium.headerlistview.SectionAdapter;
import com.dorrenex.common.AppManager;
import com.dorrenex.common.DataExchangeInterface;
import com.dorrenex.common.DataExchangeManager;
import com.dorrenex.common.FileDownloader;
import com.dorrenex.common.FileUtils;
import com.dorrenex.common.ViewDoc;
import com.dorrenex.util.ListenerHelper;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDetailActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Request parameters taken from the intent extras docId, accId and docType; each is null when
	 * its extra is absent.
	 */
	private String mDocId;
	private String mAccId;
	private String mDocType;
	/**
	 * Data object of the last reply whose result was 1; it is not set otherwise.
	 */
	private JSONObject mJsonData;
	private HeaderListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
		Intent intent = getIntent();
		mDocId = intent.getStringExtra("docId");
		mAccId = intent.getStringExtra("accId");
		mDocType = intent.getStringExtra("docType");

		/* 绑定页面控件 */
		ListenerHelper.bindOnCLickListener(this, new int[] { R.id.btnBack});
		mListView = (HeaderListView) findViewById(R.id.list);

		// Indeterminate and not cancelable, so the user waits until one of the two callbacks
		// dismisses it.
		final ProgressDialog progressDialog = ProgressDialog.show(this, null,
				null, true, false);
		DataExchangeManager dataManager = new DataExchangeManager(
				new DataExchangeInterface() {

					@Override
					public void dataExchangeFailed(String info,
							DataExchangeManager.RequestType type) {
						progressDialog.dismiss();
						Toast toast = Toast.makeText(getApplicationContext(),
								"网络连接失败，请检查你的网络设置", Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER_HORIZONTAL
								| Gravity.CENTER, 0, 0);
						toast.show();
					}

					@Override
					public void dataExchangeFinish(String info,
							DataExchangeManager.RequestType type) {
						progressDialog.dismiss();
						try {
							JSONObject object = new JSONObject(info);
							// A result of 1 marks success; any other value shows the reply's info
							// text as a toast. A reply that is not valid JSON or lacks these keys
							// is only logged, and the list gets no adapter.
							int result = object.getInt("result");
							if (result == 1) {
								mJsonData = object.getJSONObject("data");
								setupListView(mJsonData);
							} else {
								Toast toast = Toast.makeText(
										getApplicationContext(),
										object.getString("info"),
										Toast.LENGTH_LONG);
								toast.setGravity(Gravity.CENTER_HORIZONTAL
										| Gravity.CENTER, 0, 0);
								toast.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				});

		// Requires AppManager to hold a user entity; its id and name are sent along with the
		// document ids.
		dataManager.getFileInfo(AppManager.getInstance().userEntity.userId,
				AppManager.getInstance().userEntity.userName, mDocType, mDocId,
				mAccId);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Opens an attachment already saved under mmoa/, or downloads it there. fileName is first
	 * reduced to its last path part, so both branches use the same local name the list rows check.
	 * A .wps file opens only if one of two WPS package names is installed; otherwise an alert says
	 * so. btn is captured so the download callbacks can switch it to the view text and red
	 * background on success, or back to the download text on failure.
	 */
	public void onClickDownloadButton(String url, String fileName,
			boolean downloaded, Button btn) {
		final Button btn_f = btn;
		fileName = localFileName(fileName);
		if (downloaded) {
			FileUtils fileUtils = new FileUtils();
			java.io.File file = fileUtils.FileObject("mmoa/" + fileName);
			// The extension is the part after the last dot, compared case-sensitively; for
			// 'memo.v2.wps' it is 'wps'.
			String[] comps = fileName.split("\\.");
			if (comps[comps.length - 1].equals("wps")) {
				if (isInstallByread("cn.wps.moffice")
						|| isInstallByread("cn.wps.moffice_eng")) {
					ViewDoc vd = new ViewDoc();
					vd.openFile(getApplicationContext(), file);
				} else {
					new AlertDialog.Builder(this)
							.setTitle("系统提示")
							.setMessage("您的手机暂无WPS Office办公软件,请先安装")
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {

										}
									}).create().show();

				}
			} else {
				ViewDoc vd = new ViewDoc();
				vd.openFile(getApplicationContext(), file);
			}
		} else {
			FileDownloader downloader = new FileDownloader();
			downloader.downloadFile(url, "mmoa/", fileName,
					new FileDownloader.onDownloadListener() {

						@Override
						public void onDownloadFinished(int result) {
							Toast toast = Toast
									.makeText(getApplicationContext(), "下载完成",
											Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							btn_f.setText("查看");
							btn_f.setBackgroundResource(R.color.light_red);
						}

						@Override
						public void onDownloadFailed(String info) {
							Toast toast = Toast.makeText(
									getApplicationContext(), info,
									Toast.LENGTH_LONG);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
							btn_f.setText("下载");
						}
					});
		}

	}
	
	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * case returns false.
	 */
	private boolean isInstallByread(String packageName) {
		PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(packageName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo = null;
			e.printStackTrace();
		}
		return packageInfo != null;
	}

	/**
	 * Keeps only the last path component, so 'files/report.pdf' is stored locally as 'report.pdf'.
	 */
	private static String localFileName(String fileName) {
		return new File(fileName).getName();
	}
	
	/**
	 * Splits docInfo into the entry labelled 内容, kept as the body for section 2, and all other
	 * entries for section 0; a later matching entry replaces an earlier one. Parsing stops at the
	 * first JSON error, so the fields not yet read keep their defaults: empty arrays and a null
	 * title and content.
	 */
	private void setupListView(JSONObject json) {
		JSONArray docInfoJsonArray_tmp = new JSONArray();
		JSONObject docContent = null;
		
		JSONArray attachJsonArray_tmp = new JSONArray();
		String docTitle_tmp = null;
		try {
			JSONArray docInfoArray = json.getJSONArray("docInfo");
			for (int i = 0; i < docInfoArray.length(); i++) {
				JSONObject obj = docInfoArray.getJSONObject(i);
				if("内容".equals(obj.getString("label")))
				{
					docContent = obj ;
				}else
				{
					docInfoJsonArray_tmp.put(obj);
				}
			}
			attachJsonArray_tmp = json.getJSONArray("attachmentList");
			docTitle_tmp = json.getString("docTitle");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Copied into final locals so the anonymous adapter can capture them.
		final JSONArray docInfoJsonArray = docInfoJsonArray_tmp;
		final JSONArray attachJsonArray = attachJsonArray_tmp;
		final String docTitle = docTitle_tmp;
		final JSONObject docFinalContent = docContent;
		SectionAdapter adapter = new SectionAdapter() {

			@Override
			public int numberOfSections() {
				return 3;
			}

			// Section 0 has the title row plus one row per info entry, so four entries give five
			// rows. Section 1 has one row per attachment, or one placeholder row when there are
			// none. Section 2 has one content row.
			@Override
			public int numberOfRows(int section) {
				int i = 1;
				if (section == 0) {
					i = docInfoJsonArray.length() + 1;
				} else if (section == 1) {
					if (attachJsonArray.length() > 0)
						i = attachJsonArray.length();
				}
				return i;
			}

			@Override
			public Object getRowItem(int section, int row) {
				return null;
			}

			@Override
			public boolean hasSectionHeaderView(int section) {
				// Only the attachment and content sections get headers; the title row opens the
				// list directly.
				return section != 0;
			}

			@Override
			public View getRowView(int section, final int row,
					View convertView, ViewGroup parent) {
				TableCell cell = null;
				View view = null;

				// row views are always inflated anew, convertView is not reused
				if (view == null) {

					cell = new TableCell();

					// Each kind of row inflates its own layout and fills only the matching
					// TableCell fields; the rest stay null, which the null checks below rely on.
					if (section == 0 && row == 0) {
						view = LayoutInflater.from(NoticeDetailActivity.this)
								.inflate(R.layout.detail_list_title, null);
						cell.titleLabel = (TextView) view
								.findViewById(R.id.title);
					} else if (section == 0) {
						view = LayoutInflater.from(NoticeDetailActivity.this)
								.inflate(R.layout.detail_list, null);
					    cell.imageView = (ImageView) view.findViewById(R.id.image);
						cell.textLabel = (TextView) view.findViewById(R.id.text);
						cell.detailLabel = (TextView) view.findViewById(R.id.detail);

					} else if (section == 1) {
						view = LayoutInflater.from(NoticeDetailActivity.this)
								.inflate(R.layout.detail_list, null);
						cell.imageView = (ImageView) view.findViewById(R.id.image);
						cell.textLabel = (TextView) view.findViewById(R.id.text);
						cell.detailLabel = (TextView) view.findViewById(R.id.detail);
						cell.downloadButton = (Button) view.findViewById(R.id.download);
						cell.editButton = (Button) view.findViewById(R.id.icabEdit);
						// The button starts as view with a red background when the file is already
						// in mmoa/, and as download otherwise.
						if (cell.downloadButton != null) {
							try {
								JSONObject jo = attachJsonArray
										.getJSONObject(row);
								String fileName = localFileName(jo.getString("fileName"));
								FileUtils fileUtils = new FileUtils();
								if (fileUtils.isFileExist("mmoa/" + fileName)) {
									cell.downloadButton.setText("查看");
									cell.downloadButton.setBackgroundResource(
											R.color.light_red);
								} else {
									cell.downloadButton.setText("下载");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

							cell.downloadButton
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Existence is checked again at click time because a
											// download may have finished after the row was built;
											// a missing file shows the in-progress text before the
											// download starts.
											try {
												JSONObject jobj = attachJsonArray
														.getJSONObject(row);
												String docUrl = jobj
														.getString("fileViewUrl");
												String fileName = localFileName(jobj
														.getString("fileName"));
												FileUtils fileUtils = new FileUtils();
												boolean isExist = fileUtils
														.isFileExist("mmoa/"
																+ fileName);
												if(isExist == false)
												{
													Button btn = (Button)v ;
													btn.setText("下载中");
												}
												onClickDownloadButton(docUrl,
														fileName, isExist,
														(Button) v);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									});
						}
					} else {
						view = LayoutInflater.from(NoticeDetailActivity.this)
								.inflate(R.layout.detail_list_content, null);
						cell.imageView = (ImageView) view.findViewById(R.id.image);
						cell.textLabel = (TextView) view.findViewById(R.id.text);
						cell.tvContent = (TextView) view.findViewById(R.id.tvContent);
					}
					view.setTag(cell);

				}

				if (section == 0 && row == 0) {
					if (cell != null && cell.titleLabel != null) {
						cell.titleLabel.setText(docTitle);
					}
				} else if (section == 0) {
					if (cell != null && cell.textLabel != null) {
						cell.textLabel.setVisibility(View.VISIBLE);
					}
					try {
						// row - 1 skips the title row, so row 1 shows info entry 0.
						JSONObject json = docInfoJsonArray.getJSONObject(row - 1);
						String labelString = json.getString("label");
						if (cell != null && cell.textLabel != null) {
							cell.textLabel.setText(labelString + " : ");
						}
						String valString = json.getString("value");
						// A value with exactly one dot, under a label containing the time or
						// deadline word, keeps only the part before the dot, so '12:30:00.0'
						// becomes '12:30:00'. Values with no dot or several dots stay unchanged.
						String[] comps = valString.split("\\.");
						if (comps.length == 2) {
							String cmp = "时间";
							boolean isTime = labelString.toLowerCase()
									.contains(cmp.toLowerCase());
							if (isTime) {
								valString = comps[0];
							} else {
								String cmp1 = "期限";
								boolean isDeadline = labelString.toLowerCase()
										.contains(cmp1.toLowerCase());
								if (isDeadline) {
									valString = comps[0];
								}
							}
						}
						if (cell != null && cell.textLabel != null && cell.detailLabel != null) {
							cell.detailLabel.setText(valString);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (section == 1) {
					try {
						// With attachments, every view in the row is made visible and filled; with
						// none, only the text label stays, showing the placeholder 无.
						if (attachJsonArray.length() > 0) {
							if (cell != null) {
								if (cell.detailLabel != null) {
									cell.detailLabel.setVisibility(View.VISIBLE);
								}
								if (cell.textLabel != null) {
									cell.textLabel.setVisibility(View.VISIBLE);
								}
								if (cell.imageView != null) {
									cell.imageView.setVisibility(View.VISIBLE);
								}
								if (cell.downloadButton != null) {
									cell.downloadButton.setVisibility(View.VISIBLE);
								}
							}
							JSONObject json = attachJsonArray.getJSONObject(row);
							String docFileName = json.getString("fileName");// 内容文档名称
							// The icon follows the part after the last dot, compared
							// case-sensitively; a name with no dot gets no icon, and an unlisted
							// extension gets the generic one.
							String[] comps = docFileName.split("\\.");
							if (comps.length > 1) {
								if (cell != null && cell.imageView != null) {
									String ext = comps[comps.length - 1];
									if (ext.equals("doc") || ext.equals("docx")) {
										cell.imageView.setBackgroundResource(R.drawable.doc);
									} else if (ext.equals("pdf")) {
										cell.imageView.setBackgroundResource(R.drawable.pdf);
									} else if (ext.equals("png")) {
										cell.imageView.setBackgroundResource(R.drawable.pic);
									} else if (ext.equals("jpg")
											|| ext.equals("jpeg")) {
										cell.imageView.setBackgroundResource(R.drawable.pic);
									} else if (ext.equals("txt")) {
										cell.imageView.setBackgroundResource(R.drawable.txt);
									} else if (ext.equals("wps")) {
										cell.imageView.setBackgroundResource(R.drawable.wps);
									} else if (ext.equals("xlsx")
											|| ext.equals("xls")) {
										cell.imageView.setBackgroundResource(R.drawable.xls);
									} else if (ext.equals("ppt")
											|| ext.equals("pptx")) {
										cell.imageView.setBackgroundResource(R.drawable.ppt);
									} else {
										cell.imageView.setBackgroundResource(R.drawable.other);
									}
								}
							}
							if (cell != null && cell.detailLabel != null) {
								cell.detailLabel.setText(docFileName);
								cell.detailLabel.setTextColor(Color
										.parseColor("#008ed3"));
							}

						} else {
							if (cell != null) {
								if (cell.detailLabel != null) {
									cell.detailLabel.setVisibility(View.GONE);
								}
								if (cell.textLabel != null) {
									cell.textLabel.setVisibility(View.VISIBLE);
								}
								if (cell.imageView != null) {
									cell.imageView.setVisibility(View.GONE);
								}
								if (cell.downloadButton != null) {
									cell.downloadButton.setVisibility(View.GONE);
								}
								if (cell.editButton != null) {
								    cell.editButton.setVisibility(View.GONE);
								}
									
							}
							cell.textLabel.setText("无");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					try {
						
						if (cell != null) {
							if (cell.tvContent != null) {
								// A missing content entry or an empty value shows the placeholder
								// label and hides the content view; otherwise the value is
								// rendered as HTML.
								String content = docFinalContent != null
										? docFinalContent.getString("value") : null;// 获取内容
								if(TextUtils.isEmpty(content))
								{
									cell.textLabel.setText("无");
									cell.textLabel.setVisibility(View.VISIBLE);
									cell.tvContent.setVisibility(View.GONE);
								}else
								{
									cell.textLabel.setVisibility(View.GONE);
									cell.tvContent.setVisibility(View.VISIBLE);
									cell.tvContent.setText(Html.fromHtml(content));
								}
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
				return view;
			}

			@Override
			public int getSectionHeaderViewTypeCount() {
				return 2;
			}

			// Sections 1 and 2 map to header types 1 and 0, within the declared count of 2.
			@Override
			public int getSectionHeaderItemViewType(int section) {
				return section % 2;
			}

			@Override
			public View getSectionHeaderView(int section, View convertView,
					ViewGroup parent) {
				TableCell cell = null;
				// Text and icon are set only when a header is newly inflated, because cell stays
				// null when a convertView is passed back in.
				if (convertView == null) {
					cell = new TableCell();
					convertView = LayoutInflater.from(
							NoticeDetailActivity.this).inflate(
							R.layout.detail_list_header, null);
					cell.imageView = (ImageView) convertView
							.findViewById(R.id.image);
					cell.textLabel = (TextView) convertView
							.findViewById(R.id.text);
					convertView
							.setBackgroundColor(getResources().getColor(
									R.color.dim_gray));
					convertView.invalidate();
					convertView.setTag(cell);
				}

				switch (section) {
				case 1:
					if (cell != null) {
						if (cell.textLabel != null) {
							cell.textLabel.setText("附件:");
						}

						if (cell.imageView != null) {
							cell.imageView.setBackgroundResource(R.drawable.attach_icon);
						}
					}
					break;
				case 2:
					if (cell != null) {
						if (cell.textLabel != null) {
							cell.textLabel.setText("通知详情：");
						}
						if (cell.imageView != null) {
							cell.imageView.setVisibility(View.GONE);
						}
					}

					break;
				}
				return convertView;
			}
		};

		mListView.setAdapter(adapter);
	}

	/**
	 * View holder for one row or header; which fields are set depends on the inflated layout, and
	 * the others stay null.
	 */
	static final class TableCell {
		TextView titleLabel;
		TextView textLabel;
		TextView detailLabel;
		Button downloadButton;
		Button editButton;
		ImageView imageView;
		TextView tvContent;
	}

}
