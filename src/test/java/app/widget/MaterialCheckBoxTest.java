/*
 * Builds a MaterialCheckBox from attributes under the app theme and reads its button tint list for
 * chosen state sets. With useMaterialThemeColors the tint comes from theme colours. A given
 * buttonTint is kept until setUseMaterialThemeColors(true) switches to theme colours.
 */
package app.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.res.ColorStateList;

import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MaterialCheckBoxTest {
    /**
     * An enabled, checked state set, which takes the accent colour when theme colours are used.
     */
    private static final int[] CHECKED = {android.R.attr.state_enabled, android.R.attr.state_checked};
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The box becomes the activity's content, so it is attached to a window before its tint is
     * read. One buttonTint attribute is added for each value given, and none when no value is
     * passed.
     */
    private MaterialCheckBox attached(String useThemeColors, String... buttonTint) {
        activity.setTheme(com.velvitia.resolution.R.style.AppTheme);
        org.robolectric.android.AttributeSetBuilder attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.useMaterialThemeColors, useThemeColors);
        for (String tint : buttonTint) attrs.addAttribute(R.attr.buttonTint, tint);
        MaterialCheckBox box = new MaterialCheckBox(activity, attrs.build());
        activity.setContentView(box);
        return box;
    }

    private static int colour(MaterialCheckBox box, int... state) {
        // A state set that matches nothing in the list returns 0, the default passed here.
        return CompoundButtonCompat.getButtonTintList(box).getColorForState(state, 0);
    }

    @Test
    public void themeColoursTintTheBoxWhenAttached() {
        MaterialCheckBox box = attached("true");
        int accent = activity.getColor(com.velvitia.resolution.R.color.colorAccent);
        int normal = activity.getColor(com.velvitia.resolution.R.color.colorControlNormal);
        int surface = activity.getColor(com.velvitia.resolution.R.color.colorSurface);
        int disabled = MaterialColors.layer(surface, normal, 0.38f);
        // Checked and enabled gives the accent, and enabled alone gives colorControlNormal laid
        // over colorSurface at 0.54. Both sets that lack state_enabled, including the empty one,
        // give the 0.38 overlay.
        assertArrayEquals(new int[] {accent, MaterialColors.layer(surface, normal, 0.54f), disabled, disabled},
                new int[] {colour(box, CHECKED), colour(box, android.R.attr.state_enabled),
                        colour(box, android.R.attr.state_checked), colour(box)});
    }

    @Test
    public void givenTintStaysWithoutTheFlagUntilTheSetterAsksForThemeColours() {
        MaterialCheckBox box = attached("false", "#ff00ff00");
        assertEquals(0xff00ff00, colour(box, CHECKED));
        box.setUseMaterialThemeColors(true);
        assertEquals(activity.getColor(com.velvitia.resolution.R.color.colorAccent), colour(box, CHECKED));
    }
}
