/*
 * Shows a task's notes as read-only rich text. The encoded notes come from the launching intent
 * and are decoded on the UI thread. They are then split into pieces off the main thread, and each
 * piece is added to the end of a RichTextView as an image view or a text view. showEditData emits
 * the pieces and queues, in loadedIsMedia, whether each one is media; onNext reads the queue back
 * in the same order. The loading subscription is kept so that onDestroy can cancel it.
 */
package com.health.client.common.richtext;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.health.client.common.BaseActivity;
import com.health.client.common.R;
import com.health.client.common.richtext.editor.RichTextView;
import com.health.client.common.richtext.editor.SEditorData;
import com.health.client.common.utils.StringUtils;
import com.health.client.common.utils.Utils;
import com.jalvofen.health.core.domain.rehab.RehabSummary;
import com.jalvofen.health.core.domain.task.TaskInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ShowSummaryActivity extends BaseActivity {
    private TaskInfo taskInfo;
    private RichTextView tvTaskContent; // 作业说明内容
    private RehabSummary rehabSummary;
    private Subscription subsLoading;
    /**
     * Filled on the io thread just before each piece is emitted and polled on the main thread when
     * that piece arrives. observeOn keeps emission order, so the n-th poll matches the n-th piece.
     * An empty queue gives null, which goes to the text branch.
     */
    private final Queue<Boolean> loadedIsMedia = new ConcurrentLinkedQueue<>();//加载的每一段是否为多媒体

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_summary);
        initView();
        Intent intent = getIntent();
        taskInfo = (TaskInfo) intent.getSerializableExtra("task_info");
        rehabSummary = (RehabSummary) intent.getSerializableExtra("rehab_summary");
        // Needs a task_info extra; its notes are the content that is shown.
        showData(taskInfo.getNotes());
    }

    @Override
    protected void onDestroy() {
        if (subsLoading != null && !subsLoading.isUnsubscribed()) {
            subsLoading.unsubscribe();
        }
        super.onDestroy();
    }

    private void initView() {
        initTitle("作业说明");
        tvTaskContent = (RichTextView) findViewById(R.id.tv_task_content);
    }

    private void showData(final String content) {
        // Posting runs the work on the main thread after the view is attached, and the view calls
        // below need that thread.
        tvTaskContent.post(new Runnable() {
            @Override
            public void run() {
                // Removes existing children so the loaded pieces are the only content.
                tvTaskContent.clearAllLayout();

                //解码
                URLDecoder url = new URLDecoder();

                try {
                    // Decodes twice, first the UTF-8 URL encoding and then Utils.urlDecode; the
                    // result is the markup that showEditData splits.
                    String html = Utils.urlDecode(url.decode(content, "UTF-8"));
                    showDataSync(html);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    Log.d("TaskDetailActivity", "作业说明解码: " + e.getMessage());
                }

            }
        });
    }

    private void showDataSync(final String html) {
        // Splitting and Gson parsing run on the io scheduler, while views are touched only in
        // onNext on the main thread; buffered backpressure keeps every piece if the main thread
        // lags.
        subsLoading = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                showEditData(subscriber, html);
            }
        }).onBackpressureBuffer()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(String text) {
                        // Only img and video pieces count as media (video URLs get an image view
                        // too). Everything else becomes text, even when it begins with a link.
                        if (Boolean.TRUE.equals(loadedIsMedia.poll())) {
                            tvTaskContent.addImageViewAtIndex(tvTaskContent.getLastIndex(), text);
                        } else {
                            tvTaskContent.addTextViewAtIndex(tvTaskContent.getLastIndex(), text);
                        }
                    }
                });
    }

    /**
     * Each piece from cutStringByTag that starts with an img or video tag goes through getImgStr
     * and Gson into SEditorData, and only its src is emitted. Any other piece is emitted
     * unchanged. The flag is queued before onNext so it is waiting when the main thread polls. Any
     * exception, such as a Gson parse failure, ends the loop through onError, so later pieces are
     * not shown.
     */
    private void showEditData(Subscriber<? super String> subscriber, String html) {
        try {
            List<String> textList = StringUtils.cutStringByTag(html);
            for (int i = 0; i < textList.size(); i++) {
                String text = textList.get(i);
                if (text.startsWith("<img src=")) {
                    String json = StringUtils.getImgStr(text, "img", "src");
                    SEditorData editorData = new Gson().fromJson(json, SEditorData.class);
                    loadedIsMedia.offer(true);
                    subscriber.onNext(editorData.getSrc());
                } else if (text.startsWith("<video src=")) {
                    String json = StringUtils.getImgStr(text, "video", "src");
                    SEditorData editorData = new Gson().fromJson(json, SEditorData.class);
                    loadedIsMedia.offer(true);
                    subscriber.onNext(editorData.getSrc());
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
