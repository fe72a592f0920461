/*
 * Backs a traceroute result list, one row per hop in the order entries are added. addEntry wraps
 * the hop's host, address, time and success flag in a TracerouteInfo. getView shows the hop
 * number, host, address, time and a Success or Lost label. The list refreshes through
 * notifyDataSetChanged or a message with what 1 sent to the handler.
 */
package com.teltario.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_TracerouteInfo extends BaseAdapter {
	private final int refreshWhat = 1;	
	private Context context = null;  
    private LayoutInflater inflater = null;  
    private ArrayList items = null;
    
    public ListAdapter_TracerouteInfo(Context context) {
        this.context = context;  
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }
    public void clear(){
    	items.clear();
    }    
    
    public TracerouteInfo getItem(int position) {
		if(position>=0 && position<=items.size()-1)
			return (TracerouteInfo) items.get(position);
		else 
			return null;
	}
    
	/**
	 * Hop numbers come from list position, so entries must be added from the first hop outward.
	 */
	public void addEntry(String hostName, String ipAddress, float responseTime, boolean success) {  
		TracerouteInfo info = new TracerouteInfo(hostName, ipAddress, responseTime, success);
        items.add(info);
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
    public View getView(int position, View convertView, ViewGroup parent) {
    	final TracerouteInfoViewTag tag;
    	TracerouteInfo info = null;
    	
        // Only new rows are inflated; recycled rows reuse the holder in their tag and keep their
        // old text if no item is found.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_traceroute,null);  
            
            tag = new TracerouteInfoViewTag();
            tag.hopView =  (TextView)convertView.findViewById(R.id.hop_text);
            tag.hostnameView =  (TextView)convertView.findViewById(R.id.host_text);
            tag.ipView =  (TextView)convertView.findViewById(R.id.ip_text);
            tag.timeView =  (TextView)convertView.findViewById(R.id.time_text);
            tag.statusView =  (TextView)convertView.findViewById(R.id.status_text);
            
            convertView.setTag(tag);           
        }else{  
        	tag = (TracerouteInfoViewTag)convertView.getTag();            
        }
        
        
        if(position>=0 && position<=items.size()-1)
        	info = (TracerouteInfo) items.get(position);
        
        if(info != null){
        	// Hop numbers are one-based; position 0 shows 1.
        	tag.hopView.setText(String.valueOf(position+1));
	    	tag.hostnameView.setText(info.hostName);
	    	tag.ipView.setText(info.ipAddress);
	    	// Formats the time with two decimals in the default locale; for example, 3.5 becomes
	    	// "3.50 ms".
	    	tag.timeView.setText(String.format("%.2f", info.responseTime) + " ms");
	    	tag.statusView.setText(info.success ? "Success":"Lost");
        }
        
        return convertView;  
    }
    
    /**
     * Runs on the looper of the thread that built the adapter, so a worker thread can send what 1
     * here to refresh the list.
     */
    Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case refreshWhat:
				notifyDataSetChanged();
				break;
			}
			super.handleMessage(msg);
		}
	};
	
    @Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
