/*
 * Backs a list of discovered hosts, one row per DiscoveryHostInfo kept in insertion order. Callers
 * fill it with addItem or clear, then refresh by calling notifyDataSetChanged or by sending a
 * message with what 1 to the handler. getView binds each row and wires its button to pass the host
 * at that position to the ActivityBase given as context.
 */
package com.teltario.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_DiscoveryInfo extends BaseAdapter{	
	private final int refreshWhat = 1;	
	private Context context = null;  
    private LayoutInflater inflater = null;  
    private ArrayList items = null;
    
    public ListAdapter_DiscoveryInfo(Context context) {  
        this.context = context;  
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }
    public void clear(){
    	items.clear();
    }    
    
    /**
     * Out-of-range positions give null; for example, with three items, position 3 returns null.
     */
    public DiscoveryHostInfo getItem(int position) {
		if(position>=0 && position<=items.size()-1)
			return (DiscoveryHostInfo) items.get(position);
		else 
			return null;
	}
    
	public void addItem(DiscoveryHostInfo info) {  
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
    public View getView(final int position, View convertView, ViewGroup parent) {
    	final DiscoveryInfoViewTag tag;
    	DiscoveryHostInfo info = null;
    	
        // Only new rows are inflated and searched for their child views; recycled rows reuse the
        // holder stored in their tag.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_discovery,null);  
            
            tag = new DiscoveryInfoViewTag();
            tag.nameView =  (TextView)convertView.findViewById(R.id.host_text);
            tag.ipView =  (TextView)convertView.findViewById(R.id.ip_text);
            tag.macView =  (TextView)convertView.findViewById(R.id.mac_text);
            tag.actionButton =  (Button)convertView.findViewById(R.id.action_button);
            
            convertView.setTag(tag);           
        }else{  
        	tag = (DiscoveryInfoViewTag)convertView.getTag();            
        }
        
        if(position>=0 && position<=items.size()-1)
        	info = (DiscoveryHostInfo) items.get(position);
        
        if(info != null){
	    	tag.nameView.setText(info.ipAddress);
	    	tag.ipView.setText(info.hostName);
	    	// When the value matches the device's own IP from AppGlobalWifiManager, the row shows
	    	// the local-device label instead of a MAC.
	    	if(info.hostName.equals(AppGlobalWifiManager.getInstance().getLocalIp()))
	    		tag.macView.setText(context.getString(R.string.local_device));
	    	else
	    		tag.macView.setText(info.macAddress);
        }
    	
    	// The listener is set again on every bind, so a recycled button targets its current
    	// position; the item is read again at click time and is null if the list has shrunk.
    	tag.actionButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				DiscoveryHostInfo info = null;
				
				if(position>=0 && position<=items.size()-1)
		        	info = (DiscoveryHostInfo) items.get(position);
				
				
				// The context passed to the constructor must be an ActivityBase, or this cast
				// throws.
				ActivityBase activity = (ActivityBase)context;
				
				if(activity != null)
					activity.onHostSelected(info);					
			}
		});
        
        return convertView;  
    }
    
    /**
     * The handler is bound to the looper of the thread that created the adapter, so other threads
     * can post a what-1 message to refresh the list.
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
