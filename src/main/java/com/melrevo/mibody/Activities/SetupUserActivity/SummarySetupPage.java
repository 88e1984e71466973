/*
 * Builds the confirmation page of the setup flow, listing the gathered profile's name, date of
 * birth, email, gender, height and picture as rows in a menu inside a titled rounded box. The
 * setup activity creates this page with the profile reloaded after a successful sync, and moving
 * forward from it leads into the device-pairing check. Moving back from it rebuilds the picture
 * page with the same profile.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import android.content.Context;
import android.graphics.Color;
import android.widget.RelativeLayout;

import com.melrevo.mibody.Controls.IconView.IconView;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.UserImageProcessing;
import com.melrevo.mibody.System.ValueFormatters;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * @brief 		Implementation of the summary page with all the user profile details
 */

public class SummarySetupPage extends SetupPage
{
    /**
     * Every row reads its value from the given profile at construction, so later changes to that
     * profile are not shown until a new page is built.
     */
    public SummarySetupPage( Context context, ProfileSetupData initialProfileTransistionData )
    {
        super( context, initialProfileTransistionData );

        // get a reference to the scale factor of the device.
        final float scale = UIScale.getScale();

        // store a reference to the profile object.
        ProfileSetupData profile = initialProfileTransistionData;

        // Container for whole page - provides the background, border, and size
        RoundedBoxView roundedBoxView = new RoundedBoxView( context );
        roundedBoxView.setTitleText( context.getString(R.string.confirm_details));
        roundedBoxView.setBoxColour( Colours.miBodyDarkGrey);
        // A height of zero combined with the top and ABOVE rules stretches the box from the page
        // top down to just above the navigation buttons.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0 );
        p.addRule(ALIGN_PARENT_TOP);
        p.addRule(ABOVE, getNavButtonId());
        // Keeps a gap of 3 scale units between the box and the navigation buttons.
        p.bottomMargin = (int)(3*scale);
        addView( roundedBoxView, p );


        // now add the user profile details from the profile data
        MenuView menuView;


        // Container for the old menu view.
        MenuViewButton menuViewButton;
        // The menu fills the box's client view, and each row added below stacks in it in the order
        // shown.
        menuView = new MenuView(context);
        final RelativeLayout.LayoutParams oldMenuLayout = new RelativeLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT );
        RelativeLayout oldClientView = roundedBoxView.getClientView();
        oldClientView.addView( menuView, oldMenuLayout );

        // Now display the user profile and wrap the info in a button if needed.
        // Name
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.name ) );
        menuViewButton.setValueText( profile.Name );
        menuView.addButton( menuViewButton );

        // Date of Birth
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.date_of_birth_abbreviated));

        // convert the joda time into a format the user can recognise.
        DateTimeFormatter fmt = DateTimeFormat.shortDate();
        // Joda's short date style follows the device locale, so the same birth date can read
        // day-first or month-first.
        String dobString = fmt.print(profile.Dob);
        menuViewButton.setValueText( dobString );
        menuView.addButton( menuViewButton );


        // Email
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.email));
        menuViewButton.setValueText( profile.Email );
        menuView.addButton( menuViewButton );

        // Gender
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.gender));
        // Any gender value other than Male is shown as female.
        String gender = profile.UserGender == Gender.Male ? context.getString(R.string.male) : context.getString(R.string.female);
        menuViewButton.setValueText( gender );
        menuView.addButton( menuViewButton );

        // Height
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.height));
        String height = ValueFormatters.getStringForLength( profile.Height, true, false );
        menuViewButton.setValueText( height );
        menuView.addButton( menuViewButton );

        // Image
        menuViewButton = new MenuViewButton( context, 3, false, true, true, false );
        menuViewButton.setLabelText( context.getString(R.string.profile_picture));
        // The picture row is always added; it gets an icon only when a picture exists, leaving an
        // empty value otherwise.
        menuView.addButton( menuViewButton );
        if(profile.ProfilePicture != null){
            IconView iconView = new IconView( context );
            iconView.setTopColour( Color.TRANSPARENT );
            iconView.setBottomColour( Color.TRANSPARENT );
            iconView.setImage(UserImageProcessing.processUserImage(profile.ProfilePicture, 1));
            // The icon is a 10-by-10 scale-unit square pinned to the right edge of the client
            // view, overlaying the row rather than being placed inside it.
            final RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams( (int)(10*scale), (int)(10*scale) );
            p3.addRule(ALIGN_PARENT_RIGHT);
            p3.rightMargin = (int)(3*scale);
            // The vertical position comes from the row's translationY plus 2 scale units, e.g. a
            // translationY of 0 with a scale of 10 gives a 20-pixel top margin.
            p3.topMargin = (int)(menuViewButton.getTranslationY() + 2*scale);
            oldClientView.addView( iconView, p3 );
        }

        // The forward button shows a tick, marking this page as the confirming step.
        setNextButtonImage(R.drawable.confirm_tick );
    }
}
