/*
 * Shows each Article as one match row: a cell_article view is inflated only when the list passes
 * no recycled view, and then the date, both team names, the score and both team images are written
 * into it on every call.
 */
package com.ixmeno.tipspro.app.ui.analysis;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.ixmeno.tipspro.R;
import com.ixmeno.tipspro.app.storage.Article;
import com.ixmeno.tipspro.app.utils.AppUtils;

import java.util.List;

public class ArticleAdapter extends ArrayAdapter<Article> {

    public ArticleAdapter(Context context, int resource, List<Article> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row keeps no data from its last article, because every field below is set again
        // on each call.
        if (convertView == null)
            convertView = View.inflate(getContext(), R.layout.cell_article, null);

            TextView txt_date = convertView.findViewById(R.id.date);
            TextView txt_team1 = convertView.findViewById(R.id.txt_team1);
            TextView txt_team2 = convertView.findViewById(R.id.txt_team2);
            TextView txt_score = convertView.findViewById(R.id.txt_score);

            ImageView img_team1 = convertView.findViewById(R.id.img_team1);
            ImageView img_team2 = convertView.findViewById(R.id.img_team2);

            Article article = getItem(position);

            txt_date.setText(AppUtils.getDateFormatterArticles(article));
            txt_team1.setText(article.team_1);
            txt_team2.setText(article.team_2);
            // A score stored as the text "null", in any letter case, is shown as " ? - ? ".
            if (!article.score.equalsIgnoreCase("null"))
                txt_score.setText(article.score);
            else
                txt_score.setText(" ? - ? ");

            Picasso.get().load(article.image_1).into(img_team1);
            Picasso.get().load(article.image_2).into(img_team2);

        return convertView;
    }
}
