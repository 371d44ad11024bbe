/*
 * Shows one Article in detail: a parallax header with both teams, their scores and images, a text
 * body, and up to two web panels chosen by three tab labels. The list fragment sets the public
 * article field before adding this fragment. onActivityCreated then runs fillData, which builds
 * the header and scroll animation and gathers the text and the encoded web pages. After that it
 * wires the tabs and, if a banner map exists, builds a banner. setScrollData computes the static
 * pixel positions that every scroll callback reads.
 */
package com.ixmeno.tipspro.app.ui.analysis;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.poliveira.apps.parallaxlistview.ParallaxScrollEvent;
import com.poliveira.apps.parallaxlistview.ParallaxScrollView;
import com.squareup.picasso.Picasso;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.storage.Paragraph;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.utils.AppUtils;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;

import java.io.UnsupportedEncodingException;

public class TopMatchAnalysisArticleFragment extends BaseFragment {

    /**
     * The caller sets this before the fragment is attached, because fillData and setScrollData
     * read it directly.
     */
    public Article article;
    /**
     * Static, so all instances share them; setScrollData writes them from dp values and
     * setScrollPercentageVisual reads them.
     */
    private static int button_y_initial_px, button_y_final_px, back_x_initial_px;
    private static final int back_x_final_px = 0;

    @BindView(R.id.scroll)
    ParallaxScrollView scroll;
    @BindView(R.id.web1)
    WebView web1;
    @BindView(R.id.web2)
    WebView web2;
    @BindView(R.id.parent_1)
    View parent1;
    @BindView(R.id.parent_2)
    View parent2;
    @BindView(R.id.parent_3)
    View parent3;
    @BindView(R.id.txt_1)
    TextView txt1;
    @BindView(R.id.txt_2)
    TextView txt2;
    @BindView(R.id.txt_3)
    TextView txt3;
    @BindView(R.id.parent_buttons)
    View buttons;
    @BindView(R.id.txt_content)
    TextView txt_content;
    @BindView(R.id.back)
    View back;

    /**
     * Decoded pages from type "2" paragraphs; each stays null when no paragraph mentions its
     * keyword, and that hides its tab label.
     */
    String html_standings, html_lineups;
    ImageView img_team1, img_team2;
    TextView txt_team1, txt_team2;
    View matches;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_detail_article, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fillData();
        initActions();

        // Without a banner map only the banner is skipped; the content and tabs are already set
        // up.
        if ( GlobalSingleton.getInstance().smartBannersMap == null)
            return;

        RelativeLayout bannerLayout = rootView.findViewById(R.id.sofa_banner);

        // The banner settings for this screen are read under key 8.
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                GlobalSingleton.getInstance().smartBannersMap.get(8), bannerLayout);
    }

    /**
     * Each label first resets all three labels to the unselected color, then marks itself
     * selected, shows its own panel and hides the other two.
     */
    private void initActions() {
        txt1.setOnClickListener(v -> {
            unselectAll();
            txt1.setBackgroundColor(Color.parseColor("#006c58"));
            parent1.setVisibility(View.VISIBLE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.GONE);
        });

        txt2.setOnClickListener(v -> {
            unselectAll();
            txt2.setBackgroundColor(Color.parseColor("#006c58"));
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.VISIBLE);
            parent3.setVisibility(View.GONE);
        });

        txt3.setOnClickListener(v -> {
            unselectAll();
            txt3.setBackgroundColor(Color.parseColor("#006c58"));
            parent1.setVisibility(View.GONE);
            parent2.setVisibility(View.GONE);
            parent3.setVisibility(View.VISIBLE);
        });
    }

    private void unselectAll() {
        txt1.setBackgroundColor(Color.parseColor("#005747"));
        txt2.setBackgroundColor(Color.parseColor("#005747"));
        txt3.setBackgroundColor(Color.parseColor("#005747"));
    }

    private void fillData() {
        setScrollData();
        fillText();
    }

    /**
     * Walks the paragraphs in order and skips any whose active flag is not "1". Type "1" text is
     * appended, type "2" is decoded as web content, and types "4" to "6" and any other type add
     * nothing.
     */
    private void fillText() {
        String total_text = "";
        for (Paragraph p : article.paragraphs) {

            if (!p.getActive().equalsIgnoreCase("1"))
                continue;

            switch (p.type) {
                case "1":
                    total_text += p.content_text + "\n\n";
                    break;

                case "4":
                case "5":
                case "6":
                    break;

                case "2":
                    tryToInitWebContent(p.content_web);
                    break;
            }
        }

        // A missing page hides its tab label, so its panel can't be chosen from the tabs.
        if (html_standings != null)
            loadTextIntoWebview(web1, html_standings);
        else
            txt2.setVisibility(View.GONE);

        if (html_lineups != null)
            loadTextIntoWebview(web2, html_lineups);
        else
            txt3.setVisibility(View.GONE);

        // For example, type "1" paragraphs "A" and "B" give "A\n\nB\n\n".
        txt_content.setText(total_text);
    }

    /**
     * Works on whichever WebView is passed in (web1 or web2).
     */
    private void loadTextIntoWebview(WebView webView, String html_code) {

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Returning true from shouldOverrideUrlLoading stops the WebView from following any
        // navigation that the loaded content requests.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                                                    WebResourceRequest request) {
                return true;
            }
        });

        // Cache and history are cleared before each load, so the panel starts from this page
        // alone.
        webView.clearCache(true);
        webView.clearHistory();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");

        // Iframes get a transparent background in the tab color before the HTML is loaded.
        html_code = wrapTextInColor(html_code);

        webView.loadDataWithBaseURL(null, html_code, "text/html", "UTF-8", null);
    }

    private String wrapTextInColor(String html) {
        // The attributes are added to every "<iframe" occurrence; HTML without iframes comes back
        // unchanged.
        return html.replace("<iframe", "<iframe allowtransparency=\"true\" style=\"background: #006c58;\" ");
    }

    private void tryToInitWebContent(String content_web) {

        // The decoded text is filed by a case-insensitive search that checks "lineups" first, so
        // text with both words is stored only as lineups. A later page of the same kind replaces
        // an earlier one, and text with neither word is dropped.
        byte[] data = Base64.decode(content_web, Base64.DEFAULT);
        String text = "";
        try {
            text = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        if (text.toLowerCase().contains("lineups"))
            html_lineups = text;
        else if (text.toLowerCase().contains("standings"))
            html_standings = text;
    }

    private void setScrollData() {

        // buttons bar ----------------------------------
        button_y_initial_px = (int) (AppUtils.convertDpToPixel(100, getActivity()));
        // The button bar moves from 100 dp at rest to -3 dp when fully scrolled; the back button
        // moves from 15 dp to 0.
        button_y_final_px = -(int) (AppUtils.convertDpToPixel(3, getActivity()));
        back_x_initial_px = (int) (AppUtils.convertDpToPixel(15, getActivity()));

        View headerView = View.inflate(getActivity(), R.layout.cell_header_article, null);

        // HEADER
        TextView txt_team1_score = headerView.findViewById(R.id.txt_team1_score);
        TextView txt_team2_score = headerView.findViewById(R.id.txt_team2_score);
        try {
            // A score such as "2 - 1" splits into "2" and "1". A score without a dash throws on
            // index 1; the exception is caught, so the second label keeps its layout text and the
            // first has already been set.
            txt_team1_score.setText(article.score.split("-")[0].trim());
            txt_team2_score.setText(article.score.split("-")[1].trim());
        } catch (Exception e) {
        }

        txt_team1 = headerView.findViewById(R.id.txt_team1);
        txt_team2 = headerView.findViewById(R.id.txt_team2);

        img_team1 = headerView.findViewById(R.id.img_team1);
        img_team2 = headerView.findViewById(R.id.img_team2);

        txt_team1.setText(article.team_1);
        txt_team2.setText(article.team_2);

        Picasso.get().load(article.image_1).into(img_team1);
        Picasso.get().load(article.image_2).into(img_team2);

        matches = headerView.findViewById(R.id.parent_teams);

        // The visual is set for scroll 0 before the listener is attached, so the bar starts at its
        // resting place.
        scroll.setParallaxView(headerView);
        setScrollPercentageVisual(0);
        scroll.setScrollEvent(new ParallaxScrollEvent() {

            @Override
            public void onScroll(double scrollPercentage, double density, View parallaxView) {

                setScrollPercentageVisual(scrollPercentage);
            }
        });

        back.setOnClickListener(v -> {
            getActivity().onBackPressed();
        });
    }

    /**
     * The scroll fraction is multiplied by 1.23 and capped at 1, so the movement ends at about 81%
     * scroll. For example, scroll 0.5 gives 0.615, and the reverse is 0.385. With an initial 300
     * px and a final -9 px, the bar's y is -9 + 309 × 0.385 ≈ 110 px. With a back start of 45 px,
     * its x is about 17 px.
     */
    private void setScrollPercentageVisual(double scrollPercentage) {

        float percentage = (float) scrollPercentage * 1.23f;

        if (percentage > 1)
            percentage = 1;

        float reverse_percentage = 1f - percentage;

        buttons.setY(button_y_final_px + (button_y_initial_px - button_y_final_px) * reverse_percentage);
        back.setX(back_x_initial_px * reverse_percentage);

        // The scale runs from 1 at rest down to 0.87 at full scroll; at reverse 0.385 it is about
        // 0.92.
        buttons.setScaleX((float)(reverse_percentage * 0.13 + 0.87));
        buttons.setScaleY((float)(reverse_percentage * 0.13 + 0.87));
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public String getScreenName() {
        return "TopMatchAnalysisArticleFragment";
    }
}
