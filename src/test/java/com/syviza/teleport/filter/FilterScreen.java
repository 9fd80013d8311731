package com.syviza.teleport.filter;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.Request;
import com.syviza.backgrounds.R;
import com.syviza.teleport.BehindModelCheck;
import com.syviza.teleport.TeleportApp;
import com.syviza.teleport.databinding.ActivityFilterBinding;
import com.syviza.teleport.service.ImageProcessingSerivce;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The filter screen opened with a photo, as the camera screen opens it, and driven by its views.
 */
final class FilterScreen {
    final TeleportApp app;
    final Uri photo;
    final ActivityController<FilterActivity> controller;
    final FilterActivity activity;
    final ActivityFilterBinding binding;

    FilterScreen(TeleportApp app, Uri photo) throws ReflectiveOperationException {
        BehindModelCheck.install(app);
        this.app = app;
        this.photo = photo;
        controller = Robolectric.buildActivity(FilterActivity.class,
                new Intent(app, FilterActivity.class).putExtra(FilterActivity.Companion.getSourceType(), photo));
        activity = controller.setup().get();
        binding = DataBindingUtil.findBinding(activity.findViewById(R.id.pager));
        // Work the activity posted while starting is run before any test reads it.
        idle();
    }

    static void idle() {
        // Runs the tasks queued on the main looper that are due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the view's Glide request, whose image Glide's threads load and hand to the main
     * thread, then returns what the view draws.
     */
    static Bitmap drawnOnceGlideLoads(ImageView view) throws InterruptedException {
        // Glide keeps its request in the view's tag. A view with no Glide load fails this cast.
        Request request = (Request) view.getTag();
        // At most 200 waits of 25 ms, about 5 s. Idling each time lets the image Glide posts to
        // the main thread reach the view. After that the view is drawn as it stands.
        for (int wait = 0; wait < 200 && request.isRunning(); wait++) {
            Thread.sleep(25);
            idle();
        }
        // Drawn at the view's laid-out size. A zero width or height makes createBitmap throw.
        Bitmap drawn = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        return drawn;
    }

    /** Runs the job the screen last asked the image service for; returns its intent. */
    Intent runService() {
        // Every started service is drained and only the last is kept. With none, the service is
        // built with a null intent.
        Intent job = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null; started = shadowOf(app).getNextStartedService()) {
            job = started;
        }
        Robolectric.buildService(ImageProcessingSerivce.class, job).create().startCommand(0, 1);
        idle();
        return job;
    }

    void broadcast(Intent result) {
        // The action is set on the given intent itself, so that receivers of the resize action get
        // it.
        LocalBroadcastManager.getInstance(app).sendBroadcast(result.setAction(ImageProcessingSerivce.Companion.getActionResize()));
        idle();
    }

    /** Taps the tab of the page of that type. */
    void select(long type) {
        CustomPagerAdapter adapter = (CustomPagerAdapter) binding.pager.getAdapter();
        int position = 0;
        // Stops at the first position with that page id. The type must be one of the pages.
        while (adapter.getPageId(position) != type) {
            position++;
        }
        // A tab has a view holder only once it is laid out, so it is scrolled into view first.
        binding.pagerTabStrip.scrollToPosition(position);
        idle();
        binding.pagerTabStrip.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** The view of the page on screen. */
    <T extends View> T page(Class<T> type) {
        for (int i = 0; i < binding.pager.getChildCount(); i++) {
            View child = binding.pager.getChildAt(i);
            // Pages sit one pager width apart. The page on screen starts at the current item times
            // that width.
            if (child.getLeft() == binding.pager.getCurrentItem() * binding.pager.getWidth()) {
                return type.cast(child);
            }
        }
        throw new AssertionError("No page on screen");
    }

    /** Taps the item at that position of the list page on screen. */
    FilterItemView tapItem(int position) {
        RecyclerView list = page(RecyclerView.class);
        // Scrolled first so that the item has a view holder.
        list.scrollToPosition(position);
        idle();
        FilterItemView item = (FilterItemView) list.findViewHolderForAdapterPosition(position).itemView;
        item.performClick();
        idle();
        return item;
    }
}
