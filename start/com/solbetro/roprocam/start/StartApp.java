package com.solbetro.roprocam.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.solbetro.jieli.ui.MainMenuActivity_JL;
import com.solbetro.roprocam.service.MyFirebaseMessagingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextWrapper;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The app's start: runs the launcher activity inside Robolectric (the host), against the camera and maker
 * stand-ins, taps the views whose id names are given in -Dtaps (comma separated; "back" presses back; "ID#N" the Nth
 * visible one, from 0; "text:TEXT" the view or list row showing TEXT, dialogs first), and after each step prints the
 * activity on top with its visible texts, the app's notifications and the step's toast, and writes a screenshot to target/screens/.
 * -Dcamera=nvt|mstar|none chooses the camera stand-in's mode, and a step "camera:MODE" changes it (the phone leaves or joins
 * the camera's Wi-Fi), "event:N" makes the camera push notification status N, "push:TITLE/BODY" delivers a push message to the
 * app's messaging service, "notification" taps the newest notification the app posted, and a step "ID=TEXT" types TEXT into that
 * field; -Dcamera.identify=ID gives the camera another model's identify string, and -Dphone.files=<folder> is copied into the app's
 * files folder (Videos/, Images/, lock/, GPSInfo/, ...) before the launcher starts.
 * As Android would, it creates and starts the services the app starts, pauses and stops the page below when one opens, and
 * restarts and resumes it, with the result the finished page set, when the top one finishes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp
{
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each page was started with by the page below it (-1 for none). */
    private final List<Integer> requestCodes = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private int step = 0, startId = 0;

    @Test
    public void start() throws Exception
    {
        // The native graphics runtime fills its table of java.io/java.nio classes once, on the first call that needs it, through a
        // JNIEnv kept in a static: when two threads make that first call together (Glide decoding thumbnails), one looks classes up
        // through the other's JNIEnv and the process aborts ("JniConstants: Class not found"). A phone's runtime fills it at boot;
        // so does this host, here on the main thread.
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        Hosts.start(System.getProperty("camera", "nvt"));
        Hosts.camera.identify = System.getProperty("camera.identify", Hosts.camera.identify);
        if (System.getProperty("phone.files") != null)
            copy(new File(System.getProperty("phone.files")), RuntimeEnvironment.getApplication().getExternalFilesDir(null));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        stack.add(Robolectric.buildActivity(MainMenuActivity_JL.class, launch).setup());
        requestCodes.add(-1);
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
        return stack.get(stack.size() - 1).get();
    }

    private void tap(String name) throws Exception
    {
        if (name.startsWith("camera:"))
        {
            Hosts.start(name.substring(7));
            return;
        }
        if (name.startsWith("event:"))
        {
            Hosts.camera.notifyEvent(Integer.parseInt(name.substring(6)));
            return;
        }
        if (name.startsWith("push:"))
        {
            // As Google Play services does: hands the maker's message to the app's messaging service.
            Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(RuntimeEnvironment.getApplication(), MyFirebaseMessagingService.class);
            String[] message = name.substring(5).split("/", 2);
            ((MyFirebaseMessagingService) service(intent).get()).onMessageReceived(
                    new RemoteMessage("maker", Collections.emptyMap(), new RemoteMessage.Notification(message[0], message.length > 1 ? message[1] : "")));
            return;
        }
        if (name.equals("notification"))
        {
            tapNotification();
            return;
        }
        if (name.startsWith("text:"))
        {
            tapText(name.substring(5));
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
        int nth = name.contains("#") ? Integer.parseInt(name.substring(name.indexOf('#') + 1)) : 0;
        if (name.contains("#"))
            name = name.substring(0, name.indexOf('#'));
        int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
        List<View> found = new ArrayList<>();
        for (View root : roots())
            find(root, v -> v.getId() == id, found);
        if (found.size() <= nth)
            throw new IllegalArgumentException("no view with id " + name + " #" + nth);
        View view = found.get(nth);
        if (text != null)
            ((TextView) view).setText(text);
        else
            view.performClick();
    }

    /** Clicks the view showing the text, on the dialogs first, as a touch does: the view itself or its nearest clickable parent, else the list row holding it. */
    private void tapText(String text)
    {
        List<View> found = new ArrayList<>();
        for (View root : roots())
            find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()), found);
        if (found.isEmpty())
            throw new IllegalArgumentException("no view shows " + text);
        for (View v = found.get(0); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null)
        {
            if (v.isClickable())
            {
                v.performClick();
                return;
            }
            if (v.getParent() instanceof AdapterView)
            {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        found.get(0).performClick();
    }

    /** Taps the newest notification the app has posted: sends its content intent, and takes it away when it cancels itself. */
    private void tapNotification() throws PendingIntent.CanceledException
    {
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        StatusBarNotification newest = null;
        for (StatusBarNotification posted : notifications.getActiveNotifications())
            if (newest == null || posted.getPostTime() >= newest.getPostTime())
                newest = posted;
        if (newest == null)
            throw new IllegalArgumentException("no notification");
        newest.getNotification().contentIntent.send();
        if ((newest.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0)
            notifications.cancel(newest.getTag(), newest.getId());
    }

    /** The windows on screen, the top one first: the dialogs of the page on top, then the page. */
    private List<View> roots()
    {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--)
        {
            Context owner = dialogs.get(i).getContext();
            while (owner instanceof ContextWrapper && !(owner instanceof Activity))
                owner = ((ContextWrapper) owner).getBaseContext();
            if (dialogs.get(i).isShowing() && (owner == top() || !(owner instanceof Activity)))
                roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        return roots;
    }

    private static void find(View view, Predicate<View> match, List<View> out)
    {
        if (!view.isShown())
            return;
        if (match.test(view))
            out.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), match, out);
    }

    /** Runs the main looper while background threads work, starts the services the app starts, and brings started pages up. */
    private void settle() throws Exception
    {
        for (int i = 0; i < 40; i++)
        {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
            services();
            ShadowActivity.IntentForResult next = Shadows.shadowOf(top()).getNextStartedActivityForResult();
            if (next != null && next.intent.getComponent() != null)
            {
                Class<? extends Activity> cls = Class.forName(next.intent.getComponent().getClassName()).asSubclass(Activity.class);
                // FLAG_ACTIVITY_CLEAR_TOP: the pages above the topmost instance of that page finish first.
                int instance = -1;
                if ((next.intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)
                    for (int j = 0; j < stack.size(); j++)
                        if (stack.get(j).get().getClass() == cls)
                            instance = j;
                while (instance >= 0 && stack.size() - 1 > instance)
                {
                    stack.get(instance + 1).get().finish();
                    close(instance + 1);
                }
                ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
                below.pause();
                stack.add(Robolectric.buildActivity(cls, next.intent).setup());
                requestCodes.add(next.requestCode);
                below.stop();
            }
            else if (next != null)
                System.out.println("started: " + next.intent + (next.intent.getData() == null ? "" : " " + next.intent.getData()));
            for (int j = stack.size() - 1; j > 0; j--)
                if (stack.get(j).get().isFinishing())
                    close(j);
        }
    }

    /** A finished page goes; when it was on top, the page below comes back with its result. */
    private void close(int index)
    {
        ActivityController<? extends Activity> done = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        if (index < stack.size())
        {
            done.destroy();
            return;
        }
        done.pause();
        ActivityController<? extends Activity> below = stack.get(index - 1);
        below.restart();
        if (requestCode >= 0)
            Shadows.shadowOf(below.get()).callOnActivityResult(requestCode, Shadows.shadowOf(done.get()).getResultCode(),
                    Shadows.shadowOf(done.get()).getResultIntent());
        below.resume();
        done.stop().destroy();
    }

    /** Creates each service the app starts, once, and starts it. */
    private void services() throws ClassNotFoundException
    {
        ShadowContextWrapper app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        for (Intent intent; (intent = app.getNextStartedService()) != null; )
            service(intent).startCommand(0, ++startId);
    }

    /** The service the intent names, created on first use. */
    private ServiceController<? extends Service> service(Intent intent) throws ClassNotFoundException
    {
        String name = intent.getComponent().getClassName();
        if (!services.containsKey(name))
            services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
        return services.get(name);
    }

    private void show(String what) throws Exception
    {
        Activity activity = top();
        System.out.println("== " + (++step) + " " + what + ": " + activity.getClass().getSimpleName());
        List<View> roots = roots();
        View root = roots.get(0);
        for (View dialog : roots.subList(0, roots.size() - 1))
            System.out.println("dialog: " + texts(dialog, new ArrayList<>()));
        System.out.println("texts: " + texts(activity.getWindow().getDecorView(), new ArrayList<>()));
        System.out.println("camera: " + Hosts.camera.mode + ", version " + Hosts.camera.version + ", clock " + Hosts.camera.date + " " + Hosts.camera.time
                + ", recording " + Hosts.camera.recording + ", files " + Hosts.camera.files());
        System.out.println("maker: users " + Hosts.vendor.users() + ", feedback " + Hosts.vendor.feedbacks());
        NotificationManager notifications = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (StatusBarNotification posted : notifications.getActiveNotifications())
            System.out.println("notification: " + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + posted.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
        if (ShadowToast.getLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        File dir = new File("target/screens");
        dir.mkdirs();
        File png = new File(dir, String.format("%02d-%s.png", step, what.replace(File.separatorChar, '_')));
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
        List<View> found = new ArrayList<>();
        find(view, v -> v instanceof TextView && ((TextView) v).getText().length() > 0, found);
        for (View v : found)
            out.add(((TextView) v).getText().toString());
        return out;
    }
}
