package com.teltario.aihome.settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.teltario.aihome.R;
import com.teltario.engine.AiHomeEngine;

/**
 * Shows the strength as a row of colored bars plus a label. The number of bars follows the length
 * of barColors.
 */
public class PwdStrengthView extends LinearLayout {

    private int spacing;
    private int barHeight;
    private TextView levelText;
    private int labelMargin;
    int weakColor;
    int fairColor;
    int mediumColor;
    int goodColor;
    int strongColor;
    int defaultColor;

    private PwdStrengthCalculator calculator;
    private PwdStrengthAdapter adapter;
    /**
     * setPwdLevel writes indices 0 to 4, so this array must keep at least five entries. The
     * adapter's item count and bar widths also come from its length.
     */
    private int[] barColors = new int[]{Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT,Color.TRANSPARENT};
    public PwdStrengthView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    private void init(AttributeSet attrs, int defStyle) {
        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.PwdStrengthView, defStyle, 0);

        int defaultSpacing = getResources().getDimensionPixelSize(R.dimen.pwd_strength_view_spacing);
        int defaultBarHeight = getResources().getDimensionPixelSize(R.dimen.pwd_strength_view_bar_height);

        // Indices 0, 1 and 2 must match the attribute order declared in
        // R.styleable.PwdStrengthView.
        spacing = array.getDimensionPixelSize(0, defaultSpacing);
        barHeight = array.getDimensionPixelSize(1, defaultBarHeight);

        // Adds the same spacing each bar gets as its left margin, so the label starts level with
        // the first bar.
        labelMargin = array.getDimensionPixelSize(2, 0) + spacing;

        // Must run before the adapter is created, because the first bind reads barColors.
        initColors();

        View view = View.inflate(getContext(), R.layout.layout_pwd_strength_view, this);

        levelText = view.findViewById(R.id.pwd_level);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(labelMargin, 0, 0, 0);
        levelText.setLayoutParams(params);

        RecyclerView recyclerView = view.findViewById(R.id.bar_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),  LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new PwdStrengthAdapter(getContext());
        recyclerView.setAdapter(adapter);

        this.calculator = new PwdStrengthCalculator();

    }

    private void initColors(){
        weakColor = getResources().getColor(R.color.pwd_level_weak);
        fairColor = getResources().getColor(R.color.pwd_level_good_0);
        mediumColor = getResources().getColor(R.color.pwd_level_good_k3);
        goodColor = getResources().getColor(R.color.pwd_level_good_k2);
        strongColor = getResources().getColor(R.color.pwd_level_good);

        // themeMode 3 selects the pwd_level_default_day color. Every other mode uses
        // pwd_level_default.
        if(AiHomeEngine.getInstance().pendingCount == 3){
            defaultColor = getResources().getColor(R.color.pwd_level_default_day);
        }else{
            defaultColor = getResources().getColor(R.color.pwd_level_default);
        }
        for(int i=0;i<barColors.length;i++){
            barColors[i] = defaultColor;
        }
    }

    /**
     * Affects only later setPwdLevel calls. Bars already colored keep the old default until the
     * level is set again.
     */
    public void setDefaultColor(@ColorInt int color) {
        this.defaultColor = color;
    }

    /**
     * An empty or whitespace-only password shows level 0 (all bars default, empty label) without
     * calling the calculator. A null password throws.
     */
    public void setPwd(String pwd) {
        int level = 0;
        if(pwd.trim().length() != 0)
            level = calculator.evaluateLevel(pwd.trim());
        setPwdLevel(level);
    }

    /**
     * Level n colors the first n bars. Any value outside 1 to 5 is treated like 0. This call also
     * makes the view visible.
     */
    public void setPwdLevel(int level){
        this.setVisibility(VISIBLE);
        if(level == 5){
            barColors[0] = strongColor;
            barColors[1] = strongColor;
            barColors[2] = strongColor;
            barColors[3] = strongColor;
            barColors[4] = strongColor;
            levelText.setText(R.string.pswd_level_strong);
            levelText.setTextColor(strongColor);
        }else if(level == 4){
            barColors[0] = goodColor;
            barColors[1] = goodColor;
            barColors[2] = goodColor;
            barColors[3] = goodColor;
            barColors[4] = defaultColor;
            levelText.setText(R.string.pswd_level_good);
            levelText.setTextColor(goodColor);
        }else if(level == 3){
            barColors[0] = mediumColor;
            barColors[1] = mediumColor;
            barColors[2] = mediumColor;
            barColors[3] = defaultColor;
            barColors[4] = defaultColor;
            levelText.setText(R.string.pswd_level_medium);
            levelText.setTextColor(mediumColor);
        }else if(level == 2){
            barColors[0] = fairColor;
            barColors[1] = fairColor;
            barColors[2] = defaultColor;
            barColors[3] = defaultColor;
            barColors[4] = defaultColor;
            levelText.setText(R.string.pswd_level_fair);
            levelText.setTextColor(fairColor);
        }else if(level == 1){
            barColors[0] = weakColor;
            barColors[1] = defaultColor;
            barColors[2] = defaultColor;
            barColors[3] = defaultColor;
            barColors[4] = defaultColor;
            levelText.setText(R.string.pswd_level_weak);
            levelText.setTextColor(weakColor);
        }else{
            barColors[0] = defaultColor;
            barColors[1] = defaultColor;
            barColors[2] = defaultColor;
            barColors[3] = defaultColor;
            barColors[4] = defaultColor;
            levelText.setText("");
        }
        // Without a rebind the bars keep their previous colors.
        adapter.notifyDataSetChanged();

    }

    public class PwdStrengthAdapter extends RecyclerView.Adapter<PwdStrengthAdapter.PwdViewHolder> {
        private Context context;
        public  PwdStrengthAdapter(Context context){
            this.context = context;
        }

        @Override
        public void onBindViewHolder( PwdViewHolder holder, int position) {
            holder.bar.getBackground().setColorFilter(PwdStrengthView.this.barColors[position], PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public PwdViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_pwd_strength_bar, parent, false);
            // Each bar has spacing on both sides. Example: a 500 px parent with spacing 4 gives
            // 500 / 5 - 8 = 92 px. This relies on the parent already having been measured.
            int barWidth = parent.getMeasuredWidth() / PwdStrengthView.this.barColors.length - (spacing * 2);
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(barWidth, PwdStrengthView.this.barHeight);
            params.setMargins(spacing, 0, spacing, 0);
            view.setLayoutParams(params);
            return new PwdViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return PwdStrengthView.this.barColors.length;
        }

        class PwdViewHolder extends RecyclerView.ViewHolder {
            View bar;

            public PwdViewHolder(View itemView) {
                super(itemView);
                bar = itemView.findViewById(R.id.bar);
            }
        }
    }
}
