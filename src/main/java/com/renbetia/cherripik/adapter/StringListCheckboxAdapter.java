/*
 * Shows an array of strings as list rows from the given layout, with the icon hidden, the text set
 * and the checkbox given a custom button drawable. Count and item lookup read the adapter's own
 * array, which setItems replaces.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;

public class StringListCheckboxAdapter extends ArrayAdapter<String> {

   
    private Context mContext;
    private int mLayoutId;
    private String[] items;
    
    /**
     * layoutId is inflated for new rows; textViewResourceId is handed only to the superclass.
     */
    public StringListCheckboxAdapter(Context context, int layoutId, int textViewResourceId, String[] listItems) {
    	
        super(context, textViewResourceId, listItems);
         
        mContext = context;
        mLayoutId = layoutId;
        this.items=listItems;
    }
    
    @Override
    public int getCount ()
    {
    	return items.length;
    }
    
    public String[] getItems ()
    {
    	return items;
    }
    
    public void setItems(String[] items)
    {
    	this.items = items;
    }
    
    @Override
    public String getItem (int i)
    {
    	return items[i];
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         
        View v = convertView;
         
        if (v == null) {
             
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
         
        String locationItem = getItem(position);
         
        ImageView iconImg = (ImageView) v.findViewById(R.id.cat_icon);
        iconImg.setVisibility(View.GONE);
        
        TextView title = (TextView) v.findViewById(R.id.cat_name);
        if (title != null) {
            title.setText(locationItem);
        }
        
        // The layout must hold cb_new_brand, since its view is used without a null check. The
        // adapter never sets the checked state, so a recycled row keeps whatever state it last
        // had.
        CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);
        // Non-clickable, so the checkbox does not take taps for itself.
        rightImg.setClickable(false);
        rightImg.setButtonDrawable(R.drawable.change_home_checkbox_btn);
         
        return v;
    }
}
