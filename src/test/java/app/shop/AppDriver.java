package app.shop;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.havos.androidutil.activity.MainActivity;

import java.lang.reflect.Array;
import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.android.graphics.HostView;
import app.crossword.CrosswordPuzzle;
import app.crossword.GamePreferences;
import app.crossword2.CrosswordGridView;
import app.crossword2.CrosswordScreen;
import app.dictionary.DictionaryLoader;
import app.dictionary.DictionaryManager;
import app.lists.LayoutBase;
import app.generator.GridGenerator;
import app.keyboard2.AppContext;
import app.screen.AdRequestHelper;
import app.screen.BaseScreen;
import app.settings.PreferenceManager;
import game.offer.OptionPopup;
import game.offer.VideoAdOffer;
import ui.list.ScrollList;
import puzzle.Cell;
import puzzle.Grid;
import puzzle.GridGenerationType;
import ui.widgets.AbstractButton;
import ui.widgets.Button;
import ui.widgets.ChoiceDialog;
import ui.widgets.Component;

/**
 * Test helper: starts the app from MainActivity and plays the user on its host view. A control is
 * found by the class of its click listener among the components the shown screen (or the open
 * popup) holds, and tapped at its centre.
 */
public final class AppDriver {
    final MainActivity activity;
    final HostView host;
    /** The last activity started, to turn the device. */
    private static ActivityController<MainActivity> controller;

    /** Values the app finds stored when it starts. */
    static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    AppDriver(int appId, boolean filtered) {
        activity = start(appId, filtered);
        host = find(activity.getWindow().getDecorView());
        frame();
    }

    /**
     * Starts MainActivity with the extras as in a new process, and waits until the app's dictionary
     * has loaded: the loader is a thread of its own, whose last step is posted to the main thread.
     */
    public static MainActivity start(int appId, boolean filtered) {
        // As in a new process: no grid of an earlier test's generator thread reaches this app (its thread is waited out).
        if (AdRequestHelper.instance != null && AdRequestHelper.instance.getConfig() instanceof GridGenerator) {
            GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
            for (int i = 0; generator.isBusy() && i < 500; i++) {
                pause();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        // As in a new process: no store, dictionary (loaded for an earlier test's app: the crossword-help app's lacks the generator's word hashes), dictionary choice, wallet, high scores, day bonus (popup, time), video offer, supporter or recover storage page, or pack list cached from an earlier test's activity (and its screen density), no page shown yet.
        try {
            for (Class<?> c : new Class<?>[] {PreferenceManager.class, DictionaryManager.class, app.dictionary.DictionaryInfoStore.class, VideoAdOffer.class, app.economy.CurrencyWallet.class, app.economy.HighScoreTable.class, BecomeSupporter.class, RecoverStoragePage.class}) {
                Field cached = c.getDeclaredField("instance");
                cached.setAccessible(true);
                cached.set(null, null);
            }
            Field award = app.screen.BaseGameView.class.getDeclaredField("awardDialog");
            award.setAccessible(true);
            award.set(null, null);
            Field bonusTime = app.screen.BaseGameView.class.getDeclaredField("bonusTime");
            bonusTime.setAccessible(true);
            bonusTime.set(null, 0L);
            Field sources = app.economy.CatalogSource.class.getDeclaredField("sourcesByKey");
            sources.setAccessible(true);
            ((java.util.Map<?, ?>) sources.get(null)).clear();
            Field allSources = app.economy.CatalogSource.class.getDeclaredField("allSources");
            allSources.setAccessible(true);
            ((java.util.List<?>) allSources.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        WhatsNewDialog.setHasShown(false);
        Intent intent = new Intent().putExtra("appId", appId).putExtra("filtered", filtered);
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        MainActivity activity = controller.get();
        for (int i = 0; i < 1500 && Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t instanceof DictionaryLoader); i++)
            pause();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void pause() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static HostView find(View view) {
        if (view instanceof HostView) return (HostView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HostView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    BaseScreen screen() {
        return AdRequestHelper.instance.getCurrentScreen();
    }

    /**
     * Runs what the taps posted, draws one frame (which lays out a newly shown screen) and waits
     * out the moment after a screen change in which the app ignores touches.
     */
    void frame() {
        shadowOf(Looper.getMainLooper()).idle();
        host.draw(new Canvas(Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    void tapAt(int x, int y) {
        long now = SystemClock.uptimeMillis();
        host.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        host.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    void tap(Component c) {
        tapAt(c.posX + c.width / 2, c.posY + c.height / 2);
    }

    /** Taps a cell of the grid where the view draws it (its left and top already hold the view's position). */
    void tapCell(CrosswordGridView gridView, Cell cell) {
        int left = (Integer) field(gridView, LayoutBase.class, "left");
        int top = (Integer) field(gridView, LayoutBase.class, "top");
        int size = (Integer) field(gridView, LayoutBase.class, "right");
        tapAt(left + cell.x * size + size / 2, top + cell.y * size + size / 2);
    }

    /** Taps the control whose click listener's class has the given simple name. */
    void tap(String listenerClass) {
        AbstractButton button = button(listenerClass);
        if (button == null) throw new AssertionError("no control for " + listenerClass + " on " + screen());
        tap(button);
    }

    /** Taps the middle of a row of a scrolling list, as far as it is shown. */
    void tapRow(ScrollList list, int row) {
        int[] tops = (int[]) field(list, ScrollList.class, "rowTops");
        int offset = (Integer) field(list, ScrollList.class, "scrollOffset");
        tapAt(list.posX + list.width / 2, list.posY + tops[row] - offset + list.getRowHeight(row) / 2);
    }

    /** Taps row i of the open choice list. */
    void tapChoice(int i) {
        ChoiceDialog list = (ChoiceDialog) AdRequestHelper.instance.getOverlay();
        int rowHeight = (Integer) field(list, ChoiceDialog.class, "rowHeight");
        tapAt(list.posX + list.width / 2, list.posY + rowHeight * i + rowHeight / 2);
    }

    /** Taps item i of the open popup. */
    void tapItem(int i) {
        tap(((Button[]) field(AdRequestHelper.instance.getOverlay(), OptionPopup.class, "items"))[i]);
    }

    /** Writes what the host view shows to target/screens/&lt;name&gt;.png and returns that frame. */
    Bitmap png(String name) throws java.io.IOException {
        Bitmap bitmap = Bitmap.createBitmap(host.getWidth(), host.getHeight(), Bitmap.Config.ARGB_8888);
        host.draw(new Canvas(bitmap));
        java.io.File file = new java.io.File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return bitmap;
    }

    /** Turns the device to the orientation of the given qualifiers (such as "+land", which also swaps the width and height), as the system does. */
    void turn(String qualifiers) {
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.configurationChange();
        frame();
    }

    void back() {
        activity.onBackPressed();
        frame();
    }

    AbstractButton button(String listenerClass) {
        Object root = AdRequestHelper.instance.getOverlay() != null ? AdRequestHelper.instance.getOverlay() : screen();
        for (Object o : reachable(root)) {
            if (o instanceof AbstractButton && ((Component) o).width > 0) {
                Object listener = field(o, AbstractButton.class, "listener");
                if (listener != null && listener.getClass().getSimpleName().equals(listenerClass)) return (AbstractButton) o;
            }
        }
        return null;
    }

    static Object field(Object o, Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The program's objects reachable from root through fields, arrays and collections. */
    private static ArrayList<Object> reachable(Object root) {
        ArrayList<Object> out = new ArrayList<>();
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayList<Object> todo = new ArrayList<>();
        todo.add(root);
        while (!todo.isEmpty()) {
            Object o = todo.remove(0);
            if (o == null || seen.put(o, true) != null) continue;
            if (o.getClass().isArray() && !o.getClass().getComponentType().isPrimitive()) {
                for (int i = 0; i < Array.getLength(o); i++) todo.add(Array.get(o, i));
                continue;
            }
            if (o instanceof Collection) {
                todo.addAll((Collection<?>) o);
                continue;
            }
            String name = o.getClass().getName();
            if (o instanceof Enum || !(name.startsWith("app.") || name.startsWith("ui.") || name.startsWith("game.") || name.startsWith("keyboard.")))
                continue;
            if (o != root && o instanceof BaseScreen) continue;
            out.add(o);
            for (Class<?> c = o.getClass(); c != null && !c.getName().startsWith("java."); c = c.getSuperclass())
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                    f.setAccessible(true);
                    try {
                        todo.add(f.get(o));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
        }
        return out;
    }

    /**
     * Waits until the generator has answered the view's own request (a thread of its own), then
     * hands the view a new 5x5 puzzle as that thread does.
     */
    Grid newPuzzle(CrosswordScreen view) throws Exception {
        GridGenerator generator = (GridGenerator) AdRequestHelper.instance.getConfig();
        for (int i = 0; generator.isBusy() && i < 1500; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        GamePreferences settings = (GamePreferences) AdRequestHelper.instance.getGameContext();
        CrosswordPuzzle config = (CrosswordPuzzle) settings.createStatusRecord(false);
        config.setTitle(AppContext.getLanguage());
        config.setLanguage(GridGenerationType.ENGLISH);
        config.setColumns(5);
        config.setRows(5);
        config.setScore(1);
        Grid grid = generator.generate("UC", config, true, 0);
        assertNotNull(grid);
        view.onPuzzleChanged(grid);
        frame();
        return grid;
    }
}
