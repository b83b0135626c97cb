/*
 * Shows tips as list rows, each tip a map of strings, with an image, a label and a link text. Rows
 * read the keys tipsImage, tipsLabel and tipsLink. Count and lookup go through the adapter's own
 * list, which setItems replaces.
 */
package com.renbetia.cherripik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renbetia.cherripik.R;

import java.util.HashMap;
import java.util.List;

public class TipsListItemAdapter extends ArrayAdapter<HashMap<String, String>> {

   
    private Context mContext;
    private int mLayoutId;
    private List<HashMap<String, String>> items;
    
    /**
     * layoutId is inflated for new rows; textViewResourceId goes only to the superclass.
     */
    public TipsListItemAdapter(Context context, int layoutId, int textViewResourceId, List<HashMap<String, String>> listItems) {
    	
        super(context, textViewResourceId, listItems);
         
        mContext = context;
        mLayoutId = layoutId;
        this.items=listItems;
    }
    
    public int getCount ()
    {
    	return items.size();
    }
    
    public List<HashMap<String, String>> getItems ()
    {
    	return items;
    }
    
    public void setItems(List<HashMap<String, String>> items)
    {
    	this.items = items;
    }
    
    public HashMap<String, String> getItem (int i)
    {
    	// Throws IndexOutOfBoundsException for an index outside the list.
    	return items.get(i);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
         
        View v = convertView;
         
        if (v == null) {
             
            LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(mLayoutId, null);
        }
         
        HashMap<String, String> tipItem = getItem(position);
         
        ImageView tipsImage = (ImageView) v.findViewById(R.id.tips_image);
        TextView tipsLabel = (TextView) v.findViewById(R.id.tips_label);
        TextView tipsLink = (TextView) v.findViewById(R.id.tips_link);
        
        if (tipsImage != null) {
            
        	// The tipsImage value must be a drawable resource id written in decimal, so "42"
        	// becomes setImageResource(42). A missing key or non-numeric text makes
        	// Integer.parseInt throw NumberFormatException.
        	tipsImage.setImageResource(Integer.parseInt(tipItem.get("tipsImage")));
        }
        
        if (tipsLabel != null) {
            // A missing key yields null, which TextView shows as empty text.
            tipsLabel.setText(tipItem.get("tipsLabel"));
        }
        
        if (tipsLink != null) {
            tipsLink.setText(tipItem.get("tipsLink"));
        }
        
        return v;
    }
}
