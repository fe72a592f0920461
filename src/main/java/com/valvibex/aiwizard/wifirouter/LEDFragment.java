package com.valvibex.aiwizard.wifirouter;

import com.valvibex.aiwizard.R;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.Common.Utils;
import com.valvibex.aiwizard.QISBaseActivity;

/**
 * Subclasses supply the router identity: initRouterInfo must set mRealModelName and mCoBrand,
 * because onViewCreated reads both right after calling it. The host activity must be a
 * QISBaseActivity, or the cast in onAttachToContext throws ClassCastException.
 */
public abstract class LEDFragment extends Fragment {
	protected int mSectionNumber ;
	protected int mBundleNum;
	private String mDisplayModelName;
	protected QISBaseActivity mActivity ;
	private ViewGroup mMainContainer ;
	protected String mRealModelName;
	private int mTextColor;
	protected String mCoBrand;
	
	@TargetApi(23)
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// mActivity is only set on this path. The onAttach(Activity) override below only calls
		// super.
		onAttachToContext(context);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	protected void onAttachToContext(Context context) {
		mActivity = (QISBaseActivity)context;
    }
	
	public abstract void initRouterInfo();
	public abstract void initProductIcon(ImageView imageView);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_led, container, false);
		return layout;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// onStart and onStop dereference mActivity, so they rely on running while the fragment is
		// attached.
		mActivity = null;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mActivity.setToolbarTitle(getString(R.string.FWred3));
	}
	@Override
	public void onStop() {
		super.onStop();
		mActivity.setToolbarTitle(getString(R.string.FWred_point2));
	}
	
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		// This must run before getDisplayName below, which reads the fields it fills in.
		initRouterInfo();
		ImageView productImageView = view.findViewById(R.id.productImageView);
		initProductIcon(productImageView);
		Button backButton = view.findViewById(R.id.backButton);
		backButton.setOnClickListener((v) -> mActivity.onBackPressed());
		
		mDisplayModelName = ASProductDatabase.getDisplayName(mRealModelName, mCoBrand);
		
		mMainContainer = view.findViewById(R.id.mainContainer);
		
		int themeId = Utils.getCurrentThemeID(mActivity);
		int textColorId = Utils.getThemeResID(mActivity, themeId, R.attr.led_text_color);
		
		// A result of -1 means the current theme defines no led_text_color, so black is used
		// instead.
		if(textColorId == -1) {
			// Default
			textColorId = android.R.color.black;
		}
		mTextColor = getResources().getColor(textColorId);
		
		TextView infoTextView = view.findViewById(R.id.mainTitleTextView);
		infoTextView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_str), mDisplayModelName));
		
		// 0: Starting Light
		initStartingLed();
		
		// 1: Default Light
		initDefaultLed();
		
		// 2: Sync
		initSyncLed();
		
		// 3: OK Light
		initOKLed();
		
		// 4: Weak Light
		initWeakLed();
		
		// 5: Error Light
		initErrorLed();
		
		// 6: Optimization
		initOptimizationLed();
	}
	
	/**
	 * Each init*Led method inflates led_item unattached and then appends it to mMainContainer. The
	 * call order in onViewCreated therefore sets the top-to-bottom order of the rows.
	 */
	private void initStartingLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		textView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_start), mDisplayModelName));
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setContentDescription("Pulsing green light");
		// The colour runs from green to black and back. With REVERSE and INFINITE, each leg takes
		// 800 ms, so one full pulse takes 1600 ms. SRC_ATOP tints only the image's opaque pixels.
		ValueAnimator colorAnim = ValueAnimator.ofArgb(Color.parseColor("#00C41C"), Color.parseColor("#000000"));
		colorAnim.addUpdateListener(animation -> imageView.setColorFilter((int)animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP));
		colorAnim.setDuration(800);
		colorAnim.setRepeatMode(ValueAnimator.REVERSE);
		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
		colorAnim.start();
		
		mMainContainer.addView(view);
	}
	
	private void initDefaultLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		textView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_default), mDisplayModelName));
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setContentDescription("Blue light");
		imageView.setImageResource(R.drawable.led_blue_light);
		
		mMainContainer.addView(view);
	}
	
	private void initSyncLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		// This text has no model-name placeholder, so it is set straight from the resource.
		textView.setText(R.string.FWred_sync);
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setContentDescription("Pulsing blue light");
		// This is the same pulse in blue, but each leg takes 450 ms (900 ms per cycle), so it
		// pulses faster than the starting light.
		ValueAnimator colorAnim = ValueAnimator.ofArgb(Color.parseColor("#007AFF"), Color.parseColor("#000000"));
		colorAnim.addUpdateListener(animation -> imageView.setColorFilter((int)animation.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP));
		colorAnim.setDuration(450);
		colorAnim.setRepeatMode(ValueAnimator.REVERSE);
		colorAnim.setRepeatCount(ValueAnimator.INFINITE);
		colorAnim.start();
		
		mMainContainer.addView(view);
	}
	
	private void initOKLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		textView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_OK), mDisplayModelName));
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setImageResource(R.drawable.led_white_light);
		imageView.setContentDescription("White light");
		
		mMainContainer.addView(view);
	}
	
	private void initWeakLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		textView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_weak), mDisplayModelName));
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setImageResource(R.drawable.led_yellow_light);
		imageView.setContentDescription("Yellow light");
		
		mMainContainer.addView(view);
	}
	
	private void initErrorLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		textView.setText(ASStringTool.replacePlaceholder(getString(R.string.FWred_ERR), mDisplayModelName));
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setImageResource(R.drawable.led_red_light);
		imageView.setContentDescription("Red light");
		
		mMainContainer.addView(view);
	}
	
	private void initOptimizationLed() {
		View view = getLayoutInflater().inflate(R.layout.led_item, mMainContainer, false);
		
		TextView textView = view.findViewById(R.id.infoTextView);
		StringBuilder builder = new StringBuilder();
		// The two strings are joined by a newline, so they appear as two lines in one row.
		builder.append(getString(R.string.FWred_eco)).append("\n");
		builder.append(getString(R.string.FWred_eco2));
		textView.setText(builder.toString());
		textView.setTextColor(mTextColor);
		
		ImageView imageView = view.findViewById(R.id.ledImageView);
		imageView.setImageResource(R.drawable.led_green_light);
		imageView.setContentDescription("Green light");
		
		mMainContainer.addView(view);
	}
}
