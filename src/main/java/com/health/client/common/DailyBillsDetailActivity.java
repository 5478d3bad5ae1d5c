/*
 * Displays a daily bill's PDF, taking its url from the DailyBill passed in the intent extra
 * "data". A file already saved under the files directory is shown at once. Otherwise OkHttp
 * downloads it on a background thread into a ".part" file, renames it, and posts a message. The
 * handler then rebuilds the same path from pdfUrl and adds a PDFViewPager to llPdfRoot on the UI
 * thread.
 */
package com.health.client.common;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.health.client.common.view.pdfview.PDFViewPager;
import com.jalvofen.health.core.domain.daily.DailyBill;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows a daily bill PDF. The file is downloaded once into the app's private files directory and
 * then read from there.
 */
public class DailyBillsDetailActivity extends BaseActivity {

    private static final String TAG = "DailyBillsDetailActivit";
    /**
     * Downloaded PDFs are saved directly under this directory, named by the last url segment. Other
     * apps can neither read nor replace them there.
     */
    String SDPath;
    /**
     * The handler derives the file name from this field, so it must still hold the downloaded url
     * when the message arrives.
     */
    private String pdfUrl;
    private OkHttpClient okHttpClient;
    private LinearLayout llPdfRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_bills_detail);
        // Must be set before initView, because the download and display paths are built from it.
        SDPath = getFilesDir().getAbsolutePath();

        initView();
    }

    private void initView() {
        initTitle(getString(R.string.day_bills));
        // If the extra is absent, pdfUrl stays null and only a toast is shown.
        DailyBill data = (DailyBill) getIntent().getSerializableExtra("data");
        if (data != null) {
            pdfUrl = data.getPdfUrl();
        }
        llPdfRoot = (LinearLayout) findViewById(R.id.llPdfRoot);
        if (!TextUtils.isEmpty(pdfUrl)) {
            downloadDisplayFromFile(pdfUrl);
        } else {
            Toast.makeText(DailyBillsDetailActivity.this, "获取pdf地址失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断文件是否存在，不存在就下载到本地
     */
    private void downloadDisplayFromFile(String url) {
        if (TextUtils.isEmpty(url)) {
            Toast.makeText(DailyBillsDetailActivity.this, "获取pdf地址失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // A url ending in "/bills/x.pdf" gives "x.pdf". A url with no slash gives lastIndexOf of
        // -1, so the whole url is used.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        final File pdfFile = new File(SDPath, fileName);
        // An existing file is displayed without contacting the server, so a bill is downloaded at
        // most once per file name.
        if (pdfFile.exists()) {
            displayFromFile(SDPath + "/" + fileName);
        } else {
            okHttpClient = new OkHttpClient();
            //创建一个请求
            Request request = new Request.Builder().url(url).build();
            // 创建一个请求的对象
            Call call = okHttpClient.newCall(request);
            // enqueue returns immediately, and both callbacks run on an OkHttp worker thread, so
            // neither one touches views directly.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed request is only logged, and the screen stays empty.
                    Log.e(TAG, "onFailure");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final int BUFFER_SIZE = 2048;
                    InputStream is = null;
                    byte[] buf = new byte[BUFFER_SIZE];
                    int len = 0;
                    FileOutputStream fos = null;
                    // Written beside the file and renamed when complete, so a failed download
                    // leaves no partial file to be shown later.
                    File partFile = new File(pdfFile.getPath() + ".part");
                    try {
                        // A non-success status is turned into an exception, so the catch below
                        // logs it and nothing is written or displayed.
                        if (!response.isSuccessful()) {
                            throw new IOException("HTTP " + response.code());
                        }
                        is = response.body().byteStream();
                        long total = response.body().contentLength();
                        // Opening the ".part" file truncates any leftover from an earlier
                        // interrupted attempt.
                        fos = new FileOutputStream(partFile);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent of contentLength (-1 when the server sends none).
                            int progress = (int) (sum * 1.0f / total * 100);
                            // 下载中
                            Log.e(TAG, "progress=" + progress);
                        }
                        fos.flush();
                        // The message is sent only after the rename succeeds, so the handler never
                        // opens a half-written file.
                        if (!partFile.renameTo(pdfFile)) {
                            throw new IOException("can't rename " + partFile);
                        }
                        // 下载完成
                        Log.e(TAG, "文件下载成功");
                        // Shown once, when complete, through the handler because the PDF view
                        // has to be added on the UI thread.
                        Message message = handler.obtainMessage();
                        message.what = 1;
                        // The handler ignores what and displays only when arg1 equals 100.
                        message.arg1 = 100;
                        handler.sendMessage(message);

                    } catch (Exception e) {
                        Log.e(TAG, e.toString());
                    } finally {
                        try {
                            if (is != null)
                                is.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                        try {
                            if (fos != null)
                                fos.close();
                        } catch (IOException e) {
                            Log.e(TAG, e.toString());
                        }
                    }
                }
            });
        }
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the activity,
     * which is the main thread, so handleMessage may add views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int progress = msg.arg1;
            // 下载进度到100时显示文件
            if (progress == 100) {
                if (!TextUtils.isEmpty(pdfUrl)){
                    // Uses the same last-segment rule as downloadDisplayFromFile, so it opens
                    // exactly the file just renamed.
                    displayFromFile(SDPath + "/" + pdfUrl.substring(pdfUrl.lastIndexOf("/") + 1));
                }else {
                    Toast.makeText(DailyBillsDetailActivity.this, "获取pdf地址失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 显示pdf文件
     */
    private void displayFromFile(String fileName) {
        PDFViewPager pdfViewPager = new PDFViewPager(this, fileName);
        // Each call appends a new pager, so the view is added once per successful display path.
        llPdfRoot.addView(pdfViewPager);
    }
}
