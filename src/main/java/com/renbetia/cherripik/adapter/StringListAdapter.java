/*
 * Shows an array of strings as list rows built from the layout passed in, hiding the icon, setting
 * the text and turning the checkbox into an arrow. The adapter keeps its own array, and getCount
 * and getItem read it instead of the superclass's storage, so after setItems the rows show the new
 * array the next time the list asks for them.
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

public class StringListAdapter extends ArrayAdapter<String> {

   
    private Context mContext;
    private int mLayoutId;
    private String[] items;
    
    /**
     * layoutId is inflated for new rows; textViewResourceId goes only to the superclass as its
     * resource id.
     */
    public StringListAdapter(Context context, int layoutId, int textViewResourceId, String[] listItems) {
    	
        super(context, textViewResourceId, listItems);
         
        mContext = context;
        mLayoutId = layoutId;
        this.items=listItems;
    }
    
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
    
    public String getItem (int i)
    {
    	// An index outside 0 to length minus 1 throws ArrayIndexOutOfBoundsException.
    	return items[i];
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         
        View v = convertView;
         
        if (v == null) {
             
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
         
        String item = getItem(position);
         
        ImageView iconImg = (ImageView) v.findViewById(R.id.cat_icon);
        iconImg.setVisibility(View.GONE);
        
        TextView title = (TextView) v.findViewById(R.id.cat_name);
        if (title != null) {
            title.setText(item);
        }
        
        CheckBox rightImg = (CheckBox) v.findViewById(R.id.cb_new_brand);
        if (rightImg != null) {
        	rightImg.setButtonDrawable(R.drawable.rightarrow);
        }
         
        return v;
    }
}
