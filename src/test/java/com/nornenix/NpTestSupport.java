package com.nornenix;

import static com.privedor.AppTestSupport.awaitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nornenix.model.AppSession;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Helpers for driving the services module's screens. */
final class NpTestSupport {
    private NpTestSupport() {
    }

    /**
     * Builds and fully sets up the screen for the given intent.
     */
    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The rows of a screen's list once its adapter is set, each bound to a fresh row view. */
    static List<RecyclerView.ViewHolder> rows(Activity activity, int listId) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        awaitUntil(() -> list.getAdapter() != null);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Each position gets a fresh holder bound off-screen, so every row is returned
            // whatever the list lays out. View type 0 is used for every row.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    static List<RecyclerView.ViewHolder> rows(Activity activity) throws Exception {
        return rows(activity, R.id.other_recycler_view);
    }

    static List<String> labels(List<RecyclerView.ViewHolder> rows) {
        List<String> labels = new ArrayList<>();
        // Every row layout must contain an item_text TextView. A row without one throws here.
        for (RecyclerView.ViewHolder row : rows) labels.add(((TextView) row.itemView.findViewById(R.id.item_text)).getText().toString());
        return labels;
    }

    /** Back with an open session: the screen stays until the server has closed it, then returns its result. */
    static void backClosesTheSessionFirst(Activity screen) throws Exception {
        // A session is opened in the shared state so that back takes the closing path. It is
        // switched off again afterwards for later screens.
        AppSession.enabled = true;
        AppSession.sessionId = "901";
        screen.onBackPressed();
        // Right after back the screen must still be open, since the close is awaited, not
        // immediate.
        assertFalse(screen.isFinishing());
        awaitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        AppSession.enabled = false;
    }

    /** Taps a row and returns the screen it starts. */
    static Intent tap(Activity activity, RecyclerView.ViewHolder row) throws Exception {
        // Clears earlier starts so an intent from a previous tap is never returned.
        shadowOf(activity).clearNextStartedActivities();
        row.itemView.performClick();
        awaitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }
}
