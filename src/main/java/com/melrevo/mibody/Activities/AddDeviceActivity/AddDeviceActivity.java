/*
 * Shows the Bluetooth devices already paired as a row of images and runs the scan-and-pair flow
 * for new ones. onResume asks for coarse location permission, then starts a scan; the Refresh
 * button restarts it, and its spinner shows that a scan or pairing is under way. Scan callbacks
 * arrive through the INewBleDeviceHandler methods and are posted to the UI thread. A found device
 * opens a user-selection popup whose choice is handed to the BLE system. Pairing results redraw
 * the image row, and a successful pairing also saves the paired list.
 */
package com.melrevo.mibody.Activities.AddDeviceActivity;

import android.Manifest;
import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.PopupView.SelectUserPopup;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.Controls.TitleBar.TitleBarButton;
import com.melrevo.mibody.DataSource.BleMiBody;
import com.melrevo.mibody.DataSource.BlePairedDeviceInfo;
import com.melrevo.mibody.DataSource.DeviceType;
import com.melrevo.mibody.DataSource.INewBleDeviceHandler;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.Utils.IHandler;

import java.util.LinkedList;
import java.util.Timer;

public class AddDeviceActivity extends BaseActivity implements INewBleDeviceHandler {

    private TitleBarButton refreshButton_m;

    /**
     * Horizontal row inside the rounded box that holds one image per paired device.
     */
    private LinearLayout devicesView_m;
    /**
     * Image views currently in devicesView_m, each tagged with its device address, so that
     * hideDevices can remove exactly these and showDevice can skip duplicates.
     */
    private LinkedList<ImageView> deviceImageViews_m = new LinkedList<ImageView>();

    private PopupView popupView_m;
    private SelectUserPopup selectUserPopup_m;
    private Timer stopScanTimer_m = null;
    private TextView instructionsLabel_m;
    private boolean pairingInProgress_m = false;

    @Override
    protected void onLayout(ViewGroup layoutRoot_p) {

        titleBarShowButton(TitleBarButtonType.SalterCornerSmall);
        titleBarShowButton(TitleBarButtonType.Settings);
        refreshButton_m = titleBarShowButton(TitleBarButtonType.Refresh);

        titleBarShowTitle(getString(R.string.add_device), false);
        addCommonMenuItems();

        // Sizes are design units times the UI scale; at scale 2.0 the border is 4 px, the gap 6 px
        // and the device box 80 px high.
        float scale = UIScale.getScale();
        int borderSize = (int)(2.0f * scale);
        int gapSize = (int)(3.0f * scale);

        RoundedBoxView devicesBox = new RoundedBoxView(this);
        devicesBox.setTitleText(getString(R.string.synched_devices));
        devicesBox.setBoxColour(Colours.miBodyDarkGrey);

        RelativeLayout.LayoutParams pars = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(40.0f * scale));

        pars.setMargins(borderSize, borderSize * 2, borderSize, 0);

        layoutRoot_p.addView(devicesBox, pars);
        // The id must be set before pars4 refers to it with getId(), or the label could not be
        // placed below the box.
        devicesBox.setId(View.generateViewId());

        devicesView_m = new LinearLayout(this);
        devicesView_m.setOrientation(LinearLayout.HORIZONTAL);

        RelativeLayout.LayoutParams pars2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        devicesBox.getClientView().addView(devicesView_m, pars2);

        // Animates image views as they are added to or removed from the device row.
        LayoutTransition layoutTransition = new LayoutTransition();
        devicesView_m.setLayoutTransition(layoutTransition);


        instructionsLabel_m = new TextView(this);
        instructionsLabel_m.setTypeface(SystemFont.getFont(false));
        instructionsLabel_m.setTextSize(5.0f * UIScale.getControlFontScale(this));
        instructionsLabel_m.setTextColor(0xff000000);
        instructionsLabel_m.setText(R.string.press_matching_for_5_seconds);

        // Placed under the device box with the same side margins, so the label lines up with the
        // box edges.
        RelativeLayout.LayoutParams pars4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)(20.0f * scale));
        pars4.addRule(RelativeLayout.BELOW, devicesBox.getId());
        pars4.setMargins(borderSize, gapSize, borderSize, 0);
        layoutRoot_p.addView(instructionsLabel_m, pars4);

        popupView_m = new PopupView(getApplicationContext());
        popupView_m.addButton(PopupView.ButtonType.Ok);

        // Fills the row with the devices already paired before any scan runs.
        updateDeviceImages();

    }

    @Override
    protected void onResume()
    {
        // Read before super.onResume() so the value is the one from before the base class resumes;
        // while a permission request is pending, no second check is started.
        boolean blRequestingPermission = isRequestingPermission();
        super.onResume();

        if (!blRequestingPermission)
            checkPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, R.string.permission_request_reason_location, new IHandler<Boolean>() {
                @Override
                public void handle(Boolean blOk_p) {
                    // Without location permission the screen is left; once it is granted the scan
                    // starts.
                    if (!blOk_p)
                    {
                        onBackPressed();
                    }
                    else
                    {
                        activateBluetoothScan();
                    }
                }
            });
    }

    @Override
    protected void onDismissed()
    {
        super.onDismissed();

        // May be null here, so it is checked before the scan is stopped.
        BleMiBody bleMiBody = getBleSystem();
        if (bleMiBody != null)
            bleMiBody.stopDeviceScan();
    }

    @Override
    protected void onTitleBarButtonPressed(TitleBarButtonType type, TitleBarButton button)
    {
        super.onTitleBarButtonPressed(type, button);

        if (type == TitleBarButtonType.Refresh)
        {
            // Scan for bluetooth device
            activateBluetoothScan();
        }
    }

    private void showPopupOnUiThread(final PopupView p)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                p.showPopup();
            }
        });
    }

    /**
     * Spins the Refresh button while the scan runs; if startDeviceScan returns false, a popup asks
     * the user to turn Bluetooth on instead.
     */
    private void activateBluetoothScan()
    {
        // Scan for bluetooth device
        if (getBleSystem().startDeviceScan(this))
        {
            refreshButton_m.spin(true);
        }
        else
        {
            PopupView popup = new PopupView(getApplicationContext());

            popup.setTitle(getString(R.string.bluetooth_error));
            popup.setMessage(getString(R.string.please_activate_bluetooth));
            popup.addButton(PopupView.ButtonType.Ok);

            // Posted to the UI thread because this method is also reached from the permission
            // callback.
            showPopupOnUiThread(popup);
        }
    }

    @Override
    public void onNewDevice(DeviceType devType_p, String macAddr_p, final int numUsers_p)
    {
        // Only Sphymomanometer gets the blood pressure label; every other device type is labelled
        // as scales.
        final String deviceStr = (devType_p == DeviceType.Sphymomanometer) ? getString(R.string.blood_pressure_monitor) : getString(R.string.scales);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showSelectUserPopup(deviceStr, numUsers_p);
            }
        });
    }

    /**
     * Opens a new popup only when none exists or the last one is no longer shown, so repeated
     * discoveries of a device do not stack popups.
     */
    private void showSelectUserPopup(String deviceStr, int numUsers_p)
    {

        if (selectUserPopup_m == null || !selectUserPopup_m.isShown())
        {
            final SelectUserPopup popup = new SelectUserPopup(getApplicationContext(), deviceStr, numUsers_p);
            selectUserPopup_m = popup;

            selectUserPopup_m.setPopupListener(new PopupView.PopupListener() {
                @Override
                public void onClose(PopupView view_p, PopupView.ButtonType buttonType_p) {
                    if (buttonType_p == PopupView.ButtonType.Ok)
                    {
                        // The popup index starts at 0 and the pairing user number at 1, so the
                        // first row selects user 1.
                        int userIndex = popup.getUserIndex() + 1;

                        BleMiBody system = getBleSystem();
                        system.setUserNumberForPairing(userIndex);

                        // The spinner keeps turning until onPairingComplete or onPairingFailed
                        // stops it.
                        refreshButton_m.spin(true);
                    }
                    else if (buttonType_p == PopupView.ButtonType.Cancel)
                    {
                        // Cancel stops the scan; any other button type leaves the scan running.
                        BleMiBody system = getBleSystem();
                        system.stopDeviceScan();
                    }
                }
            });

            popup.showPopup();
        }

    }

    @Override
    public void onPairingComplete()
    {
        // Redraws the row from the BLE system's paired list, persists that list, stops the spinner
        // and confirms with a toast, all on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceImages();

                getBleSystem().storePairedDevices();
                refreshButton_m.spin(false);

                Toast.makeText(AddDeviceActivity.this, getString(R.string.pairing_success), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onPairingFailed()
    {
        // Redraws the row as well, so the images match whatever the BLE system now holds after the
        // failed attempt.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateDeviceImages();

                refreshButton_m.spin(false);

                Toast.makeText(AddDeviceActivity.this, getString(R.string.pairing_error), Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onScanStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                refreshButton_m.spin(false);
            }
        });

    }

    /**
     * Rebuilds the row from scratch: every existing image is removed, then each paired device is
     * added again.
     */
    private void updateDeviceImages()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideDevices();

                BleMiBody system = getBleSystem();
                for (BlePairedDeviceInfo pairedDevice : system.getPairedDevices())
                {
                    showDevice(pairedDevice);
                }
            }
        });

    }

    /**
     * Only views listed in deviceImageViews_m are removed, and the list is cleared so that
     * showDevice's duplicate check starts empty.
     */
    private void hideDevices()
    {
        for (ImageView imageView : deviceImageViews_m)
        {
            devicesView_m.removeView(imageView);
        }
        deviceImageViews_m.clear();
    }

    private void hideDeviceView(final ImageView deviceView_p)
    {
        // Fades the view to transparent and removes it from the row once the animation ends.
        ObjectAnimator anim = ObjectAnimator.ofFloat(deviceView_p, "alpha", 0.0f);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                devicesView_m.removeView(deviceView_p);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Adds an image only for an address with no view yet, so a device listed twice shows once.
     */
    private void showDevice(BlePairedDeviceInfo device_p)
    {
        // Have we already got a view for this device
        boolean blAlreadyHaveThisDevice = false;

        for (ImageView imageView : deviceImageViews_m)
        {
            // Every view in the list has its tag set to an address in this method, so getTag() is
            // not null here.
            if (imageView.getTag().equals(device_p.getAddress()))
            {
                blAlreadyHaveThisDevice = true;
                break;
            }
        }

        if (!blAlreadyHaveThisDevice)
        {
            ImageView imageView = new ImageView(this);

            imageView.setTag(device_p.getAddress());
            deviceImageViews_m.add(imageView);

            String deviceName = device_p.getDeviceName();

            Bitmap image = getBleSystem().imageForDevice(deviceName);
            imageView.setImageBitmap(image);

            float scale = UIScale.getScale();
            // Zero width with weight 1 splits the row evenly, so three devices each take a third
            // of its width.
            LinearLayout.LayoutParams pars3 = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT);
            pars3.weight = 1.0f;
            pars3.topMargin = pars3.bottomMargin = (int)(2.0f * scale);

            devicesView_m.addView(imageView, pars3);

        }

    }


}
