package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row adapter showing an icon and two text lines, fed by parallel arrays indexed by row position.
 */
public class ListVieaAdapter2new extends ArrayAdapter<String> {
	
	Context mContext;
	ImageView [] images;
	String[] data;
    String[] results;
	
	public ListVieaAdapter2new(@NonNull Context context, ImageView [] images, String[] data, String[] results) {
		// No list is handed to ArrayAdapter, so getCount supplies the row count.
		super(context, R.layout.listview_item2new);
		
		this.images =images;
		this.data =data;
		this.results =results;
		mContext=context;
	}

	/**
	 * images and results must hold at least data.length entries.
	 */
	@Override
	public int getCount() {
		//Also we can pass the length on the images here, either way we have this data in our string(data) 
		return data.length;
	}

	/**
	 * Each images entry must be non-null. The row shows that entry's own Drawable object.
	 */
	@NonNull
	@Override
	public View getView(int pos, @Nullable View v, @NonNull ViewGroup parent) {
		//Decalre local variables
		ViewHolder mViewHolder = new ViewHolder();
		
		//If this check is true, the view is new and we inflate
		if (v == null) {
			LayoutInflater mLayoutInflater =
				    (LayoutInflater)mContext.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
			
			//Use the inflater to inflate from one of our .xml layouts
			v = mLayoutInflater.inflate(R.layout.listview_item2new, parent, false);
			
			//Notice that some data view this time are textView and the inflated resources are ImageView
			 mViewHolder.mImage = (ImageView)v.findViewById(R.id.imageView);
		    mViewHolder.mData = (TextView)v.findViewById(R.id.textView);
            mViewHolder.mresults = (TextView)v.findViewById(R.id.textView2);

		    //Initiate the view holder
		    v.setTag(mViewHolder);

		} else {
			//Initiate the view holder
			mViewHolder = (ViewHolder)v.getTag();
		}
		
			//Set the data using the TextView members
	    mViewHolder.mImage.setImageDrawable(images[pos].getDrawable());
		// Crossed on purpose in effect: data fills mresults (textView2) and results fills mData
		// (textView).
		mViewHolder.mresults.setText(data[pos]);
        mViewHolder.mData.setText(results[pos]);

		return v;
		
	}
	
	//Pay attention it is our own class, not part of the parent Array
	static class ViewHolder {
        ImageView mImage;
        TextView mData;
        TextView mresults;
	}

}
