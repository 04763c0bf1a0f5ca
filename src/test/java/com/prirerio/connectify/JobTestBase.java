package com.prirerio.connectify;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.prirerio.connectify.MyConstants.LocalConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * What the job tests share: each starts with an empty database and nobody signed in, signs users in
 * through the sign-in stand-in, starts screens as the app does and closes them afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void emptyWorld() {
        if (!Fresco.hasBeenInitialized())
            Fresco.initialize(RuntimeEnvironment.getApplication());
        FirebaseAuth.getInstance().signOut();
        db().removeValue();
        // Past the screens' one-second double-tap guards, which count from the clock's start.
        settle(1500);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--)
            screens.get(i).close();
        settle(0);
    }

    protected static DatabaseReference db() {
        return FirebaseDatabase.getInstance().getReference();
    }

    /** Runs what is due on the main thread, after moving the clock on by the given time. */
    protected static void settle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        settle(10);
        return controller.get();
    }

    protected <T extends Activity> T start(Class<T> screen, String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2)
            intent.putExtra(extras[i], extras[i + 1]);
        return start(screen, intent);
    }

    /** Takes the screen to the background (Home) and brings it back, or closes it (Back). */
    protected void leave(Activity screen, boolean comeBack) {
        for (ActivityController<?> controller : screens)
            if (controller.get() == screen) {
                controller.pause().stop();
                if (comeBack)
                    controller.restart().start().resume();
                else
                    controller.destroy();
            }
        settle(10);
    }

    /** The screen that the given one started last, started in its turn. */
    protected Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        try {
            return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected static String codeSentTo(String phone) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider"))
            if (item.msg.contains(phone))
                code = item.msg.substring(item.msg.length() - 6);
        return code;
    }

    /** Signs the number in through phone verification, as the sign-in screen does; returns the uid. */
    protected static String signIn(String phone) {
        String[] verificationId = new String[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber(phone, 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                    }

                    public void onVerificationFailed(FirebaseException e) {
                        throw new AssertionError(e);
                    }

                    public void onCodeSent(String id, PhoneAuthProvider.ForceResendingToken token) {
                        verificationId[0] = id;
                    }
                });
        settle(0);
        FirebaseAuth.getInstance().signInWithCredential(PhoneAuthProvider.getCredential(verificationId[0], codeSentTo(phone)));
        settle(0);
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** Signs a new user in and saves their profile through the first-time setup screen; returns the uid. */
    protected String newUser(String phone, String name) {
        String uid = signIn(phone);
        SetupProfileActivity setup = start(SetupProfileActivity.class, LocalConstants.PHONE_NUM_KEY, phone,
                LocalConstants.DEVICE_TOKEN, "token");
        type(setup, R.id.full_name, name);
        type(setup, R.id.city_et, "Pune");
        setup.findViewById(R.id.cont_btn).performClick();
        settle(0);
        // Forget the main screen that setup opened, so tests see only what they start.
        while (shadowOf(setup).getNextStartedActivity() != null) ;
        return uid;
    }

    /** An entry under both users, each holding the other's uid, as the app writes requests and friendships. */
    protected static void mirror(String node, String a, String b, String field, String aSide, String bSide) {
        Map<String, Object> both = new HashMap<>();
        both.put(a + "/" + b + "/" + field, aSide);
        both.put(a + "/" + b + "/uid", b);
        both.put(b + "/" + a + "/" + field, bSide);
        both.put(b + "/" + a + "/uid", a);
        db().child(node).updateChildren(both);
        settle(0);
    }

    protected static void befriend(String a, String b) {
        mirror("Friends List", a, b, "friends", "saved", "saved");
    }

    protected MainActivity mainOnTab(int tab) {
        MainActivity main = start(MainActivity.class);
        showTab(main, tab);
        return main;
    }

    protected static void showTab(MainActivity main, int tab) {
        ((BottomNavigationView) main.findViewById(R.id.main_bottom_nav)).setSelectedItemId(tab);
        settle(0);
    }

    /** A view's text while it is shown; null while it is not. */
    protected static String shown(View row, int id) {
        TextView view = row.findViewById(id);
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    protected static Object read(String path) {
        Object[] value = new Object[1];
        db().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            public void onCancelled(DatabaseError error) {
            }
        });
        settle(0);
        return value[0];
    }

    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Types the text into the field, taps the button and lets what follows run. */
    protected static void submit(Activity screen, int field, String text, int button) {
        type(screen, field, text);
        screen.findViewById(button).performClick();
        settle(0);
    }

    /** Lays the list out at a phone's width and the given height, which binds the rows it shows. */
    protected static RecyclerView layOut(Activity screen, int id, int height) {
        RecyclerView list = screen.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
        return list;
    }

    private static List<View> children(RecyclerView list) {
        settle(0);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The list's rows, laid out at a phone's size. */
    protected static List<View> rows(Activity screen, int id) {
        return children(layOut(screen, id, 5000));
    }

    /** The list's rows after it is laid out a few rows high and flung to its end and back, faster
     * than the database answers: rows are reused for other items on the way and the first items are
     * bound again. */
    protected static List<View> scrolledRows(Activity screen, int id) {
        RecyclerView list = layOut(screen, id, 400);
        for (int step = -50; step < 50; step++)
            list.scrollBy(0, step < 0 ? 100 : -100);
        return children(list);
    }

    /** The list's row whose name view reads the given name; null if none does. */
    protected static View rowNamed(Activity screen, int list, int nameView, String name) {
        for (View row : rows(screen, list))
            if (((TextView) row.findViewById(nameView)).getText().toString().equals(name))
                return row;
        return null;
    }
}
