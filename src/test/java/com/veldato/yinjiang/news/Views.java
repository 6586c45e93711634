package com.veldato.yinjiang.news;

import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stub.host.AppHost;

import static org.robolectric.Shadows.shadowOf;

/** What the news tests look for on screen. */
public final class Views {
    private Views() {
    }

    /** The shown views of this type under root (root included), in layout order. */
    public static <T> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) return found;
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    /** The shown TextView with this text; fails if there is none. */
    public static TextView text(View root, String text) {
        for (TextView view : all(root, TextView.class)) {
            if (text.equals(view.getText().toString())) return view;
        }
        throw new AssertionError("no text " + text + " in " + AppHost.visibleTexts(root));
    }

    /** Taps the shown text where a user would: on the nearest view around it that takes taps. */
    public static void tap(View root, String text) {
        View view = text(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The list row (a direct child of a RecyclerView) that shows this text. */
    public static View row(View root, String text) {
        View view = text(root, text);
        while (!(view.getParent() instanceof RecyclerView)) view = (View) view.getParent();
        return view;
    }

    /** The added fragments of this type, searched through child fragment managers too. */
    public static <T extends Fragment> List<T> fragments(FragmentManager manager, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) found.add(type.cast(f));
            if (f.isAdded()) found.addAll(fragments(f.getChildFragmentManager(), type));
        }
        return found;
    }

    public static List<String> tabs(TabLayout tabs) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            texts.add(tab.getCustomView() instanceof TextView ? ((TextView) tab.getCustomView()).getText().toString() : String.valueOf(tab.getText()));
        }
        return texts;
    }

    /** Lets the app's clock run on ten seconds and returns how often the topic slides turned meanwhile. */
    public static int turns(ViewPager slides) {
        final int[] turns = {0};
        slides.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                turns[0]++;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return turns[0];
    }

    /** A finger drag of dy pixels over the view: down pulls to refresh, up loads more at the end. */
    public static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

}
