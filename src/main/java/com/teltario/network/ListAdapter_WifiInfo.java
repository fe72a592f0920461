package com.teltario.network;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Backs the Wi-Fi scan list. Vendors are filled in later by a web lookup, and the list redraws
 * through the handler.
 */
public class ListAdapter_WifiInfo extends BaseAdapter{	
	private final int refreshWhat = 1;
	
	private Context context = null;  
    private LayoutInflater inflater = null;  
    private ArrayList items = null;
    
    public ListAdapter_WifiInfo(Context context) {
        this.context = context;  
        inflater = LayoutInflater.from(context);
        items = new ArrayList();
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-char chunks. A null stream gives "". The stream is
     * closed even if reading throws.
     */
    private String readStream(InputStream is) throws IOException {
 	   if (is != null) {
 	      Writer writer = new StringWriter();
 	  
 	      char[] buffer = new char[1024];
 	      try {
 	         Reader reader = new BufferedReader(
 	                 new InputStreamReader(is, "UTF-8"));
 	         int n;
 	         while ((n = reader.read(buffer)) != -1) {
 	            writer.write(buffer, 0, n);
 	         }
 	      } finally {
	            is.close();
 	      }
 	      return writer.toString();
 	   } else {        
 	       return "";
 	   }
 	}
    
    /**
     * Returns the body on HTTP 200 and "" on any other status or any exception, so an empty answer
     * and a failure look the same.
     */
    private String fetchVendor(String mac){
		try {
			URL url = new URL("http://api.macvendors.com/");
			
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Waits up to 20 seconds to connect and 20 seconds to read. The call blocks, so it
			// must run off the UI thread, as loadVendor does.
			conn.setReadTimeout(20000);
			conn.setConnectTimeout(20000);
			conn.setRequestMethod("GET");
			// 不使用快取
			conn.setUseCaches(false);
			
			conn.setDoInput(true);
			// 需要輸出
			conn.setDoOutput(true);

			// The body is written before getResponseCode, which is the call that sends the request
			// and waits for the reply.
			OutputStream os = conn.getOutputStream();
			BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			String appendStr = "mac=" + mac;
			writer.write(appendStr);

			writer.flush();
			writer.close();

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				
	 	    	return readStream(conn.getInputStream());
            }
		} catch (Exception e) {
			e.getMessage();
		}
		return "";
	}
    
    /**
     * Each call starts its own thread. The position is checked again after the lookup because the
     * list may have been cleared meanwhile.
     */
    private void loadVendor(final String mac, final int position){
    	
    	new Thread(){
			@Override
			public void run() {
				String vendor = fetchVendor(mac);
				
				if(position>=0 && position<=items.size()-1){
			       	((WifiScanInfo) items.get(position)).vendor = vendor;
			       	// Sends message 1 (refreshWhat) so the redraw runs on the handler's thread,
			       	// not on this worker thread.
			       	handler.sendEmptyMessage(1);
				}
			}
    	}.start();
    }
    
    
    public void clear(){
    	items.clear();
    }
    
    public WifiScanInfo getItem(int position) {
		if(position>=0 && position<=items.size()-1)
			return (WifiScanInfo) items.get(position);
		else 
			return null;
	}
    
	/**
	 * A negative index is ignored and an index at or past the end appends. Otherwise info goes in
	 * at index: inserting at 1 into [A,B,C] gives [A,info,B,C].
	 */
	public void insertItem(int index, WifiScanInfo info){
		
		if(index < 0)
			return;
		
		if(index > items.size()-1){

			items.add(info);
		}else{
			ArrayList list = new ArrayList();
			int i = 0;
			
			for(i=0;i<index;i++)
				list.add((WifiScanInfo) items.get(i));
			
			list.add(info);
			
			for(i=index; i<items.size(); i++)
				list.add((WifiScanInfo) items.get(i));
				
			// items is replaced by a new list rather than changed in place.
			items = (ArrayList) list.clone();
		}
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
    	final WifoInfoViewTag tag;
    	WifiScanInfo info = null;
    	
        if (convertView == null) {  
            convertView = inflater.inflate(R.layout.list_item_wifi_info,null);  
            
            tag = new WifoInfoViewTag();
            tag.rowLayout =  (LinearLayout)convertView.findViewById(R.id.row_layout);
            tag.ssidView =  (TextView)convertView.findViewById(R.id.ssid_text);
            tag.bssidView =  (TextView)convertView.findViewById(R.id.mac_text);
            tag.vendorView =  (TextView)convertView.findViewById(R.id.vendor_text);
            tag.levelView =  (TextView)convertView.findViewById(R.id.level_text);
            tag.frequencyView =  (TextView)convertView.findViewById(R.id.frequency_text);
            tag.channelView =  (TextView)convertView.findViewById(R.id.channel_text);
            tag.signalBar =  (ProgressBar)convertView.findViewById(R.id.signal_bar);
            tag.lockedIcon =  (ImageView)convertView.findViewById(R.id.locked_icon);
            tag.openIcon =  (ImageView)convertView.findViewById(R.id.open_icon);
            tag.flagIcon =  (ImageView)convertView.findViewById(R.id.flag_icon);
            // Signal quality is drawn on a 0 to 100 scale.
            tag.signalBar.setMax(100);
            
            convertView.setTag(tag);           
        }else{  
        	tag = (WifoInfoViewTag)convertView.getTag();            
        }
        
        if(position>=0 && position<=items.size()-1)
        	info = (WifiScanInfo) items.get(position);
        
        if(info != null){
        	if(info.scanResult != null){
                tag.ssidView.setText(info.scanResult.SSID);
                tag.bssidView.setText(info.scanResult.BSSID);
                tag.vendorView.setText(info.vendor);
                tag.levelView.setText(String.valueOf(info.scanResult.level) + " dBm");
                tag.frequencyView.setText(String.valueOf(info.scanResult.frequency) + " MHZ");
                
                //	get channel
                String freq = String.valueOf(info.scanResult.frequency);
                String ch;
                
                // Channels are looked up by frequency in MHz as a string. Frequencies not in the
                // table show an empty channel.
                if(AppConstant.wifiChannelFrequencies.containsKey(freq))
                	ch = (String) AppConstant.wifiChannelFrequencies.get(freq);
                else
                	ch = "";
                
                tag.channelView.setText(ch);

                // "NODATA" marks a vendor not yet fetched. Every bind of such a row starts a
                // lookup until the vendor value changes.
                if(info.vendor.equals("NODATA"))
                	loadVendor(info.scanResult.BSSID, position);
        	}
        	
            tag.signalBar.setProgress(info.signalQuality);            
            
            // Both icons are set on every bind so a recycled row does not keep the previous
            // network's icon.
            if(info.secured){
            	tag.lockedIcon.setVisibility(View.VISIBLE);
            	tag.openIcon.setVisibility(View.GONE);
            }else{
            	tag.lockedIcon.setVisibility(View.GONE);
            	tag.openIcon.setVisibility(View.VISIBLE);
            }
            
            tag.flagIcon.setVisibility(info.flagged ? View.VISIBLE : View.GONE);

            if(info.highlighted)
            	tag.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.highlight_background));
            else
            	tag.rowLayout.setBackgroundColor(context.getResources().getColor(R.color.normal_background));
        }
        
        return convertView;  
    }
    
    /**
     * Message what 1 (refreshWhat) redraws the list. loadVendor sends it from worker threads, so
     * the redraw runs on this handler's thread.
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
