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
 * Three-text row adapter. Despite its name, images holds strings, not pictures.
 */
public class ListVieaAdapter3 extends ArrayAdapter<String> {
	
	Context mContext;
	String[] images;
	String[] data;
    String[] results;
	public ListVieaAdapter3(@NonNull Context context, String[] images, String[] data, String[] results) {
		// No list is handed to ArrayAdapter, so getCount supplies the row count.
		super(context, R.layout.listview_item3);
		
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
			v = mLayoutInflater.inflate(R.layout.listview_item3, parent, false);
			
			 // The images text goes to textView4 of listview_item3, not to an image view.
			 mViewHolder.mImage = (TextView)v.findViewById(R.id.textView4);
             mViewHolder.mresults = (TextView)v.findViewById(R.id.textView2);
             mViewHolder.mData = (TextView)v.findViewById(R.id.textView);


            //Initiate the view holder
		    v.setTag(mViewHolder);

		} else {
			//Initiate the view holder
			mViewHolder = (ViewHolder)v.getTag();
		}
		
			//Set the data using the TextView members
        mViewHolder.mImage.setText(images[pos]);
		mViewHolder.mData.setText(data[pos]);
        mViewHolder.mresults.setText(results[pos]);



		return v;
		
	}
	
	//Pay attention it is our own class, not part of the parent Array
	static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mresults;
	}

}
