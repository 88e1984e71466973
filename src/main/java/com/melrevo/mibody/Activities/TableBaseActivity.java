/*
 * Base screen that shows one major metric type as a table filling the client area, after adding
 * the same title-bar buttons and menu items as the graph screen. The table is given the local
 * user's gender and current age, computed from the stored date of birth.
 */
package com.melrevo.mibody.Activities;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.TableView.MetricTableView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.Utils.DateTimeUtils;

public class TableBaseActivity extends BaseActivity {

    private MetricTableView tableView_m;
    private final Metrics.MajorType majorType_m;

    public TableBaseActivity(Metrics.MajorType majorType) {
        super();
        majorType_m = majorType;
    }

    @Override
    protected void onLayout(ViewGroup clientArea) {
        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);

        addDeviceMenuItem();
        addCommonMenuItems();

        ProfileSetupData profileSetupData = UserProfileInterface.getLocalUserData();

        // Age is worked out here, when the layout is built, so it reflects the date on which the
        // screen is created.
        tableView_m = new MetricTableView(this, majorType_m, profileSetupData.UserGender, DateTimeUtils.getCurrentAge(profileSetupData.Dob));
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getClientView().addView(tableView_m, lps);
    }
}
