/*
 * Builds the screen for entering a measurement by hand: a row of three metric icons, a coloured
 * box whose title shows the entry date, a time label, a menu of values for the selected metric and
 * an add icon. The selected metric, the entry date and each entered value are stored in the
 * AppSettings singleton rather than in the activity, so each handler writes there and then
 * refreshes the views from it. Icon clicks switch the metric and rebuild the menu, while date,
 * time and value clicks open popups whose OK button stores the change and updates the label. The
 * add icon builds a measurement record of the selected kind from the stored values and inserts it
 * through DataInterface. onLayout must run before anything else, because every handler uses the
 * views it creates.
 */
package com.melrevo.mibody.Activities.AddDataActivity;

import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrevo.mibody.Activities.BaseActivity;
import com.melrevo.mibody.AppSettings.AppSettings;
import com.melrevo.mibody.Controls.MenuView.MenuView;
import com.melrevo.mibody.Controls.MenuView.MenuViewButton;
import com.melrevo.mibody.Controls.PopupView.ChangeDatePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeFloatPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeLengthPopup;
import com.melrevo.mibody.Controls.PopupView.ChangeMassPopup;
import com.melrevo.mibody.Controls.PopupView.ChangePressurePopup;
import com.melrevo.mibody.Controls.PopupView.ChangeTimePopup;
import com.melrevo.mibody.Controls.PopupView.MultiSpinnerPopup;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.UserData.BloodPressureData;
import com.melrevo.mibody.DataStore.UserData.BodyMeasurementData;
import com.melrevo.mibody.DataStore.UserData.MeasurementData;
import com.melrevo.mibody.DataStore.UserData.WeightMeasurementData;
import com.melrevo.mibody.DataStore.UserDataInterface.MeasurementDatabases.DataInterface;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Colours;
import com.melrevo.mibody.System.MetricTypeFormatters;
import com.melrevo.mibody.System.Metrics;
import com.melrevo.mibody.System.SystemFont;
import com.melrevo.mibody.System.UIScale;
import com.melrevo.mibody.System.ValueFormatters;
import com.melrevo.mibody.Utils.FileLog;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

/**
 * "Add Data" activity.
 **/
public class AddDataActivity extends BaseActivity
    {
    //--------------------------------------
    //--------------------------------------
    // Member data.
    //--------------------------------------
    //--------------------------------------
    // The bits of us we need to keep hold of and update on the fly.
    private ImageView scalesIcon_m;
    /**
     * Together with scalesIcon_m, these icons get new images from setupIconImages on every metric
     * change; all are created in onLayout, so they are null until it runs.
     */
    private ImageView heartIcon_m;
    private ImageView bodyIcon_m;
    /**
     * Shows the entry time as HH:mm; setupDateTime rewrites it after each time or date change, and
     * its generated id anchors the menu's left edge.
     */
    private TextView timeLabel_m;
    /**
     * The coloured box whose title shows the entry date and whose client area holds the time
     * label, menu and add icon; setupMetricBox recolours it and resets its height to fit the menu.
     */
    private RoundedBoxView metricBox_m;
    /**
     * Holds one button per editable value of the selected metric; each button's tag carries the
     * token that menuButtonClickHandler decodes back into major type and minor index.
     */
    private MenuView menu_m;

    //--------------------------------------
    //--------------------------------------
    // Overridden methods.
    //--------------------------------------
    //--------------------------------------
    @Override
    protected void onLayout( final ViewGroup root )
        {
        //----------
        // Titlebar.
        this.titleBarShowButton( TitleBarButtonType.SalterCornerSmall );
        this.titleBarShowButton( TitleBarButtonType.Settings );
        this.titleBarShowTitle( this.getString( R.string.add_data ), false );
        this.addDeviceMenuItem();
        this.addCommonMenuItems();

        //----------
        // Show the metric icons.
        final float scale = UIScale.getScale();
        final LinearLayout metricIconLayout = new LinearLayout( this );
        // A generated id is needed because the metric box is placed BELOW this row by id.
        metricIconLayout.setId( View.generateViewId() );
        // Sizes here are multiples of the UI scale factor, so with a scale of 10 the icon row is
        // 120 px tall with a 30 px top margin.
        RelativeLayout.LayoutParams metricIconParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, (int )(12.f * scale) );
        metricIconParams.addRule( RelativeLayout.ALIGN_PARENT_TOP );
        metricIconParams.topMargin = (int )(3.f * scale);
        root.addView( metricIconLayout, metricIconParams );

        this.scalesIcon_m = new ImageView( this );
        this.scalesIcon_m.setOnClickListener( new View.OnClickListener()
            {
            @Override
            public void onClick( final View view ) { metricIconClicked( Metrics.MajorType.Scales ); }
            } );
        // Zero width with weight 1 on each of the three icons splits the row into equal thirds,
        // e.g. 1080 px gives 360 px per icon.
        LinearLayout.LayoutParams scalesIconParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
        scalesIconParams.weight = 1.f;
        metricIconLayout.addView( this.scalesIcon_m, scalesIconParams );

        this.heartIcon_m = new ImageView( this );
        this.heartIcon_m.setOnClickListener( new View.OnClickListener()
            {
            @Override
            public void onClick( final View view ) { metricIconClicked( Metrics.MajorType.Heart ); }
            } );
        LinearLayout.LayoutParams heartIconParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
        heartIconParams.weight = 1.f;
        metricIconLayout.addView( this.heartIcon_m, heartIconParams );

        this.bodyIcon_m = new ImageView( this );
        this.bodyIcon_m.setOnClickListener( new View.OnClickListener()
            {
            @Override
            public void onClick( final View view ) { metricIconClicked( Metrics.MajorType.Body ); }
            } );
        LinearLayout.LayoutParams bodyIconParams = new LinearLayout.LayoutParams( 0, LinearLayout.LayoutParams.MATCH_PARENT );
        bodyIconParams.weight = 1.f;
        metricIconLayout.addView( this.bodyIcon_m, bodyIconParams );

        // Must come after all three icons exist, since it sets their images from the stored
        // selection.
        this.setupIconImages();

        //----------
        // Show the metric box. This requires us to push values in later.
        final int margin = (int )(2.f * scale);
        this.metricBox_m = new RoundedBoxView( this );
        // Layout changes inside the box are animated rather than applied instantly.
        this.metricBox_m.setLayoutTransition( new LayoutTransition() );
        // The box title shows the entry date written by setupDateTime, so tapping it opens the
        // date popup.
        this.metricBox_m.getTitle().setOnClickListener( new View.OnClickListener()
            {
            public void onClick( View view ) { dateClick(); }
            } );
        // This height is only a starting value; setupMetricBox replaces it with one that fits the
        // menu buttons.
        RelativeLayout.LayoutParams metricBoxParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, (int )(40.f * scale) );
        metricBoxParams.setMargins( margin, 2 * margin, margin, 0 );
        metricBoxParams.addRule( RelativeLayout.BELOW, metricIconLayout.getId() );
        root.addView( this.metricBox_m, metricBoxParams );

        //----------
        // Time of measurement.
        final RelativeLayout clientArea = this.metricBox_m.getClientView();
        // The client area gets its own LayoutTransition so changes among the time label, menu and
        // add icon inside it are animated too.
        clientArea.setLayoutTransition( new LayoutTransition() );

        this.timeLabel_m = new TextView( this );
        this.timeLabel_m.setId( View.generateViewId() );
        this.timeLabel_m.setTypeface( SystemFont.getFont( true ) );
        this.timeLabel_m.setTextSize( UIScale.getControlFontScale( this ) * 4.f );
        this.timeLabel_m.setTextColor( Color.BLACK );
        this.timeLabel_m.setOnClickListener( new View.OnClickListener()
            {
            public void onClick( View view ) { timeClick(); }
            } );
        this.timeLabel_m.setGravity( Gravity.CENTER );
        // Called only once both metricBox_m and timeLabel_m exist, because it writes the date into
        // the box title and the time into this label; it also stores the current moment if no
        // entry date is saved yet.
        this.setupDateTime();
        // The label takes a fixed width on the left, the add icon a fixed width on the right, and
        // the menu fills the space between.
        RelativeLayout.LayoutParams timeParams = new RelativeLayout.LayoutParams( (int)(9.f * scale), RelativeLayout.LayoutParams.MATCH_PARENT );
        timeParams.addRule( RelativeLayout.ALIGN_PARENT_LEFT );
        timeParams.leftMargin = 0;
        clientArea.addView( this.timeLabel_m, timeParams );

        final ImageView addIconImage = new ImageView( this );
        addIconImage.setId( View.generateViewId() );
        addIconImage.setImageResource( R.drawable.add_data_icon );
        addIconImage.setOnClickListener( new View.OnClickListener()
            {
            public void onClick( final View v ) { addIconClick(); };
            } );
        RelativeLayout.LayoutParams addIconParams = new RelativeLayout.LayoutParams( (int)(8.f * scale), RelativeLayout.LayoutParams.MATCH_PARENT );
        addIconParams.addRule( RelativeLayout.ALIGN_PARENT_RIGHT );
        // The cast truncates, so a scale of 3 gives 4.5 and therefore a 4 px right margin.
        addIconParams.rightMargin = (int)((double )scale * 1.5);
        clientArea.addView( addIconImage, addIconParams );

        //----------
        // The menu view.
        this.menu_m = new MenuView( this );
        this.menu_m.setMenuButtonPressedListener( new MenuView.OnEventListener()
            {
            @Override
            public void onMenuButtonEvent( final MenuView menuView, final MenuViewButton menuButton )
                {
                menuButtonClickHandler( menuButton );
                }
            } );
        // Zero width with RIGHT_OF the time label and LEFT_OF the add icon makes RelativeLayout
        // stretch the menu across the gap between them, which is why both views were given
        // generated ids.
        RelativeLayout.LayoutParams menuParams = new RelativeLayout.LayoutParams( 0, RelativeLayout.LayoutParams.MATCH_PARENT );
        menuParams.addRule( RelativeLayout.RIGHT_OF, this.timeLabel_m.getId() );
        menuParams.addRule( RelativeLayout.LEFT_OF, addIconImage.getId() );
        clientArea.addView( this.menu_m, menuParams );

        // Runs last because it needs the menu, and it casts the box's layout params to
        // RelativeLayout.LayoutParams, which holds only after the box was added to root with such
        // params.
        this.setupMetricBox();
        }

    //--------------------------------------
    //--------------------------------------
    // 'Our' methods.
    //--------------------------------------
    //--------------------------------------
    private void setupIconImages()
        {
        // Set up the icons for the required graphical state.
        final Metrics.MajorType selectedMetric = AppSettings.getInstance().getAddDataSelectedMetric();
        // Exactly one icon is highlighted when the stored metric is Scales, Heart or Body; a null
        // or any other value leaves all three disabled.
        boolean highlighted = selectedMetric == Metrics.MajorType.Scales;
        this.scalesIcon_m.setImageResource( highlighted ? R.drawable.add_data_scales_highlighted :
                                                          R.drawable.add_data_scales_disabled );
        this.scalesIcon_m.invalidate();

        highlighted = selectedMetric == Metrics.MajorType.Heart;
        this.heartIcon_m.setImageResource( highlighted ? R.drawable.add_data_heart_highlighted :
                                                         R.drawable.add_data_heart_disabled );
        this.heartIcon_m.invalidate();

        highlighted = selectedMetric == Metrics.MajorType.Body;
        this.bodyIcon_m.setImageResource( highlighted ? R.drawable.add_data_body_highlighted :
                                                        R.drawable.add_data_body_disabled );
        this.bodyIcon_m.invalidate();
        }

    //--------------------------------------
    private void metricIconClicked( final Metrics.MajorType type )
        {
        // Set the selected metric to the one given, and re-set up all our image and information.
        AppSettings.getInstance().setAddDataSelectedMetric( type );
        // The setting is stored first because both refresh methods read the selection back from
        // AppSettings rather than taking it as a parameter.
        this.setupIconImages();
        this.setupMetricBox();
        }

    //--------------------------------------
    private void timeClick()
        {
        // Time needs to be changed for the result.
        final ChangeTimePopup timePopup = new ChangeTimePopup( this );
        final AppSettings settings = AppSettings.getInstance();
        // The popup starts at the stored entry time, which is non-null by now because onLayout
        // calls setupDateTime before any click can happen.
        timePopup.setTime( settings.getAddDataDate() );
        timePopup.setPopupListener( new PopupView.PopupListener()
            {
            @Override
            public void onClose( final PopupView popup, final PopupView.ButtonType button )
                {
                // Cancel or any other button leaves the stored date untouched.
                if( button == PopupView.ButtonType.Ok )
                    {
                    // The stored date is read again at close time and the popup contributes only
                    // its hour and minute; e.g. a stored day at 09:15 and a popup time of 18:40
                    // give that same day at 18:40, with seconds and milliseconds set to zero by
                    // the five-argument DateTime constructor.
                    final DateTime current = settings.getAddDataDate();
                    final DateTime newTime = timePopup.getTime();
                    final DateTime updateTime = new DateTime( current.getYear(),
                                                              current.getMonthOfYear(),
                                                              current.getDayOfMonth(),
                                                              newTime.getHourOfDay(),
                                                              newTime.getMinuteOfHour() );
                    settings.setAddDataDate( updateTime );
                    // Refreshes both the time label and the date title from the updated setting.
                    setupDateTime();
                    }
                }
            } );
        timePopup.showPopup( 0.5f );
        }

    //--------------------------------------
    private void dateClick()
        {
        // Date needs to be changed for the result.
        final ChangeDatePopup datePopup = new ChangeDatePopup( this, false );
        final AppSettings settings = AppSettings.getInstance();
        // The reverse of timeClick: here the popup supplies the day and the stored value keeps its
        // hour and minute.
        datePopup.setDate( settings.getAddDataDate() );
        datePopup.setPopupListener( new PopupView.PopupListener()
            {
            @Override
            public void onClose( final PopupView popup, final PopupView.ButtonType button )
                {
                if( button == PopupView.ButtonType.Ok )
                    {
                    final DateTime current = settings.getAddDataDate();
                    final DateTime newDate = datePopup.getDate();
                    // e.g. a stored entry at 09:15 combined with a newly picked day gives the
                    // picked day at 09:15:00.000; seconds are dropped as in timeClick.
                    final DateTime updateDate = new DateTime( newDate.getYear(),
                                                              newDate.getMonthOfYear(),
                                                              newDate.getDayOfMonth(),
                                                              current.getHourOfDay(),
                                                              current.getMinuteOfHour() );
                    settings.setAddDataDate( updateDate );
                    setupDateTime();
                    }
                }
            } );
        datePopup.showPopup( 0.5f );
        }

    //--------------------------------------
    private void addIconClick()
        {
        // We need to add the data recorded into a measurement, and commit it, then tell the user about it.
        final AppSettings settings = AppSettings.getInstance();
        // data and majorType stay null if the selected metric matches none of the three cases, and
        // then nothing is logged, inserted or reported.
        MeasurementData data = null;
        Metrics.MajorType majorType = null;
        switch( settings.getAddDataSelectedMetric() )
            {
            case Scales:
                {
                majorType = Metrics.MajorType.Scales;
                // Each field is the stored value for its minor type, looked up by index through
                // Metrics.getMinorIndex, so the record holds whatever AppSettings returns for
                // values the user never edited.
                data = new WeightMeasurementData( null,
                                                  "", //todo? we should add this
                                                  settings.getAddDataDate(),
                                                  0,
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.Weight ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.BodyWater ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.BMI ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.BodyFat ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.MuscleMass ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.BoneMass ) ),
                                                  settings.getAddDataValueForMetric( Metrics.MajorType.Scales, Metrics.getMinorIndex( Metrics.MinorScalesType.BMR ) ) );
                }
                break;

            case Heart:
                {
                majorType = Metrics.MajorType.Heart;
                // The rate is cast to int, which truncates, so a stored 72.9 is recorded as 72.
                data = new BloodPressureData( null,
                                              "", //todo...
                                              settings.getAddDataDate(),
                                              0,
                                              settings.getAddDataValueForMetric( Metrics.MajorType.Heart, Metrics.getMinorIndex( Metrics.MinorHeartType.PressureSystolic ) ),
                                              settings.getAddDataValueForMetric( Metrics.MajorType.Heart, Metrics.getMinorIndex( Metrics.MinorHeartType.PressureDiastolic ) ),
                                              (int )settings.getAddDataValueForMetric( Metrics.MajorType.Heart, Metrics.getMinorIndex( Metrics.MinorHeartType.Rate ) ) );
                }
                break;

            case Body:
                {
                majorType = Metrics.MajorType.Body;
                data = new BodyMeasurementData( null,
                                                "", //todo...
                                                settings.getAddDataDate(),
                                                0,
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Neck ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.UpperArm ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Chest ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Waist ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Hips ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Thigh ) ),
                                                settings.getAddDataValueForMetric( Metrics.MajorType.Body, Metrics.getMinorIndex( Metrics.MinorBodyMeasureType.Calf ) ) );
                }
                break;
            }
            
        // Did we manage to create a measurement? If so...
        if( data != null )
            {
            // Write it out to the database.
            FileLog.log( "AddDataActivity", "addIconClick", data.toString(), data.MeasurementDateTime );
            // The record is logged before insertion, and majorType tells DataInterface which store
            // receives it.
            DataInterface.getInstance().insertDataForType( majorType, data );

            // Tell the user we did.
            final PopupView addPopup = new PopupView( this.getApplicationContext() );
            // The confirmation is built on the application context and offers only an OK button;
            // the stored date and values are not reset, so they stay on screen after adding.
            addPopup.addButton( PopupView.ButtonType.Ok );
            addPopup.setTitle( this.getString( R.string.new_data ) );
            addPopup.setMessage( this.getString( R.string.new_data_added ) );
            addPopup.showPopup( 0.5f );
            }
        }

    //--------------------------------------
    private void setupDateTime()
        {
        // Set the time and date fields to the current values.
        final AppSettings settings = AppSettings.getInstance();
        // A missing entry date is replaced by the current moment and saved, so the later reads in
        // timeClick, dateClick and addIconClick get a non-null date.
        if( settings.getAddDataDate() == null )
            {
            settings.setAddDataDate( DateTime.now() );
            }
        DateTime now = settings.getAddDataDate();
        // %02d pads each part to two digits, so 9:05 shows as "09:05"; shortDate prints the date
        // in the default locale's short style.
        this.timeLabel_m.setText( String.format( "%02d:%02d", now.getHourOfDay(), now.getMinuteOfHour() ) );
        this.metricBox_m.setTitleText( DateTimeFormat.shortDate().print( now ) );
        }

    //--------------------------------------
    private void setupMetricBox()
        {
        final AppSettings settings = AppSettings.getInstance();
        final Metrics.MajorType selectedMetric = settings.getAddDataSelectedMetric();

        // Set up the colour for the metric we are working with.
        this.metricBox_m.setBoxColour( Colours.getMetricColour( selectedMetric, true ) );
        this.metricBox_m.invalidate();

        // Set up the menu items for the metric we are showing.
        this.menu_m.removeAllButtons();
        // The buttons were cleared first so that switching metric does not stack buttons. Index 0
        // is skipped, so a type with n metrics yields n - 1 buttons, for minor indices 1 to n - 1.
        for( int loop = 1; loop < Metrics.getNumMetricsInType( selectedMetric ); loop++ )
            {
            MenuViewButton menuButton = new MenuViewButton( this, 3, false, true, true, false );
            menuButton.setLabelText( MetricTypeFormatters.getNameStringForMetric( this, selectedMetric, loop, true ) );
            // The tag packs major type and minor index into one token, decoded again in
            // menuButtonClickHandler.
            menuButton.setTag( Metrics.getTokenForMetric( selectedMetric, loop ) );
            final double value = settings.getAddDataValueForMetric( selectedMetric, loop );
            // Only positive values are formatted; zero and the -1 unset marker both show "n/a".
            menuButton.setValueText( (value > 0.) ? ValueFormatters.getStringForMetricValue( this, selectedMetric, loop, value, true ) : "n/a" );
            this.menu_m.addButton( menuButton );
            }

        // Now we can resize the metric box, to ensure everything is happy.
        RelativeLayout.LayoutParams boxParams = (RelativeLayout.LayoutParams )this.metricBox_m.getLayoutParams();
        final int margin = (int )(2.f * UIScale.getScale());
        // The new height fits n - 1 buttons plus the title plus the margin: with button height 50,
        // n = 4, title height 60 and margin 20 this gives 50 × 3 + 60 + 20 = 230 px, replacing the
        // initial height from onLayout.
        boxParams.height = (int )( this.menu_m.getButtonHeight() * (Metrics.getNumMetricsInType( selectedMetric ) - 1) + RoundedBoxView.getTitleHeight() ) + margin;
        // Changing the height inside the existing params does not start a new layout pass by
        // itself, so one is requested here.
        this.metricBox_m.requestLayout();
        // The time label is laid out again as well, since its MATCH_PARENT height follows the
        // resized client area.
        this.timeLabel_m.requestLayout();
        }

    //--------------------------------------
    private void menuButtonClickHandler( final MenuViewButton menuButton )
        {
        // Given a pushed menu button, we need to display an appropriate popup, but first we need the current value.
        final int token = (Integer )menuButton.getTag();
        // The Integer tag set in setupMetricBox is unboxed and split back into major type and
        // minor index.
        final Metrics.MajorType major = Metrics.getMajorFromToken( token );
        final int minor = Metrics.getMinorFromToken( token );
        // The stored value seeds the popup; the per-type helpers treat -1 as unset and start from
        // their own value instead.
        final double currentValue = AppSettings.getInstance().getAddDataValueForMetric( major, minor );

        // Allocate a popup.
        MultiSpinnerPopup popup = null;
        // popup stays null when the major type matches none of these cases or the helper has no
        // case for the minor type, and then nothing is shown.
        switch( major )
            {
            //--------------------
            case Scales:
                {
                popup = this.setupPopupForScales( Metrics.getMinorScalesFromIndex( minor ), currentValue );
                }
                break;
            //--------------------
            case Heart:
                {
                popup = this.setupPopupForHeart( Metrics.getMinorHeartFromIndex( minor ), currentValue );
                }
                break;
            //--------------------
            case Body:
                {
                popup = this.setupPopupForBody( Metrics.getMinorBodyMeasureFromIndex( minor ), currentValue );
                }
                break;
            };

        // If we sucessfully allocated a popup...
        if( popup != null )
            {
            // Set the popup options and callback.
            final Context context = this;
            // The title names the metric; context is kept above because inside the listener below,
            // this refers to the anonymous class, not the activity.
            popup.setTitle( MetricTypeFormatters.getNameStringForMetric( this, major, minor, false ) );
            popup.setPopupListener( new PopupView.PopupListener()
                {
                @Override
                public void onClose( final PopupView popup, final PopupView.ButtonType button )
                    {
                    if( button == PopupView.ButtonType.Ok )
                        {
                        // The value is narrowed to float before it is stored, and only this
                        // button's label is updated rather than the whole menu being rebuilt;
                        // unlike setupMetricBox, it formats the value even when it is not
                        // positive.
                        final float newValue = (float )( (MultiSpinnerPopup )popup ).getValue();
                        AppSettings.getInstance().setAddDataValueForMetric( major, minor, newValue );
                        menuButton.setValueText( ValueFormatters.getStringForMetricValue( context, major, minor, newValue, true ) );
                        }
                    }
                } );

            // Show it.
            popup.showPopup( 0.5f );
            }
        }

    //--------------------------------------
    private MultiSpinnerPopup setupPopupForScales( final Metrics.MinorScalesType scales, final double currentValue )
        {
        // Depending on what sort of scales value we have, allocate a specific popup.
        MultiSpinnerPopup popup = null;
        // Each case uses its own starting value only when currentValue is the -1 unset marker; any
        // other value, including 0, is shown as it is.
        switch( scales )
            {
            //--------------------
            case Weight:
                {
                // Weight uses the mass units from the local user's profile.
                popup = new ChangeMassPopup( this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsMass );
                popup.setValue( (currentValue == -1.) ? 60. : currentValue );
                }
                break;

            //--------------------
            case BMI:
                {
                popup = new ChangeFloatPopup( this, "", 100., 1 );
                popup.setTitle( MetricTypeFormatters.getUnitsStringForMetric( this, scales ) );
                popup.setValue( (currentValue == -1.) ? 20. : currentValue );
                }
                break;

            //--------------------
            case BodyFat:
            // BodyFat, BodyWater, MuscleMass and BoneMass share one configuration, passing "%"
            // where BMI passes an empty string.
            case BodyWater:
            case MuscleMass:
            case BoneMass:
                {
                popup = new ChangeFloatPopup( this, "%", 100., 1 );
                popup.setTitle( MetricTypeFormatters.getUnitsStringForMetric( this, scales ) );
                popup.setValue( (currentValue == -1.) ? 20. : currentValue );
                }
                break;

            //--------------------
            case BMR:
                {
                popup = new ChangeFloatPopup( this, "", 10000., 0 );
                popup.setTitle( MetricTypeFormatters.getUnitsStringForMetric( this, scales ) );
                popup.setValue( (currentValue == -1.) ? 1500. : currentValue );
                }
                break;

            //--------------------
            default:
                // Any other minor scales type returns null, so the caller shows no popup.
                break;
            }

        // Return the created popup to the caller.
        return( popup );
        }

    //--------------------------------------
    private MultiSpinnerPopup setupPopupForHeart( final Metrics.MinorHeartType heart, final double currentValue )
        {
        // Depending on what sort of heart value we have, allocate a specific popup.
        MultiSpinnerPopup popup = null;
        // Both pressures share a popup in the profile's pressure units and differ only in their
        // starting value; a type matching no case returns null.
        switch( heart )
            {
            case PressureSystolic:
            case PressureDiastolic:
                {
                popup = new ChangePressurePopup( this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsPressure );
                popup.setTitle( MetricTypeFormatters.getUnitsStringForMetric( this, heart ) );
                // In this nested ternary, -1 selects 16 for systolic and 10 for diastolic; any
                // other stored value is used as it is.
                popup.setValue( (currentValue == -1.) ? (heart == Metrics.MinorHeartType.PressureSystolic) ? 16. : 10. : currentValue );
                }
                break;

            case Rate:
                {
                final String units = MetricTypeFormatters.getUnitsStringForMetric( this, heart );
                // Heart rate uses a float popup built with its units string, starting at 80 when
                // unset.
                popup = new ChangeFloatPopup( this, units, 200., 0 );
                popup.setValue( (currentValue == -1.) ? 80. : currentValue );
                }
                break;
            }

        // Return the created popup to the caller.
        return( popup );
        }

    //--------------------------------------
    private MultiSpinnerPopup setupPopupForBody( final Metrics.MinorBodyMeasureType body, final double currentValue )
        {
        // All body measurements use the same length popup.
        final MultiSpinnerPopup popup = new ChangeLengthPopup( this, UserProfileInterface.getLocalUserData().UserMeasurementUnits.UnitsLength, true );
        // An unset -1 value starts the popup at 0.3; other values pass through unchanged.
        popup.setValue( (currentValue == -1.) ? 0.3 : currentValue );
        return( popup );
        }
    }
