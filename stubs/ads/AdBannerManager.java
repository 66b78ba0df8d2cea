/*
 * Stand-in for the ad banner service, which is not part of this program. It shows no ad and
 * talks to no server: the banner container stays empty, and the lifecycle calls do nothing.
 */
package ads;

import android.app.Activity;

public class AdBannerManager {

    /**
     * Where the real service would fill the view with containerId with a banner of unitId.
     */
    public void load(Activity activity, int containerId, String unitId) {
    }

    public void pause(Activity activity) {
    }

    public void resume(Activity activity) {
    }

    public void destroy(Activity activity) {
    }
}
