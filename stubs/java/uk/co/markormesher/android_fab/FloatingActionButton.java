// Stand-in for the android-fab library (uk.co.markormesher.android_fab), which no registry serves
// here, written from the app's calls: a round button that opens its adapter's items above it as a
// menu, or, with no items, calls its click listener.
package uk.co.markormesher.android_fab;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FloatingActionButton extends LinearLayout {

    private final LinearLayout menu;
    private final ImageView button;
    private final GradientDrawable buttonBackground = new GradientDrawable();
    private SpeedDialMenuAdapter adapter;
    private View.OnClickListener onClickListener;
    private boolean menuOpen;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END);
        int padding = dp(16);
        setPadding(padding, padding, padding, padding);

        menu = new LinearLayout(context);
        menu.setOrientation(VERTICAL);
        menu.setGravity(Gravity.END);
        menu.setVisibility(GONE);
        addView(menu, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        buttonBackground.setShape(GradientDrawable.OVAL);
        button = new ImageView(context);
        button.setBackground(buttonBackground);
        button.setScaleType(ImageView.ScaleType.CENTER);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null && adapter.getCount() > 0) {
                    if (menuOpen) {
                        closeSpeedDialMenu();
                    } else {
                        openSpeedDialMenu();
                    }
                } else if (onClickListener != null) {
                    onClickListener.onClick(FloatingActionButton.this);
                }
            }
        });
        addView(button, new LayoutParams(dp(56), dp(56)));
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    public void setButtonIconResource(int iconResource) {
        button.setImageResource(iconResource);
    }

    public void setButtonBackgroundColour(int colour) {
        buttonBackground.setColor(colour);
    }

    public void setSpeedDialMenuAdapter(SpeedDialMenuAdapter adapter) {
        this.adapter = adapter;
        rebuildSpeedDialMenu();
    }

    public void closeSpeedDialMenu() {
        menuOpen = false;
        menu.setVisibility(GONE);
        button.setRotation(0);
    }

    /**
     * Makes the menu's rows again from the adapter, as its items may have changed.
     */
    public void rebuildSpeedDialMenu() {
        menu.removeAllViews();
        if (adapter == null) {
            return;
        }
        Context context = getContext();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            SpeedDialMenuItem item = adapter.getMenuItem(context, position);

            LinearLayout row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, 0, dp(8), dp(12));
            TextView label = new TextView(context);
            label.setText(item.getLabel());
            label.setPadding(dp(8), dp(4), dp(8), dp(4));
            adapter.onPrepareItemLabel(context, position, label);
            row.addView(label);

            LinearLayout iconWrapper = new LinearLayout(context);
            GradientDrawable iconBackground = new GradientDrawable();
            iconBackground.setShape(GradientDrawable.OVAL);
            iconBackground.setColor(buttonBackground.getColor());
            iconWrapper.setBackground(iconBackground);
            iconWrapper.setGravity(Gravity.CENTER);
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(item.getIcon());
            iconWrapper.addView(icon);
            adapter.onPrepareItemIconWrapper(context, position, iconWrapper);
            row.addView(iconWrapper, new LayoutParams(dp(40), dp(40)));

            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.onMenuItemClick(position)) {
                        closeSpeedDialMenu();
                    }
                }
            });
            menu.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The menu appears at once and the button's rotation is set outright, while the library
     * animates both the opening and the rotation.
     */
    private void openSpeedDialMenu() {
        rebuildSpeedDialMenu();
        menuOpen = true;
        menu.setVisibility(VISIBLE);
        button.setRotation(adapter.fabRotationDegrees());
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
