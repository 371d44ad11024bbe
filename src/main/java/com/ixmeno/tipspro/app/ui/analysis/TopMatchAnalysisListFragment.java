/*
 * Lists the analysis articles kept in GlobalSingleton.mAnalysis through ArticleAdapter, and opens
 * the detail fragment for a tapped row. onActivityCreated takes clicks on the root, binds the list
 * and wires row clicks. Then, if a banner map exists, it builds the banner stored under key 7. The
 * adapter and the click handler use the same articles list, so a row position is also the index
 * into that list.
 */
package com.ixmeno.tipspro.app.ui.analysis;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.ui.BaseFragment;
import com.ixmeno.tipspro.app.utils.GlobalSingleton;
import com.ixmeno.tipspro.app.utils.smartbanners.SmartBannerView;

import java.util.ArrayList;

public class TopMatchAnalysisListFragment extends BaseFragment {

    ListView list;
    public ArrayList<Article> articles;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_articles, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing, just filter touch events
            }
        });

        // The shared list is used as it is; when it is null, an empty list is shown instead.
        articles = GlobalSingleton.getInstance().mAnalysis;
        if (articles == null)
            articles = new ArrayList<>();

        list = rootView.findViewById(R.id.list);
        list.setAdapter(new ArticleAdapter(getActivity(), 0, articles));

        list.setOnItemClickListener((parent, view, position, id) -> {

            // open the details of the article
            TopMatchAnalysisArticleFragment detailFragment = new TopMatchAnalysisArticleFragment();
            // The article has to be set before the fragment is added, because the detail
            // fragment's onActivityCreated reads it.
            detailFragment.article = articles.get(position);
            addFragmentWithTag(detailFragment, "FRAGMENT_ARTICLE_DETAILS", getBaseActivity());
        });

        if ( GlobalSingleton.getInstance().smartBannersMap == null)
            return;

        RelativeLayout bannerLayout = rootView.findViewById(R.id.sofa_banner);

        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                GlobalSingleton.getInstance().smartBannersMap.get(7), bannerLayout);
    }

    @Override
    public String getStatusBarColor() {
        return "#000000";
    }

    @Override
    public String getScreenName() {
        return "TopMatchAnalysisListFragment";
    }
}
