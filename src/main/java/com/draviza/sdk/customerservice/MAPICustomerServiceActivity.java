package com.draviza.sdk.customerservice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.draviza.sdk.R;
import com.draviza.sdk.param.SDKParams;
import com.draviza.sdk.util.LocalStore;

/**
 * The SDK's customer-service screen: the FAQ page above the feedback form. The role and server
 * come from the "sdk_params" extra; "" lets FeedbackFragment fall back to the stored role.
 */
public class MAPICustomerServiceActivity extends FragmentActivity implements CustomerServiceWebFragment.Listener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bbg_activity_customer_service);
        // After a recreation the fragment manager restores both fragments itself.
        if (savedInstanceState != null) {
            return;
        }
        SDKParams params = (SDKParams) getIntent().getSerializableExtra("sdk_params");
        Bundle args = new Bundle();
        args.putString("roleId", params.get("role_id", ""));
        args.putString("roleName", params.get("role_name", ""));
        args.putString("serverId", params.get("zone_id", ""));
        args.putString("serverName", params.get("zone_name", ""));
        FeedbackFragment feedback = new FeedbackFragment();
        feedback.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.bbg_faq_container, CustomerServiceWebFragment.newInstance(LocalStore.getFaqUrl(this), this))
                .add(R.id.bbg_feedback_container, feedback)
                .commit();
    }
}
