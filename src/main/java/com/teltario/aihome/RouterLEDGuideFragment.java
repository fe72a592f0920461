package com.teltario.aihome;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltario.engine.ASProductDatabase;
import com.teltario.engine.ASStringTool;
import com.valvibex.aiwizard.Common.Utils;

/**
 * Lists one card per router LED state, in the order the init methods are called. Which cards
 * appear depends on sectionNumber.
 */
public class RouterLEDGuideFragment extends MainActivityBaseFragment {
    private String modelName;
    private String cobrand;
    private ViewGroup ledContainer;
    private String productName;
    private int sectionNumber;

    public static RouterLEDGuideFragment newInstance(int sectionNumber, String routerModelName, String cobrand) {
        RouterLEDGuideFragment fragment = new RouterLEDGuideFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        args.putString("router_model_name", routerModelName);
        args.putString("router_cobrand", cobrand);
        fragment.setArguments(args);
        return fragment;
    }

    private void initDefaultLed() {
        // Inflating without attaching picks up the container's layout params. addView at the end
        // then appends the card once.
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_default), productName));
        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_light_blue);
        imageView.setContentDescription("Blue light");
        ledContainer.addView(ledView);
    }

    private void initErrorLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        if (sectionNumber == 0) {
            // Section 0 uses the guest-issue text for the red card. Every other section uses the
            // general error text.
            messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_guest_issue), productName));
        } else {
            messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_error), productName));
        }

        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_light_red);
        imageView.setContentDescription("Red light");
        ledContainer.addView(ledView);
    }

    private void initOKLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_ok), productName));
        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_light_white);
        imageView.setContentDescription("White light");
        ledContainer.addView(ledView);
    }

    private void initOptimizationLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        // This card does not use productName, unlike the other cards.
        messageText.setText(
                getString(R.string.router_led_optimization) + "\n" +
                getString(R.string.router_led_optimization_wait));
        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_light_green);
        imageView.setContentDescription("Green light");
        ledContainer.addView(ledView);
    }

    private void initStartingLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_starting), productName));
        ImageView imageView = ledView.findViewById(R.id.image);
        // No image resource is set here, so the tint applies to whatever image the card layout
        // supplies.
        imageView.setContentDescription("Pulsing green light");
        int startColor = Color.parseColor("#00C41C");
        int endColor = Color.parseColor("#000000");
        ValueAnimator anim1 = ValueAnimator.ofArgb(startColor, endColor);
        anim1.addUpdateListener(valueAnimator -> {
            // SRC_ATOP tints only the image's opaque pixels, so the icon's shape keeps its outline
            // while the color fades.
            imageView.setColorFilter((int)valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
        });
        anim1.setDuration(800);
        // REVERSE with INFINITE gives a green-to-black-to-green pulse. Each leg is 800 ms, so a
        // full cycle is 1600 ms. The animator is never cancelled here.
        anim1.setRepeatMode(ValueAnimator.REVERSE);
        anim1.setRepeatCount(ValueAnimator.INFINITE);
        anim1.start();
        ledContainer.addView(ledView);
    }

    private void initSyncLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        messageText.setText(R.string.router_led_sync);
        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setContentDescription("Pulsing blue light");
        int blueColor = Color.parseColor("#007AFF");
        // Opaque black, the same end color as the starting card.
        int blackColor = Color.parseColor("#000000");
        ValueAnimator blinkBlue = ValueAnimator.ofArgb(blueColor, blackColor);
        blinkBlue.addUpdateListener(valueAnimator -> {
            imageView.setColorFilter((int)valueAnimator.getAnimatedValue(), PorterDuff.Mode.SRC_ATOP);
        });
        // Each leg is 450 ms, so a full cycle is 900 ms. This blink is visibly faster than the
        // 1600 ms starting pulse.
        blinkBlue.setDuration(450);
        blinkBlue.setRepeatMode(ValueAnimator.REVERSE);
        blinkBlue.setRepeatCount(ValueAnimator.INFINITE);
        blinkBlue.start();
        ledContainer.addView(ledView);
    }

    private void initWeakLed() {
        final View ledView = getLayoutInflater().inflate(R.layout.cardview_router_led, ledContainer, false);
        TextView messageText = ledView.findViewById(R.id.text);
        messageText.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_weak), productName));
        ImageView imageView = ledView.findViewById(R.id.image);
        imageView.setImageResource(R.drawable.icon_light_yellow);
        imageView.setContentDescription("Yellow light");
        ledContainer.addView(ledView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so create this fragment through newInstance. A missing
        // or null model name or cobrand becomes "".
        sectionNumber = getArguments().getInt("section_number");
        modelName = getArguments().getString("router_model_name", "");
        cobrand = getArguments().getString("router_cobrand", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_router_led_guide, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ledContainer = view.findViewById(R.id.carview_container);
        ImageView imageView = view.findViewById(R.id.router_image);

        int imageId = Utils.getBundlePackedDrawableId(modelName, 1, cobrand);
        imageView.setImageResource(imageId);

        // productName has to be set before the init calls below, because most cards format their
        // text with it.
        productName = ASProductDatabase.getDisplayName(modelName, cobrand);
        final TextView textView = view.findViewById(R.id.txt_message);
        textView.setText(ASStringTool.replacePlaceholder(getString(R.string.router_led_intro), productName));

        // Section 0 shows the optimization card and no sync or weak cards. Other sections show
        // sync and weak instead. Call order is display order.
        if (sectionNumber == 0) {
            initStartingLed();
            initDefaultLed();
            initOKLed();
            initErrorLed();
            initOptimizationLed();
        } else {
            initStartingLed();
            initDefaultLed();
            initSyncLed();
            initOKLed();
            initWeakLed();
            initErrorLed();
        }
    }
}
