package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.r_2;
import androidx.core.widget.c_2;

import com.google.android.material.internal.p_2;

import color.Colors;
import res.Attrs;
import res.Styleables;
import res.Styles;
import resources.ResourceColors;
import theme.ThemeOverlay;

public class MaterialCheckBox extends r_2 {
    private static final int DEF_STYLE_RES = Styles.checkBoxDefault;
    /**
     * Row order matters. A ColorStateList uses the first row that matches, and the colors array in
     * getMaterialThemeColorsTintList is indexed to these four rows in this order.
     */
    private static final int[][] STATES =
            new int[][] {
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, Attrs.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
        // Rebinds context to the view's own context, so the attribute reads below go through the
        // theme overlay wrapped in the super call.
        context = this.getContext();
        TypedArray typedArray = p_2.h(context, attrs,
                Styleables.checkBox, defStyleAttr, DEF_STYLE_RES);
        if (typedArray.hasValue(Styleables.checkBoxButtonTint)) {
            c_2.c(this, ResourceColors.getColorStateList(context, typedArray, Styleables.checkBoxButtonTint));
        }

        this.useMaterialThemeColors = typedArray.getBoolean(Styleables.checkBoxUseMaterialThemeColors, false);
        typedArray.recycle();
    }

    /**
     * Built once and then cached. Later theme changes do not rebuild it unless the field is reset
     * to null.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeColorsTintList == null) {
            int colorControlActivated = Colors.getColor(this, Attrs.colorControlActivated);
            int defaultControlColorActiveAndColorControlNormal = Colors.getColor(this, Attrs.colorControlNormal);
            int defaultControlColorInactive = Colors.getColor(this, Attrs.colorBase);
            int[] colors = new int[STATES.length];
            colors[0] = Colors.layer(defaultControlColorInactive, colorControlActivated, 1.0F);
            colors[1] = Colors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.54F);
            // Both disabled rows use 0.38, so checked and unchecked look the same while disabled.
            // The enabled unchecked row uses 0.54, and enabled checked uses the full activated
            // color at 1.0.
            colors[2] = Colors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.38F);
            colors[3] = Colors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.38F);
            this.materialThemeColorsTintList = new ColorStateList(STATES, colors);
        }

        return this.materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The XML flag only takes effect here on attach, and only while c_2.b(this) is null.
        if (useMaterialThemeColors && c_2.b(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    /**
     * Passing false hands null to c_2.c. It does not reapply the buttonTint read in the
     * constructor.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        c_2.c(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }

}
