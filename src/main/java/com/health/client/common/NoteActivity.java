/*
 * Displays a rich-text note taken from a RehabSummary or TaskInfo intent extra. The stored text is
 * URL-decoded and split into segments on an io thread. Each segment is emitted as an image or
 * video src, or as plain text, and appended to the RichTextView on the main thread. loadedIsMedia
 * pairs each emitted value with its kind: showEditData offers the flag before onNext and onNext
 * polls it, relying on observeOn delivering values in order. The edit button opens
 * SummaryCreateActivity for summaries and is hidden for the VIP client type or when a task note is
 * shown.
 */
package com.health.client.common;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.health.client.common.engine.BaseConfig;
import com.health.client.common.richtext.SummaryCreateActivity;
import com.health.client.common.richtext.editor.RichTextView;
import com.health.client.common.richtext.editor.SEditorData;
import com.health.client.common.utils.BaseConstant;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NoteActivity extends BaseActivity {
	private RichTextView richTextView;
	private RehabSummary rehabSummary;
	private TaskInfo taskInfo;
	private TextView tvRightEdit;
	private TextView tvNoData;
	private Subscription subsLoading;
	private final Queue<Boolean> loadedIsMedia = new ConcurrentLinkedQueue<>();//加载的每一段是否为多媒体

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note);
		initTitle("详情");
		intView();
		initData();
	}

	@Override
	protected void onDestroy() {
		// Stops a load still in progress, so no segment is added to the views of a destroyed
		// activity.
		if (subsLoading != null && !subsLoading.isUnsubscribed()) {
			subsLoading.unsubscribe();
		}
		super.onDestroy();
	}

	private void intView() {
		richTextView = (RichTextView) findViewById(R.id.tv_note_content);
		tvNoData = (TextView) findViewById(R.id.tv_no_data);
		tvNoData.setVisibility(View.GONE);
		Intent intent = getIntent();
		rehabSummary = (RehabSummary) intent
				.getSerializableExtra("rehab_summary");
		taskInfo = (TaskInfo) intent.getSerializableExtra("task_info");
		tvRightEdit = (TextView) mTitleBar.setRightTool(2);
		tvRightEdit.setText("编辑");
		tvRightEdit.setTextColor(Color.parseColor("#FF333333"));
		tvRightEdit.setPadding(40, 0, 60, 0);
		// VIP clients only read the note; other client types get the edit button.
		if(BaseConfig.APP_CLIENT_TYPE  == BaseConstant.APP_CLIENT_TYPE.APP_CLIENT_VIP_USER){
			tvRightEdit.setVisibility(View.GONE);
		}else{
			tvRightEdit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(NoteActivity.this, SummaryCreateActivity.class);
					intent.putExtra("rehab_summary", rehabSummary);
					intent.putExtra("flag", 3);
					startActivity(intent);
					// Finishing here means that leaving the editor does not return to this screen.
					finish();
				}
			});
		}
	}

	private void initData() {
		if (rehabSummary != null) {
			String content = rehabSummary.getSummary();
			if (!TextUtils.isEmpty(content)) {
				richTextView.clearAllLayout();
				showData(content);
			} else {
				tvNoData.setVisibility(View.VISIBLE);
			}
		}
		if (taskInfo != null) {
			String content = taskInfo.getNotes();
			// Task notes are never editable here, whatever the client type.
			tvRightEdit.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(content)) {
				richTextView.clearAllLayout();
				showData(content);
			} else {
				tvNoData.setVisibility(View.VISIBLE);
			}
		}
	}

	private void showData(final String content) {
		// Posting runs the load on the main thread, after work already queued for the view.
		richTextView.post(new Runnable() {
			@Override
			public void run() {
				richTextView.clearAllLayout();
				String s = Utils.urlDecode(content);
				showDataSync(s);
			}
		});
	}

	private void showDataSync(final String notes) {
		// onBackpressureBuffer holds the segments, since showEditData emits in a loop without
		// checking downstream demand.
		subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(Subscriber<? super String> subscriber) {
				showEditData(subscriber, notes);// 显示数据
			}
		})
				.onBackpressureBuffer()
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<String>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// A failure ends the stream. Segments already added stay on screen, and
						// nothing more is shown to the user.
						e.printStackTrace();
					}

					@Override
					public void onNext(String url) {
						// Only img and video segments become image views; text stays text, even when
						// it begins with a link.
						if (Boolean.TRUE.equals(loadedIsMedia.poll())) {
							richTextView.addImageViewAtIndex(
									richTextView.getLastIndex(), url);
						} else {
							richTextView.addTextViewAtIndex(
									richTextView.getLastIndex(), url);
						}
					}
				});
	}

	private void showEditData(Subscriber<? super String> subscriber, String notes) {
		try {
			// Segments are sorted by prefix. Both "<img src=" and "<img+src=" count as images, and
			// anything without a known prefix is shown as text.
			List<String> textList = StringUtils.cutStringByTag(notes);
			for (int i = 0; i < textList.size(); i++) {
				String text = textList.get(i);
				if (text.startsWith("<img src=")
						|| text.startsWith("<img+src=")) {// 图片标签的才取

					String Str = StringUtils.getImgStr(text, "img", "src");
					Gson gson = new Gson();
					// The attribute value is parsed as JSON into SEditorData and only its src is
					// emitted. Invalid JSON throws, and the catch below passes it to onError.
					SEditorData jsonBean = gson.fromJson(Str, SEditorData.class);
					// The flag is queued before onNext, so the main-thread poll finds it for this
					// same value.
					loadedIsMedia.offer(true);
					subscriber.onNext(jsonBean.getSrc());
				} else if (text.startsWith("<video src=")) {// 视频
					String Str = StringUtils.getImgStr(text, "video", "src");
					Gson gson = new Gson();
					SEditorData jsonBean = gson.fromJson(Str, SEditorData.class);
					loadedIsMedia.offer(true);
					subscriber.onNext(jsonBean.getSrc());
				} else {
					loadedIsMedia.offer(false);
					subscriber.onNext(text);
				}
			}
			subscriber.onCompleted();
		} catch (Exception e) {
			e.printStackTrace();
			subscriber.onError(e);
		}
	}
}
