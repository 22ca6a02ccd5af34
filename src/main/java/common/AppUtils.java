package common;

import android.app.Activity;
import android.content.res.Resources;

import com.galderia.stickers.spirit.R;

public final class AppUtils {
    private AppUtils() {}

    /**
     * The WhatsApp button is offered only where the build's bool resource turns it on.
     */
    public static boolean isWhatsAppEnabled(final Resources resources) {
        return resources.getBoolean(R.bool.whatsapp_enabled);
    }

    public static void applyAppName(final Activity activity, final int appNameId) {
        activity.setTitle(appNameId);
    }
}
