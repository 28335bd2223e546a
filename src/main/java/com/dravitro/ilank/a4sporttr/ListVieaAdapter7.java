package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Four-column text row adapter. images, data, results and scores are parallel arrays indexed by row
 * position.
 */
public class ListVieaAdapter7 extends ArrayAdapter<String> {

    Context mContext;
    String[] images;
    String[] data;
    String[] results;
    String[] scores;

    public ListVieaAdapter7(@NonNull Context context, String[] images, String[] data, String[] results, String[] scores) {
        // No list is handed to ArrayAdapter, so its own item list stays empty and getCount
        // supplies the row count.
        super(context, R.layout.listview_item7);

        this.images = images;
        this.data = data;
        this.results = results;
        this.scores=scores;
        mContext = context;
    }

    /**
     * images, results and scores must hold at least data.length entries, or getView throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public int getCount() {
        //Also we can pass the length on the images here, either way we have this data in our string(data)
        return data.length;
    }

    @NonNull
    @Override
    public View getView(final int pos, @Nullable View v, @NonNull ViewGroup parent) {
        //Decalre local variables
        ViewHolder mViewHolder = new ViewHolder();

        //If this check is true, the view is new and we inflate
        if (v == null) {
            LayoutInflater mLayoutInflater =
                    (LayoutInflater) mContext.getSystemService
                            (Context.LAYOUT_INFLATER_SERVICE);

            //Use the inflater to inflate from one of our .xml layouts
            v = mLayoutInflater.inflate(R.layout.listview_item7, parent, false);

            //Notice that some data view this time are textView and the inflated resources are ImageView
            mViewHolder.mImage = (TextView) v.findViewById(R.id.imageView);
            mViewHolder.mData = (TextView) v.findViewById(R.id.textView);
            mViewHolder.mresults = (TextView) v.findViewById(R.id.textView2);
            // The fourth column is textView7 in listview_item7, so that layout must contain it or
            // the bind hits a null view.
            mViewHolder.mScore = (TextView) v.findViewById(R.id.textView7);

            //Initiate the view holder
            v.setTag(mViewHolder);

        } else {
            //Initiate the view holder
            mViewHolder = (ViewHolder) v.getTag();
        }

        //Set the data using the TextView members
        mViewHolder.mImage.setText(images[pos]);
        mViewHolder.mData.setText(data[pos]);
        mViewHolder.mresults.setText(results[pos]);
        mViewHolder.mScore.setText(scores[pos]);

        return v;

    }

    //Pay attention it is our own class, not part of the parent Array
    static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mresults;
        TextView mScore;
    }

}
