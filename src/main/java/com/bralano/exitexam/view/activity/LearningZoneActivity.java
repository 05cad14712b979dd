/*
 * Shows one learning topic: markdown text from the "message" extra, an embedded YouTube player
 * built from the "videoid" extra, and a button that opens the topic's PDF in PdfViewerActivity.
 * onCreate reads the extras, loads the player and markdown, and shows or hides the player and the
 * reading button depending on what the extras contain. The toolbar title and the PDF viewer title
 * both come from ApiConstants.TOPIC_TITLE, cut by truncate.
 */
package com.bralano.exitexam.view.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bralano.exitexam.R;
import com.rajat.pdfviewer.PdfViewerActivity;

import app.constants.ApiConstants;
import app.util.MessageToaster;

import java.util.HashMap;
import java.util.Map;

import us.feras.mdv.MarkdownView;

/**
 * The warning is suppressed because JavaScript is switched on for the WebView so the embedded
 * player can run.
 */
@SuppressLint("SetJavaScriptEnabled")
public class LearningZoneActivity extends AppCompatActivity {

    Toolbar toolbar;
    MarkdownView markdownView;
    WebView webView;
    /**
     * Overwritten in onCreate with the "pdfile" extra, which holds a full URL under
     * ApiConstants.BASE_URL.
     */
    private String pdfFile = "";
    TextView startReading;
    String topicId;
    String videoId;
    /**
     * Used only for the URL pattern check in onCreate; the embedded player address is built from
     * videoId instead.
     */
    String videoUrl = "https://www.youtube.com/embed/47yJ2XCRLZs";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(this.getResources().getColor(R.color.main_bg));
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        setContentView(R.layout.activity_learningzone);
        topicId=getIntent().getStringExtra("id");
        videoId=getIntent().getStringExtra("videoid");
        pdfFile = getIntent().getStringExtra("pdfile");
        startReading =findViewById(R.id.startReading);
        // Visibility is decided again further down once the PDF path has been checked.
        startReading.setVisibility(View.VISIBLE);
        markdownView = findViewById(R.id.markDown);
        webView =findViewById(R.id.webView);
        toolbar = findViewById(R.id.toolBar);
        setSupportActionBar(toolbar);
        // A 35-character topic title becomes its first 30 characters plus "...", 33 characters in
        // all.
        getSupportActionBar().setTitle((truncate(ApiConstants.TOPIC_TITLE,30)));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //Check Url
        if(videoUrl.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+"))
        {
            //Start Youtube Embedding
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url)
                {
                    // Returning false lets the WebView load the navigation itself instead of
                    // passing it to another app.
                    return false;
                }
            });
            WebSettings webSettings = webView.getSettings();
            // The player runs in a WebView, so JavaScript and DOM storage are both enabled.
            webSettings.setJavaScriptEnabled(true);
            webSettings.setDomStorageEnabled(true);
            // Uri.encode percent-encodes the id, so characters such as quotes or spaces cannot end
            // the src attribute early.
            webView.loadData( "<html><body><iframe id=\"player\" type=\"text/html\" width=\"380\" height=\"360\"\n" +
                    "  src=https://www.youtube.com/embed/"+Uri.encode(videoId) +"?controls=0&showinfo=0" +
                    "  frameborder=\"0\"></iframe></body></html>", "text/html", "utf-8");
            //End Youtube Embedding
        }
        else
        {
            MessageToaster.show(LearningZoneActivity.this, getString(R.string.something_went_wrong));

        }


        // an empty pdf name leaves only the folder path
        if (pdfFile.equals(ApiConstants.BASE_URL+ "pdf_files/"))
        {
            startReading.setVisibility(View.GONE);
        }
        else {
            startReading.setVisibility(View.VISIBLE);
        }

        // An empty id hides the WebView, although the iframe has already been loaded into it
        // above.
        if (videoId.equals(""))
        {
            webView.setVisibility(View.GONE);
        }
        else
            {
                webView.setVisibility(View.VISIBLE);
            }




        markdownView.setBackgroundColor(getResources().getColor(R.color.bg_color));
        // The "message" extra is rendered as Markdown on the bg_color background set just before.
        markdownView.loadMarkdown(getIntent().getStringExtra("message"));


        startReading.setOnClickListener(this::openPdfViewer);
    }

    private void openPdfViewer(View view) {
        try {
            Map<String, String> headers = new HashMap<>();
            headers.put("key1", "value1");
            headers.put("key2", "value2");
            // The file is saved to the downloads location; the header map is passed to
            // launchPdfFromUrl along with the URL.
            startActivity(PdfViewerActivity.Companion.launchPdfFromUrl(
                    getApplicationContext(),
                    pdfFile,
                    truncate(ApiConstants.TOPIC_TITLE,30),
                    com.rajat.pdfviewer.util.saveTo.DOWNLOADS,
                    false, headers)
            );
        } catch (Exception e) {
            // Any exception while building or starting the viewer intent produces a toast instead
            // of a crash.
            MessageToaster.show(LearningZoneActivity.this, getString(R.string.something_went_wrong));
        }
    }

    // cuts the text to the given length and appends "..."
    public static String truncate(String value, int length) {
        // A null value, or one no longer than the limit, is returned unchanged; the "..." suffix
        // is added on top of the limit, so the result can be 3 characters longer.
        if (value != null && value.length() > length)
            value = value.substring(0, length) + "...";
        return value;
    }

    @Override
    public void onBackPressed()
    {
        // Back and the toolbar up arrow both end up here and close this screen.
        finish();
        super.onBackPressed();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
