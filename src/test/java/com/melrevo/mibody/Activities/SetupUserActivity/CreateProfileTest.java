/*
 * Runs the setup wizard end to end for a new user and checks both the screen and the server. The
 * profile step is filled through Wizard, a touch on the right side picks the gender, the gender
 * and height pages are passed unchanged and the default picture is chosen. Once the summary page
 * appears, the profile can be read back from the backend by email and password. Leaving the
 * summary page must land on the main menu.
 */
package com.melrevo.mibody.Activities.SetupUserActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.ImageView;

import com.melrevo.mibody.Activities.MainMenuActivity.MainMenuActivity;
import com.melrevo.mibody.BackendTest;
import com.melrevo.mibody.Controls.PopupView.PopupView;
import com.melrevo.mibody.Controls.RoundedBoxView.RoundedBoxView;
import com.melrevo.mibody.DataStore.GoogleAppEngine.AppEngineHandler;
import com.melrevo.mibody.DataStore.UserData.ProfileSetupData;
import com.melrevo.mibody.DataStore.UserDataInterface.UserProfileInterface;
import com.melrevo.mibody.R;
import com.melrevo.mibody.System.Gender;
import com.melrevo.mibody.Ui;
import com.melrevo.mibody.Utils.ImageManager;

import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CreateProfileTest extends BackendTest {
    @Test
    public void wizardRegistersTheProfileAndOpensTheMainMenu() {
        Activity setup = Ui.next(Ui.launch());
        Wizard.createProfile(setup, "Ann Lee", "ann@example.com", "secret1");

        RoundedBoxView genderBox = Ui.find(Ui.shown(setup, GenderSetupPage.class), RoundedBoxView.class).get(0);
        // Touching at three quarters of the width hits the right half of the box, which the server
        // check below expects to give Gender.Female.
        Ui.touch(genderBox, genderBox.getWidth() * 0.75f, genderBox.getHeight() / 2f);
        // the chosen side shows its select image and the other side its deselect image
        ArrayList<Bitmap> images = new ArrayList<>();
        // A canvas whose drawBitmap only records its argument captures the images the box draws,
        // in draw order, without rendering them.
        genderBox.draw(new Canvas(Bitmap.createBitmap(genderBox.getWidth(), genderBox.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                images.add(bitmap);
            }
        });
        int height = images.get(0).getHeight();
        // assertSame needs ImageManager to hand back the same Bitmap object for the same drawable
        // and height, so the captured height is reused for the lookup; male is drawn first and
        // female second.
        assertSame(ImageManager.getImageAtHeight(R.drawable.male_deselect, height), images.get(0));
        assertSame(ImageManager.getImageAtHeight(R.drawable.female_select, height), images.get(1));
        Wizard.next(Ui.shown(setup, GenderSetupPage.class));
        Wizard.next(Ui.shown(setup, HeightSetupPage.class));
        // The default picture is the page's ImageView that has a click listener; tapping it ends
        // the picture page.
        ImageView defaultPicture = Ui.find(Ui.shown(setup, PictureSetupPage.class), ImageView.class).stream()
                .filter(ImageView::hasOnClickListeners).findFirst().get();
        Ui.tap(defaultPicture);
        Ui.waitFor(() -> Ui.shown(setup, SummarySetupPage.class) != null);

        ProfileSetupData login = new ProfileSetupData();
        login.Email = "ann@example.com";
        login.Password = "secret1";
        ProfileSetupData registered = new AppEngineHandler().existingUserRegister(login).UserData;
        assertEquals("Ann Lee", registered.Name);
        assertEquals(Gender.Female, registered.UserGender);
        assertEquals(new DateTime(1980, 5, 17, 0, 0), registered.Dob);
        // The server's key for the profile must equal the key kept locally.
        assertEquals(registered.UniqueKey, UserProfileInterface.getUserKey());
        assertNotNull(new AppEngineHandler().getUserProfilePicture(registered.UniqueKey));

        // Summary's next button raises a popup, and answering No lets the wizard finish and open
        // the main menu.
        Wizard.next(Ui.shown(setup, SummarySetupPage.class));
        Ui.press(Ui.popup(PopupView.class), PopupView.ButtonType.No);
        assertEquals(MainMenuActivity.class, Ui.next(setup).getClass());
    }
}
