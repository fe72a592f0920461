/*
 * Backs a list of scanned ports, one row per PortScanInfo in insertion order. Each row shows the
 * port number and, when AppConstant.portServices has an entry for that port's text form, the two
 * comma-separated parts of that entry; otherwise it shows "unknown". Tapping a row's button
 * reports that item's address and port to the listener set with setEventListener, if one is set.
 */
package com.teltario.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapter_ServiceInfo extends BaseAdapter {
	private Context context = null;  
    private LayoutInflater inflater = null;  
    private ArrayList items = null;
    private OnEventListener eventListener;
    
    public ListAdapter_ServiceInfo(Context context) {  
        this.context = context;  
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }
    public void clear(){
    	items.clear();
    }    
    
    /**
     * Returns null for positions outside 0 to size-1 instead of throwing.
     */
    public PortScanInfo getItem(int position) {
		if(position>=0 && position<=items.size()-1)
			return (PortScanInfo) items.get(position);
		else 
			return null;
	}
    
	public void addItem(PortScanInfo info) {  
        items.add(info);
    }
	
	public void setEventListener(OnEventListener eventListener) {
		this.eventListener = eventListener;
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
    	final PortScanInfoViewTag tag;
    	PortScanInfo info = null;
    	
        // New rows are inflated once and their child views cached in a holder tag, so recycled
        // rows skip the lookups.
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_service,null);  
            
            tag = new PortScanInfoViewTag();
            tag.portView =  (TextView)convertView.findViewById(R.id.port_text);
            tag.serviceView =  (TextView)convertView.findViewById(R.id.service_text);
            tag.stateView =  (TextView)convertView.findViewById(R.id.state_text);
            tag.actionButton =  (ImageButton)convertView.findViewById(R.id.action_image_button);
            
            convertView.setTag(tag);           
        }else{  
        	tag = (PortScanInfoViewTag)convertView.getTag();            
        }
        
        if(position>=0 && position<=items.size()-1)
        	info = (PortScanInfo) items.get(position);
        
        if(info != null){
        	// The port is looked up as text; for example, port 22 uses the key "22".
        	String key = String.valueOf(info.port);
        	
	    	tag.portView.setText(key);
	    	if(AppConstant.portServices.containsKey(key)){
                String serviceInfo = (String) AppConstant.portServices.get(key);
                // The entry must hold at least two comma-separated parts: "X,Y" puts X in the
                // service column and Y in the state column.
                String[] serviceInfoSplit = serviceInfo.split(",");
                tag.serviceView.setText(serviceInfoSplit[0]);
                tag.stateView.setText(serviceInfoSplit[1]);
            }else{
            	tag.serviceView.setText("unknown");
            	tag.stateView.setText("");
            }
        }
    	
    	// The listener is reset on every bind so a recycled button reports the row it now shows;
    	// nothing is sent if the item is gone or no listener is set.
    	tag.actionButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				PortScanInfo info = null;
				
				if(position>=0 && position<=items.size()-1)
		        	info = (PortScanInfo) items.get(position);
				
				if(info != null && eventListener != null)
					eventListener.onEvent(v, info.address, info.port);
			}
		});
        
        return convertView;  
    }
    @Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
    
	/**
	 * Receives the clicked view together with the address and port of the chosen item.
	 */
	public interface OnEventListener{
		public void onEvent(View v, String address, int port);
	}
}
