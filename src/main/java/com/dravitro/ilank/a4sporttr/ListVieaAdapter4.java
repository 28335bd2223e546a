package com.dravitro.ilank.a4sporttr;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Ranked row adapter with a favorite star. data, results, efresh, favoriates, bibs and comps are
 * parallel arrays indexed by row position.
 */
public class ListVieaAdapter4 extends ArrayAdapter<String> {
	
	Context mContext;
	String[] images;
	String[] data;
    String[] results;
    String[] efresh;
    int comp;
    int[] favoriates;
    SqliteDB sqliteDB;
    int[] bibs;
    int[] comps;
	
	public ListVieaAdapter4(@NonNull Context context, String[] images, String[] data, String[] results, String[] efresh,int[] bibs,int comp,int[] favoriates,SqliteDB sqliteDB,int[] comps) {
		// No list is handed to ArrayAdapter, so getCount supplies the row count.
		super(context, R.layout.listview_item4);
		
		this.images =images;
		this.data =data;
        this.results =results;
		this.efresh=efresh;
		mContext=context;
		this.favoriates=favoriates;
		this.comp=comp;
		this.sqliteDB=sqliteDB;
		this.bibs=bibs;
		this.comps=comps;
	}

	/**
	 * results, efresh, favoriates, bibs and comps must hold at least data.length entries.
	 */
	@Override
	public int getCount() {
		//Also we can pass the length on the images here, either way we have this data in our string(data) 
		return data.length;
	}

	/**
	 * The rank cell shows pos+1, so the first row reads 1 and the fifth reads 5.
	 */
	@NonNull
	@Override
	public View getView(final int pos, @Nullable View v, @NonNull ViewGroup parent) {
		//Decalre local variables
		ViewHolder mViewHolder = new ViewHolder();
		
		//If this check is true, the view is new and we inflate
		if (v == null) {
			LayoutInflater mLayoutInflater =
				    (LayoutInflater)mContext.getSystemService
				      (Context.LAYOUT_INFLATER_SERVICE);
			
			//Use the inflater to inflate from one of our .xml layouts
			v = mLayoutInflater.inflate(R.layout.listview_item4, parent, false);
			
			//Notice that some data view this time are textView and the inflated resources are ImageView
			 mViewHolder.mImage = (TextView)v.findViewById(R.id.imageView);
			 mViewHolder.mData = (TextView)v.findViewById(R.id.textView);
            mViewHolder.mresults = (TextView)v.findViewById(R.id.textView2);
			mViewHolder.mefresh = (TextView)v.findViewById(R.id.textView12);
            mViewHolder.mHetz = (ImageView)v.findViewById(R.id.Hetz);

		    //Initiate the view holder
		    v.setTag(mViewHolder);

		} else {
			//Initiate the view holder
			mViewHolder = (ViewHolder)v.getTag();
		}
		
			//Set the data using the TextView members
		mViewHolder.mImage.setText(""+(pos+1));
		mViewHolder.mData.setText(data[pos]);
        mViewHolder.mresults.setText(results[pos]);

		mViewHolder.mefresh.setText(efresh[pos]);
		// Only the first row's efresh text is green and all others are red. The color is set on
		// every bind, so recycled views do not keep an old color.
		if (pos==0) mViewHolder.mefresh.setTextColor(Color.GREEN);
		else mViewHolder.mefresh.setTextColor(Color.RED);


        if (favoriates[pos]==0)  mViewHolder.mHetz.setBackgroundResource(R.mipmap.star0);
        else mViewHolder.mHetz.setBackgroundResource(R.mipmap.star1);

        // The listener is replaced on every bind, so pos inside onClick matches the row now shown.
        ImageView img = (ImageView)v.findViewById(R.id.Hetz);
        img.setOnClickListener(
                new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if (favoriates[pos]==0) {
                            // A return of 10 is taken as the favorites limit and leaves both the
                            // star and favoriates unchanged.
                            int addResult= sqliteDB.addData(""+comps[pos], ""+bibs[pos]);
                            if (addResult==10) Toast.makeText(mContext,"10 favorites is the maximum",Toast.LENGTH_LONG).show();
                            else {
                                view.setBackgroundResource(R.mipmap.star1);
                                // favoriates is the caller's array, so the change is seen outside
                                // the adapter and survives recycling.
                                favoriates[pos] = 1;
                            }
                        }
                        else
                        {
                            favoriates[pos]=0;
                            view.setBackgroundResource(R.mipmap.star0);
                            // delete takes bib first and comp second, the reverse order of
                            // addData.
                            sqliteDB.delete(bibs[pos],comps[pos]);
                        }
                    }
                }
        );

		return v;
		
	}
	
	//Pay attention it is our own class, not part of the parent Array
	static class ViewHolder {
        TextView mImage;
        TextView mData;
        TextView mresults;
        TextView mefresh;
        ImageView mHetz;
	}

}
