// Stand-in for us.feras.mdv.MarkdownView (the markdownview library, not served by Maven Central):
// a WebView that shows the markdown it is given as HTML, rendered with org.commonmark.
package us.feras.mdv;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

public class MarkdownView extends WebView {

    public MarkdownView(Context context) {
        super(context);
    }

    public MarkdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Renders the markdown as HTML and shows it; null shows an empty page. */
    public void loadMarkdown(String markdown) {
        String html = HtmlRenderer.builder().build()
                .render(Parser.builder().build().parse(markdown == null ? "" : markdown));
        loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
