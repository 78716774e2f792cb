/*
 * Adjusts the inherited privacy provider: no FAQ address, no rank list page, and a policy dialog
 * only when a policy terms URL exists.
 */
package com.galmevo.shqb;

import com.galmevo.aprivate.impl.WuPrivProvider;
import com.galmevo.base.ui.BaseFragment;
import com.galmevo.oem.shqb.R;
import com.galmevo.view.dialog.fragment.DialogFactory;
import com.galmevo.view.dialog.fragment.PolicyConfirmDialogFragment;

public class ShqbPrivProvider extends WuPrivProvider {
    @Override
    public String getAppFaqUrl(boolean onlyPinbii) {
        return "";
    }

    @Override
    public PolicyConfirmDialogFragment getPolicyDialog() {
        Object policyUrl = getPolicyTermsUrl();
        // The URL is only checked for null; the dialog is built from two string resources, not
        // from the URL's value.
        if(policyUrl == null){
            //无隐私政策
            return  null;
        }
        return DialogFactory.buildPolicyConfirmDialog(R.string.boqun_policy_msg, R.string.boqun_policy_name);
    }

    @Override
    public Class<? extends BaseFragment> getRankListClass() {
        return null;
    }

}
