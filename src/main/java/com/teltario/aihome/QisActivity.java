package com.teltario.aihome;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.teltario.engine.ASCommit;
import com.teltario.engine.ASDevice;
import com.teltario.engine.AiHomeEngine;
import com.teltario.engine.AiWizardEngine;

/**
 * Screen that runs the setup flow on the engine's current device and reports each stage through
 * the status text and the topology chart.
 */
public class QisActivity extends BaseActivity {
	private static String logTag = "MigrateKitActivity";
	private AiHomeEngine aiHomeEngine = null;
	private ASDevice device = null;
	private ASCommit commit = null;
	
	private ProgressDialog progressDialog = null;
	private Toolbar toolbar = null;
	private Button nextButton = null;
	private CustomTopologyChart topologyChart = null;
	private TextView statusText = null;
	
	/**
	 * Polled by the engine timer while the screen is resumed. Each state value is moved past its
	 * current stage once handled, so later polls do not redo the text or chart updates.
	 */
	AiHomeEngine.Callback callback = new AiHomeEngine.Callback() {
		@Override
		public boolean updateUI(long position) {
			Log.i(getLogTag(), "updateUI");
			
			AiWizardEngine engine = AiWizardEngine.getInstance();
			// While commit.state is 1, each engine flag found at 1 is shown once and then set to
			// 2.
			if(commit != null && commit.state == 1) {
				if(engine.connectionState == 1) {
					engine.connectionState = 2;
					statusText.setText("Applying settings to new router...");
					topologyChart.setConnections(true, false, false, false, false, true);
				}
				if(engine.applyStatus == 1) {
					engine.applyStatus = 2;
					
					// A setupMode other than Replace or Extend leaves the text and chart
					// unchanged. A null setupMode would throw here.
					if(engine.setupMode.equalsIgnoreCase("Replace")) {
						statusText.setText("Applying settings ... OK\nNew router is restarting...\n");
						topologyChart.setConnections(true, true, false, false, false, true);
					} else if(engine.setupMode.equalsIgnoreCase("Extend")) {
						statusText.setText("Applying settings ... OK\nNew router is restarting...\n");
						topologyChart.setConnections(true, false, false, true, false, true);
					}
				}
			}
			// State 2 is handled once. Setting it to 3 keeps later polls from repeating this, and
			// any result other than 1 shows the error text.
			if(commit != null && commit.state == 2) {
				commit.state = 3;
				if(commit.result != 1) {
					statusText.setText("Error and try again.");
				}
				if (commit.result == 1) {
					if(engine.setupMode.equalsIgnoreCase("Replace")) {
						statusText.setText("Setup is done.\nTwo routers are restarting...\nPlease wait about 3 minutes.\n");
						nextButton.setVisibility(View.VISIBLE);
						nextButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setResult(RESULT_OK);
								QisActivity.this.finish();
							}
						});
						topologyChart.setConnections(false, true, false, true, false, true);
					} else if(engine.setupMode.equalsIgnoreCase("Extend")) {
						statusText.setText("Setup is done.\nNew router is restarting.\nPlease wait about 3 minutes.\n");
						nextButton.setVisibility(View.VISIBLE);
						nextButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								setResult(RESULT_OK);
								QisActivity.this.finish();
							}
						});
						topologyChart.setConnections(true, false, false, true, true, false);
					}
				}
			}

			return true;
		}
	};
	
	static CustomTopologyChart getTopologyChart(QisActivity activity) {
		return activity.topologyChart;
	}
	
	static TextView getStatusText(QisActivity activity) {
		return activity.statusText;
	}

	static Button getNextButton(QisActivity activity) {
		return activity.nextButton;
	}
	
	static ASCommit getCommit(QisActivity activity) {
		return activity.commit;
	}

	static String getLogTag() {
		return logTag;
	}
	
	/**
	 * Each click starts a fresh commit. Hiding the button keeps a second run from being started
	 * from it. It only becomes visible again after a result of 1.
	 */
	public boolean clickNextButton() {
		Log.i(logTag, "clickNextButton");
		
		nextButton.setVisibility(View.INVISIBLE);
        commit = new ASCommit();
        aiHomeEngine.runQisAsync(commit);
        statusText.setText("Connecting to new router...");
        topologyChart.setConnections(true, false, false, false, false, false);
		
		return true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qis);
		
		aiHomeEngine = AiHomeEngine.getInstance();
        device = aiHomeEngine.currentDevice;
		
		// setup toolbar
		toolbar = (Toolbar) findViewById(R.id.toolbar_qis);
		if(toolbar != null){
			setSupportActionBar(toolbar);
		}
		ActionBar actionBar = getSupportActionBar();
		actionBar.v(true);
		actionBar.z(true);
		actionBar.t(true);
		actionBar.D("");
		
		topologyChart = (CustomTopologyChart) findViewById(R.id.topologyView_qis);
		topologyChart.setConnections(true, false, false, false, true, false);
		statusText = (TextView) findViewById(R.id.statusText_qis);
		statusText.setText("Our plan\n1. Set up new router to extend current network.\n");
		nextButton = (Button) findViewById(R.id.nextButton_qis);
		nextButton.setOnClickListener(new View.OnClickListener() {
		    
		    @Override
		    public void onClick(View v) {
		    	clickNextButton();
		    }
		});
	}

	@Override
	protected void onDestroy() {
		// onPause has already removed the callback and stopped the timer by the time this runs.
		aiHomeEngine = null;
		super.onDestroy();
	}	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		// Paired with onResume, so updates only arrive while the screen is in the foreground.
		aiHomeEngine.removeCallback(callback);
		aiHomeEngine.stopTimer();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		aiHomeEngine.addCallback(callback);
		aiHomeEngine.startTimer();
	}
}
