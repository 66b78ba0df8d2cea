/*
 * Provides a checkbox that can tint its button from theme colours. The constructor wraps the
 * context in the material theme overlay, applies an explicit buttonTint attribute when one is set,
 * and records the useMaterialThemeColors flag. On attach, a set flag with no tint list in place
 * causes a four-state tint list to be built from the theme's activated, normal and surface
 * colours. That list is built once and reused afterwards.
 */
package app.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.internal.ThemeEnforcement;
import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class MaterialCheckBox extends AppCompatCheckBox {
    private static final int DEF_STYLE_RES = R.style.Widget_MaterialComponents_CompoundButton_CheckBox;
    /**
     * Each row pairs with the same index in the colours array built below. Order matters because a
     * ColorStateList uses the first row matching the view's state.
     */
    private static final int[][] STATES =
            new int[][] {
                    new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
                    new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
            };
    /**
     * Built on first use and reused afterwards.
     */
    private ColorStateList materialThemeColorsTintList;
    private boolean useMaterialThemeColors;

    public MaterialCheckBox(Context context, AttributeSet attrs) {
        // The default style attribute is the theme's checkboxStyle.
        this(context, attrs, R.attr.checkboxStyle);
    }

    public MaterialCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, DEF_STYLE_RES), attrs, defStyleAttr);
        // Attributes are read through the wrapped context from getContext(), not the caller's, so
        // values from the theme overlay apply.
        context = this.getContext();
        TypedArray typedArray = ThemeEnforcement.obtainStyledAttributes(context, attrs,
                R.styleable.MaterialCheckBox, defStyleAttr, DEF_STYLE_RES);
        if (typedArray.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(this, MaterialResources.getColorStateList(context, typedArray, R.styleable.MaterialCheckBox_buttonTint));
        }

        this.useMaterialThemeColors = typedArray.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        // The TypedArray must be recycled once its values are read.
        typedArray.recycle();
    }

    private ColorStateList getMaterialThemeColorsTintList() {
        if (this.materialThemeColorsTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this, R.attr.colorControlActivated);
            int defaultControlColorActiveAndColorControlNormal = MaterialColors.getColor(this, R.attr.colorControlNormal);
            int defaultControlColorInactive = MaterialColors.getColor(this, R.attr.colorSurface);
            // Each colour layers a control colour over the surface colour at a given alpha: 1.0
            // for enabled checked, 0.54 for enabled unchecked, and 0.38 for both disabled states.
            int[] colors = new int[STATES.length];
            colors[0] = MaterialColors.layer(defaultControlColorInactive, colorControlActivated, 1.0F);
            colors[1] = MaterialColors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.54F);
            colors[2] = MaterialColors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.38F);
            colors[3] = MaterialColors.layer(defaultControlColorInactive, defaultControlColorActiveAndColorControlNormal, 0.38F);
            this.materialThemeColorsTintList = new ColorStateList(STATES, colors);
        }

        return this.materialThemeColorsTintList;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The XML flag only takes effect here on attach, and only while the button has no tint
        // list.
        if (useMaterialThemeColors && CompoundButtonCompat.getButtonTintList(this) == null) {
            this.setUseMaterialThemeColors(true);
        }

    }

    /**
     * Passing false sets a null tint list. It does not reapply the buttonTint read in the
     * constructor.
     */
    public void setUseMaterialThemeColors(boolean useMaterialThemeColors) {
        this.useMaterialThemeColors = useMaterialThemeColors;
        // Passing true applies the cached theme list, replacing any buttonTint set earlier.
        CompoundButtonCompat.setButtonTintList(this, useMaterialThemeColors ? this.getMaterialThemeColorsTintList() : null);
    }

}
