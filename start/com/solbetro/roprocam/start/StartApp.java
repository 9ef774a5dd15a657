package com.solbetro.roprocam.start;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solbetro.jieli.ui.MainMenuActivity_JL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start: runs the launcher activity inside Robolectric (the host), against the camera and maker
 * stand-ins, taps the views whose id names are given in -Dtaps (comma separated; "back" presses back), and after
 * each step prints the activity on top with its visible texts and writes a screenshot to target/screens/.
 * -Dcamera=nvt|mstar|none chooses the camera stand-in's mode, and a step "camera:MODE" changes it (the phone leaves or joins
 * the camera's Wi-Fi), and a step "ID=TEXT" types TEXT into that field; -Dphone.files=<folder> is copied into the app's files folder
 * (Videos/, Images/, lock/, GPSInfo/, ...) before the launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp
{
    private final List<Activity> stack = new ArrayList<>();
    private int step = 0;

    @Test
    public void start() throws Exception
    {
        Hosts.start(System.getProperty("camera", "nvt"));
        if (System.getProperty("phone.files") != null)
            copy(new File(System.getProperty("phone.files")), RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(MainMenuActivity_JL.class, launch).setup().get());
        settle();
        show("start");
        String taps = System.getProperty("taps", "");
        for (String name : taps.split(","))
        {
            name = name.trim();
            if (name.isEmpty())
                continue;
            tap(name);
            settle();
            show(name);
        }
    }

    private static void copy(File from, File to) throws IOException
    {
        if (from.isDirectory())
        {
            to.mkdirs();
            for (File f : from.listFiles())
                copy(f, new File(to, f.getName()));
        }
        else
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private Activity top()
    {
        return stack.get(stack.size() - 1);
    }

    private void tap(String name) throws IOException
    {
        if (name.startsWith("camera:"))
        {
            Hosts.start(name.substring(7));
            return;
        }
        if (name.equals("back"))
        {
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            return;
        }
        String text = name.contains("=") ? name.substring(name.indexOf('=') + 1) : null;
        if (text != null)
            name = name.substring(0, name.indexOf('='));
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null)
            view = top().findViewById(id);
        if (view == null)
            throw new IllegalArgumentException("no view with id " + name);
        if (text != null)
            ((TextView) view).setText(text);
        else
            view.performClick();
    }

    /** Runs the main looper while background threads work, and brings started activities up. */
    private void settle() throws InterruptedException
    {
        for (int i = 0; i < 40; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            Intent next = Shadows.shadowOf(top()).getNextStartedActivity();
            if (next != null && next.getComponent() != null)
            {
                try
                {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.add(Robolectric.buildActivity(cls, next).setup().get());
                }
                catch (ClassNotFoundException e)
                {
                    throw new IllegalStateException(e);
                }
            }
            else if (next != null)
                System.out.println("started: " + next);
            while (stack.size() > 1 && top().isFinishing())
                stack.remove(stack.size() - 1);
        }
    }

    private void show(String what) throws Exception
    {
        Activity activity = top();
        System.out.println("== " + (++step) + " " + what + ": " + activity.getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing())
        {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView(), new ArrayList<>()));
            root = dialog.getWindow().getDecorView();
        }
        System.out.println("texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        System.out.println("camera: " + Hosts.camera.mode + ", version " + Hosts.camera.version + ", clock " + Hosts.camera.date + " " + Hosts.camera.time
                + ", recording " + Hosts.camera.recording + ", files " + Hosts.camera.files());
        System.out.println("maker: users " + Hosts.vendor.users() + ", feedback " + Hosts.vendor.feedbacks());
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", step, what));
        int w = root.getWidth() > 0 ? root.getWidth() : 1080, h = root.getHeight() > 0 ? root.getHeight() : 1920;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    public static List<String> texts(View view, List<String> out)
    {
        if (view.getVisibility() != View.VISIBLE)
            return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
