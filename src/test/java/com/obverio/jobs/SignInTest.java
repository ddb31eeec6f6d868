package com.obverio.jobs;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.obverio.ActivityFeed;
import com.obverio.ActivityInstructions;
import com.obverio.AppTestRunner;
import com.obverio.AppTestSupport;
import com.obverio.EmailLoginActivity;
import com.obverio.LoginActivity;
import com.obverio.R;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class SignInTest extends AppTestSupport {

    @Test
    public void newEmailGoesThroughOnboardingAndKnownUserStraightToFeed() throws Exception {
        Intent next = emailLogin(newEmail("newcomer"), "pw");
        assertEquals(ActivityInstructions.class.getName(), next.getComponent().getClassName());

        JSONObject known = otherUser("known", "Mumbai");
        next = emailLogin(known.getString("email"), "secret");
        assertEquals(ActivityFeed.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void emailFormChecksItsFields() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.layoutEmail);
        EmailLoginActivity screen = start(nextStarted(login));
        click(screen, R.id.btnLogin);
        assertEquals("All fields are Required", lastToast());
        type(screen, R.id.edEmail, "not-an-address");
        type(screen, R.id.edPswd, "pw");
        click(screen, R.id.btnLogin);
        assertEquals("Enter valid email address", lastToast());
    }
}
