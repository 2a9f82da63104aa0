/*
 * Resolves the package's launch intent from the manifest and builds LoginActivity with it. It
 * checks that the intent names that class. It then walks the window's view tree and collects the
 * text of each visible TextView, or its hint when the text is empty. It prints that list and
 * requires User name, Password and Login in it.
 */
package com.quatevia.jaivamnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the manifest's launcher, under Robolectric, printing what it shows. */
public class StartTest extends BackendTestBase {

    @Test
    public void launcherShowsTheLoginScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.quatevia.jaivamnew");
        // The activity class is given directly, so only the next assert ties the manifest's
        // launcher to LoginActivity.
        Activity first = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        List<String> shown = new ArrayList<String>();
        texts(first.getWindow().getDecorView(), shown);
        System.out.println("First screen (" + first.getClass().getSimpleName() + "): " + shown);
        assertTrue(shown.contains("User name") && shown.contains("Password") && shown.contains("Login"));
    }

    private static void texts(View view, List<String> shown) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            // An empty input contributes its hint, so an unfilled field such as User name is still
            // found. A view with neither text nor hint adds the string "null".
            shown.add(text.getText().length() > 0 ? text.getText().toString() : String.valueOf(text.getHint()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
