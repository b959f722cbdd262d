package com.evlalin.minfulmachine;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evlalin.minfulmachine.Activities.LoginActivity;
import com.evlalin.minfulmachine.Activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginTest extends AppTestBase {

    @Test
    public void storedTokenGoesStraightToMainScreen() throws Exception {
        signIn("9000000001", "Asha");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Intent next = nextActivity(login);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
