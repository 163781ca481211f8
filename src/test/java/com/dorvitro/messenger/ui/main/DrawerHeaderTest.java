/*
 * Sets a solid red 64×64 PNG as member 501's profile image through a direct server session. It
 * then starts the app signed in as that account, opens the drawer, and waits until the header
 * picture's centre pixel is red. NATIVE graphics mode gives Bitmap drawing, compress and getPixel
 * real pixel values. tearDown stops the app after the test.
 */
package com.dorvitro.messenger.ui.main;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.dorvitro.login.LoginScreens;
import com.dorvitro.messenger.R;
import com.dorvitro.messenger.testing.StandInMember;
import com.dorvitro.messenger.ui.launcher.AppStart;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The main screen's drawer: its header shows the signed-in member's profile picture.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawerHeaderTest {

    @After
    public void tearDown() {
        AppStart.stop();
    }

    @Test
    public void theDrawerHeaderShowsTheMembersPicture() throws Exception {
        AppStart.startProcess();
        Bitmap red = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument is ignored and the image stays pure red.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        StandInMember.signIn("acme.service.example", "alice@acme.example", "alice-pass").setProfileImage("501", png.toByteArray());

        MainActivity main = AppStart.startSignedIn("alice@acme.example", "alice-pass");
        // The toolbar's menu button opens the drawer.
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Clicks every ImageButton child of the toolbar; the navigation button that opens the
        // drawer is one of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        ImageView picture = main.findViewById(R.id.navigation_container).findViewById(R.id.picture);
        // Keeps polling while the header holds no bitmap or a different picture, until the loaded
        // image's centre is red.
        LoginScreens.waitFor("the picture", () -> centre(picture.getDrawable()) == Color.RED);
    }

    /** The colour at the middle of the drawable, or 0 for none. */
    private static int centre(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return 0;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
