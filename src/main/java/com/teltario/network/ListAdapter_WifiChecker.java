/*
 * Backs a checkbox list of Wi-Fi network names, one WifiCheckInfo per SSID. addItem pre-checks a
 * name when AppGlobalWifiManager reports it as filtered. Ticking a box writes the new state back
 * to that item, so callers can read the choices through getItem afterwards.
 */
package com.teltario.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import java.util.ArrayList;

public class ListAdapter_WifiChecker extends BaseAdapter{	
	private Context context = null;  
    private LayoutInflater inflater = null;  
    private ArrayList items = null;
    
    public ListAdapter_WifiChecker(Context context) {  
        this.context = context;  
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }
    
    public void clear(){
    	items.clear();
    }
    
    public WifiCheckInfo getItem(int position) {
		if(position>=0 && position<=items.size()-1)
			return (WifiCheckInfo) items.get(position);
		else 
			return null;
	}
    
	public void addItem(String ssid){
		WifiCheckInfo info = new WifiCheckInfo(ssid);
		
		// Each item's starting state copies the global filter at the moment the item is added.
		if(AppGlobalWifiManager.getInstance().isFiltered(ssid))
			info.selected = true;
		else
			info.selected = false;
		
		items.add(info);
    }
	
	public int size(){
		return items.size();
	}
    
    @Override  
    public int getCount() {
        return items.size();
    }  
  
    @Override  
    public long getItemId(int position) {  
        return position;
    } 
    
    @Override  
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final WifiCheckerViewTag tag;
    	WifiCheckInfo info = null;
    	
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_wifi_checker,null);  
            
            tag = new WifiCheckerViewTag();
            tag.checkBox =  (CheckBox)convertView.findViewById(R.id.ssid_check);
            
            convertView.setTag(tag);
            
            // The listener is set once per inflated row; because getView swaps the box's tag to
            // the bound item on each call, the same listener always updates the item the row
            // currently shows.
            tag.checkBox.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox)v;
					WifiCheckInfo info = (WifiCheckInfo) cb.getTag();
					info.selected = cb.isChecked();
					
				}
			});
        }else{  
        	tag = (WifiCheckerViewTag)convertView.getTag();            
        }
        
        if(position>=0 && position<=items.size()-1)
        	info = (WifiCheckInfo) items.get(position);
        
        if(info != null){

        	tag.checkBox.setText(info.ssid);
        	// setChecked does not fire the click listener, so binding a row never changes the
        	// stored selection; only a user tap does.
        	tag.checkBox.setChecked(info.selected);
        	tag.checkBox.setTag(info);
        }
        
        return convertView;  
    }
	
    @Override
	public void notifyDataSetChanged() {
    	
		super.notifyDataSetChanged();
	}
}
