/*
 * Routes the inherited campaign manager's settings and about navigation requests to this app's own
 * fragments; both overrides ignore the supplied Bundle.
 */
package com.galmevo.shqb;

import android.content.Context;
import android.os.Bundle;

import com.galmevo.base.ui.activity.SimpleActivity;
import com.galmevo.community.CmntyCmpgManager;
import com.galmevo.shqb.ui.ShqbAppAboutFragment;
import com.galmevo.shqb.ui.ShqbSettingsFragment;

public class ShqbCmpgManager extends CmntyCmpgManager {

    @Override
    public void gotoSettingsPage(Context context, Bundle bundle) {
        SimpleActivity.startFragment(context,ShqbSettingsFragment.class);
    }

    @Override
    public void gotoAboutPage(Context context, Bundle bundle) {
        ShqbAppAboutFragment.showThisPage(context);
    }
}
