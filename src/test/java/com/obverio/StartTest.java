/*
 * Launches the login screen under Robolectric and checks that both sign-in options are laid out
 * visible, that each carries a non-empty label, and that the first label uses a typeface other
 * than the platform default.
 */
package com.obverio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void loginShowsFacebookAndEmailInTheAssetFont() {
        // setup() takes the activity through create, start and resume, so the layout is inflated
        // before any view is looked up.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutFacebook).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutEmail).getVisibility());
        TextView facebook = a.findViewById(R.id.txtFacebook);
        TextView email = a.findViewById(R.id.txtEmail);
        assertNotEquals("", facebook.getText().toString());
        assertNotEquals("", email.getText().toString());
        assertNotEquals(Typeface.DEFAULT, facebook.getTypeface());
    }
}
