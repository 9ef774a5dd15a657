package com.solbetro.roprocam;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.solbetro.jieli.ui.MainMenuActivity_JL;
import com.solbetro.roprocam.start.StartApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Opens screens as the app does and waits for the work they start on other threads. */
public final class Screens
{
    public static Activity mainMenu()
    {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(MainMenuActivity_JL.class, launch).setup().get();
    }

    /** Runs the main looper until the condition holds, for ten seconds at most. */
    public static boolean waitFor(BooleanSupplier condition) throws InterruptedException
    {
        for (int i = 0; i < 100; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return true;
            Thread.sleep(100);
        }
        return false;
    }

    /** The next activity of this app that the screen starts, once it has started one. */
    public static Intent started(Activity activity) throws InterruptedException
    {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = Shadows.shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> cls, Intent intent)
    {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static List<String> texts(Activity activity)
    {
        return StartApp.texts(activity.getWindow().getDecorView(), new ArrayList<>());
    }
}
