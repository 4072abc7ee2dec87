/*
 * Shows an info screen with the app version, the push token and the signed-in e-mail, titled "App
 * info" and with a back button. The layout is inflated into a LinearLayout wrapper, and the text
 * fields are filled once the view exists.
 */
package com.vallenor.ctpcontrolmobile.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.framework.base.BaseApp;
import com.framework.base.BaseFragment;
import com.framework.base.BaseFragmentActivity;
import com.vallenor.ctpcontrolmobile.App;
import com.vallenor.ctpcontrolmobile.R;

// App info
public class AboutFragment extends BaseFragment {

    // App info fragment...

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private LinearLayout mainView;

    private String mParam1;
    private String mParam2;

    public AboutFragment() {

    }

    /**
     * The two strings are stored in the arguments Bundle, so onCreate can read them back after the
     * fragment is recreated.
     */
    public static AboutFragment newInstance(String param1, String param2) {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The version line joins the version_number string with the app version name. It appends
        // "-QA" when the production setting does not contain "true"; for example, "false" produces
        // a version ending in "-QA".
        String versionString;
        ((TextView)findViewById(R.id.version_nb_about)).setText(versionString = (getString(R.string.version_number) + BaseApp.getVersionName()) + (!App.getAADProduction(getContext()).contains("true") ? "-QA" : ""));
        ((TextView)findViewById(R.id.pushytoken_about)).setText("Push token: " + BaseApp.getContext().GetPushyToken());
        ((TextView)findViewById(R.id.email_about)).setText("E-mail: " + App.getUserEmail(getContext()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's root is this wrapper, and the lookups in onViewCreated run against it
        // afterwards.
        mainView = new LinearLayout(mActivity);
        inflater.inflate(R.layout.fragment_about, mainView, true);
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mActivity.setupActionBar("App info", true, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be a BaseFragmentActivity, otherwise this cast throws
        // ClassCastException.
        BaseFragmentActivity activity = (BaseFragmentActivity) this.getActivity();
        activity.showBackButtonIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
