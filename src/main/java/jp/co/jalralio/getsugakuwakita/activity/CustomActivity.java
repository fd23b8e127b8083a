/*
 * Shared base for the screens. onCreate builds the Realm and preferences managers that subclasses
 * reach through the getters. initialize must be given the busy bar before sendPreResult runs,
 * since that method reads and toggles it. Release checks and day counts all go through
 * getOpenedAtDate, which can count from the install date kept in preferences. sendPreResult
 * records the chosen menu, then either sends the user to registration or saves the pre-result and
 * opens its screen.
 */
package jp.co.jalralio.getsugakuwakita.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.RealmResults;
import jp.co.jalralio.getsugakuwakita.Prefix;
import jp.co.jalralio.getsugakuwakita.commons.BillingManager;
import jp.co.jalralio.getsugakuwakita.commons.CommonMethods;
import jp.co.jalralio.getsugakuwakita.commons.DialogsKt;
import jp.co.jalralio.getsugakuwakita.commons.IdManager;
import jp.co.jalralio.getsugakuwakita.commons.RealmManager;
import jp.co.jalralio.getsugakuwakita.commons.SharedPreferencesManager;
import jp.co.jalralio.getsugakuwakita.model.realm.ContentsInfoParams;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Base of every screen: the managers it works with, the busy bar, moving between screens, the
 * release rules of menus and the step from a menu to its pre-result.
 */
public class CustomActivity extends Activity {
    private RealmManager realmManager;
    private SharedPreferencesManager spm;
    private final IdManager idManager = new IdManager();
    private final BillingManager billingManager = new BillingManager();
    /**
     * Null until initialize runs; sendPreResult dereferences it, so a screen calling that method
     * must call initialize first.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        realmManager = new RealmManager(this);
        spm = new SharedPreferencesManager(this);
    }

    /** Keeps the screen's busy bar, hides it and reads the display size into Prefix.displaySize. */
    public void initialize(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setVisibility(View.INVISIBLE);
        getWindowManager().getDefaultDisplay().getSize(Prefix.Companion.getDisplaySize());
    }

    public RealmManager getRealmManager() {
        return realmManager;
    }

    public SharedPreferencesManager getSpm() {
        return spm;
    }

    public IdManager getIdManager() {
        return idManager;
    }

    public BillingManager getBillingManager() {
        return billingManager;
    }

    public int getMatchParent() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    public int getWrapContent() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /** Opens the next screen, sliding in from the left for "left", and closes this one when finish. */
    public void presentNextActivity(Activity activity, Intent intent, boolean finish, String direction) {
        // Acts on the given activity, not on this one. Any direction other than "left" fades in,
        // and the old screen fades out; the override must follow startActivity to apply to that
        // start.
        activity.startActivity(intent);
        activity.overridePendingTransition("left".equals(direction) ? android.R.anim.slide_in_left : android.R.anim.fade_in, android.R.anim.fade_out);
        if (finish) activity.finish();
    }

    public void connectionError(Activity activity, Function0<Unit> action) {
        DialogsKt.showAlertDialog(activity, Prefix.connectionErrorMainMessage, Prefix.connectionErrorSubMessage, "OK", action);
    }

    /** value when cond, else null, as Prefix's then. */
    public <T> T then(boolean cond, T value) {
        return cond ? value : null;
    }

    private static Calendar tokyoCalendar() {
        return Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"), Locale.JAPAN);
    }

    /**
     * When a date opens: openedAt ("yyyy-MM-ddTHH:mm:ss..."), except that a year from 1000 to 1999
     * counts its last three digits as days after the install date.
     */
    public Date getOpenedAtDate(String openedAt) {
        // kk is the 1–24 hour field. LaunchActivity writes the install date with the same pattern
        // and Tokyo zone, so the two must change together.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss", Locale.JAPAN);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            Calendar openedAtCalendar = tokyoCalendar();
            // The first 19 characters hold the date and time, and the T becomes a space to fit the
            // pattern. Anything after them is dropped, and a shorter string throws
            // StringIndexOutOfBoundsException, which is not caught here.
            openedAtCalendar.setTime(format.parse(openedAt.substring(0, 19).replace("T", " ")));
            int openedAtYear = openedAtCalendar.get(Calendar.YEAR);
            // For a parsed year of 1005, 1005 / 1000 is 1, so the result is the install date plus
            // 1005 % 1000 = 5 days, keeping the install time. A year of 2000 or more gives 2 or
            // more and is used as parsed.
            if (openedAtYear / 1000 == 1) {
                openedAtCalendar.setTime(format.parse(spm.getInstallDate()));
                openedAtCalendar.add(Calendar.DAY_OF_MONTH, openedAtYear % 1000);
            }
            return openedAtCalendar.getTime();
        } catch (ParseException e) {
            // A malformed openedAt or install date reaches the caller as an unchecked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /** True while now is strictly after the menu's opening and strictly before its closing. */
    public boolean checkMenuReleased(ContentsInfoParams contentsInfoParams) {
        // At the exact opening or closing instant the menu counts as not released; closedAt
        // follows the same relative-year rule.
        Date now = new Date();
        return getOpenedAtDate(contentsInfoParams.getOpenedAt()).before(now)
                && now.before(getOpenedAtDate(contentsInfoParams.getClosedAt()));
    }

    /** Days until openedAt, counting a part day as a day: > 0 while it is in the future. */
    public int getSubMenuOpenedAtDifferenceDays(String openedAt) {
        // An opening 1.5 days ahead is 129,600,000 ms, which over 86,400,000 ms per day is 1.5,
        // ceiling 2. Half a day past gives the ceiling of −0.5, which is 0, so the value goes
        // negative only after a full day.
        long difference = getOpenedAtDate(openedAt).getTime() - System.currentTimeMillis();
        return (int) Math.ceil(difference / (double) (24 * 60 * 60 * 1000));
    }

    /**
     * Opens the pre-result of itemcd, or asks for the profile it needs. Ignored while the busy bar
     * shows; the bar stays until the step ends.
     */
    public void sendPreResult(final String itemcd, RealmResults<?> profileDatas) {
        // The visible bar marks a step in progress, so a second tap is dropped. Each branch hides
        // it again, and the dialog branches do so once OK is tapped.
        if (progressBar.getVisibility() == View.VISIBLE) return;
        progressBar.setVisibility(View.VISIBLE);
        // Saved before branching so RegisterActivity can read this itemcd back and resume it once
        // a profile exists, and so PreResultActivity can find the chosen menu.
        realmManager.saveSelectedData("WKT", itemcd, getLocalClassName(), -1);

        final Activity activity = this;
        Function0<Unit> toRegister = () -> {
            progressBar.setVisibility(View.INVISIBLE);
            presentNextActivity(activity, new Intent(activity, RegisterActivity.class), false, "right");
            return Unit.INSTANCE;
        };
        // The null guard below lets a missing entry fall through to the save.
        ContentsInfoParams contentsInfoParams = realmManager.getContentsInfo("WKT", itemcd);
        if (profileDatas.size() == 0) {
            DialogsKt.showAlertDialog(this, Prefix.preResultProfileNothingMainMessage, Prefix.preResultProfileNothingSubMessage, "OK", toRegister);
        } else if (contentsInfoParams != null && contentsInfoParams.getPerson().equals("2")
                && !CommonMethods.INSTANCE.isInputtedTargetProfile(realmManager.getLastProfile())) {
            DialogsKt.showAlertDialog(this, Prefix.preResultProfileShortageMainMessage, Prefix.preResultProfileShortageSubMessage, "OK", toRegister);
        } else {
            // On success PreResultActivity opens without finishing this screen. On failure the
            // error dialog's OK does nothing more, leaving the user here to tap again.
            CommonMethods.INSTANCE.savePreResult(realmManager, spm, "WKT", itemcd, () -> {
                progressBar.setVisibility(View.INVISIBLE);
                presentNextActivity(activity, new Intent(activity, PreResultActivity.class), false, "right");
                return Unit.INSTANCE;
            }, () -> {
                progressBar.setVisibility(View.INVISIBLE);
                connectionError(activity, () -> Unit.INSTANCE);
                return Unit.INSTANCE;
            });
        }
    }
}

