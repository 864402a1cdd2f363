/*
 * Checks MainActivity's toolbar, bottom navigation and menu, and each fragment of its navigation
 * graph, against the data the server returns for users 1 and 2. Screens are reached either by
 * clicks or by AppTest.open. Lists are read through list, which waits for an adapter and lays the
 * list out 6000 pixels high so that its rows exist. Separate tests check that rows keep the right
 * layout and image after being recycled. Another test destroys every screen before its requests
 * answer, with the server running and again with it stopped.
 */
package com.renvivex.alhudan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.renvivex.alhudan.activites.EditInfoActivity;
import com.renvivex.alhudan.activites.FolderActivity;
import com.renvivex.alhudan.activites.MainActivity;
import com.renvivex.alhudan.adapters.MainAdapter;
import com.renvivex.alhudan.adapters.NotificationAdapter;
import com.renvivex.alhudan.adapters.PostSubAdapter;
import com.renvivex.alhudan.adapters.PostsAdapter;
import com.renvivex.alhudan.adapters.UserListAdapter;
import com.renvivex.alhudan.responses.AllCategoryItemsResponse;
import com.renvivex.alhudan.responses.AllCategoryResponse;
import com.renvivex.alhudan.responses.ShowMessageResponse;
import com.renvivex.alhudan.rest.ApiCreater;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The main screen and the fragments that its navigation graph holds. */
public class MainScreenTest extends AppTest {

    /**
     * Id of the NavController's current destination, for comparing with graph ids.
     */
    static int destination(MainActivity a) {
        return nav(a).getCurrentDestination().getId();
    }

    /**
     * Every row must be laid out, since row finds only bound holders; list's 6000-pixel height
     * provides that here.
     */
    static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(rv, i).findViewById(R.id.tv_home)).getText().toString());
        }
        return names;
    }

    @Test
    public void mainScreenHasItsToolbarBottomNavigationAndMenu() throws Exception {
        MainActivity a = main(2);
        // An action bar exists only if the activity set its toolbar.
        assertNotNull(a.getSupportActionBar());
        BottomNavigationView bottom = a.findViewById(R.id.bottom_nav);
        // setSelectedItemId acts like a tap, so each bottom item's navigation runs, checked
        // through destination.
        bottom.setSelectedItemId(R.id.notification);
        assertEquals(R.id.notificationFragment, destination(a));
        bottom.setSelectedItemId(R.id.chat);
        assertEquals(R.id.userListFragment, destination(a));
        bottom.setSelectedItemId(R.id.home);
        assertEquals(R.id.homeFragment, destination(a));

        // Contact stays inside the graph, while edit starts a separate EditInfoActivity.
        shadowOf(a).clickMenuItem(R.id.contact);
        assertEquals(R.id.contactUsFragment, destination(a));
        shadowOf(a).clickMenuItem(R.id.edit);
        assertEquals(EditInfoActivity.class.getName(), started(a).getComponent().getClassName());
    }

    @Test
    public void sendProblemControlOpensTheUserListForSupportOnly() throws Exception {
        // For user 1 send_problem opens the user list titled comm; for any other user, here 2, it
        // opens the problem form.
        MainActivity support = main(1);
        support.findViewById(R.id.send_problem).performClick();
        assertEquals(R.id.userListFragment, destination(support));
        assertEquals(string(R.string.comm), support.getTitle().toString());

        MainActivity user = main(2);
        user.findViewById(R.id.send_problem).performClick();
        assertEquals(R.id.sendProblemFragment, destination(user));
    }

    @Test
    public void homeShowsTheCategoriesOfTheUsersTypeAndSearchFiltersThem() throws Exception {
        MainActivity a = main(2);
        RecyclerView rv = list(a, R.id.rv_home);
        assertEquals(3, ((GridLayoutManager) rv.getLayoutManager()).getSpanCount());
        // The order matters: the next test clicks rows by position.
        assertEquals(List.of("العقيدة", "الفقه", "أرسل مشكلتك", "تواصل معنا", "الملفات"), names(rv));
        View image = row(rv, 0).findViewById(R.id.img_home);
        // Waits until the image loader has set the first row's picture.
        waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null);

        // The query has spaces around it, so matching trims first; a query that matches nothing
        // gives an empty adapter, and an empty query restores all five.
        type(a, R.id.et_search, " الفقه ");
        assertEquals(List.of("الفقه"), names(list(a, R.id.rv_home)));
        type(a, R.id.et_search, "xyz");
        assertEquals(0, list(a, R.id.rv_home).getAdapter().getItemCount());
        type(a, R.id.et_search, "");
        assertEquals(5, list(a, R.id.rv_home).getAdapter().getItemCount());
    }

    @Test
    public void homeCategoriesRouteBy7And9And9999AndOpenSubCategoriesOtherwise() throws Exception {
        MainActivity a = main(2);
        // Positions 2, 3 and 4 open the problem form, contact us and the files screen;
        // popBackStack returns home between clicks so the list is shown again.
        row(list(a, R.id.rv_home), 2).performClick();
        assertEquals(R.id.sendProblemFragment, destination(a));
        nav(a).popBackStack();
        row(list(a, R.id.rv_home), 3).performClick();
        assertEquals(R.id.contactUsFragment, destination(a));
        nav(a).popBackStack();
        row(list(a, R.id.rv_home), 4).performClick();
        // started(null) watches the application rather than the activity, because that is where
        // the FolderActivity launch is expected to be recorded.
        assertEquals(FolderActivity.class.getName(), started(null).getComponent().getClassName());
        row(list(a, R.id.rv_home), 1).performClick();
        assertEquals(R.id.subCatogryFragment, destination(a));
        // Any other category opens subcategories with its id passed as the String main_id; row 1
        // has id 2.
        assertEquals("2", nav(a).getCurrentBackStackEntry().getArguments().getString("main_id"));
    }

    @Test
    public void subCategoriesShowWithPostsFilterAndOpenDetails() throws Exception {
        MainActivity a = main(2);
        Bundle args = new Bundle();
        args.putString("main_id", "1");
        // Navigates straight to the fragment with main_id 1 and idles until it shows.
        open(a, R.id.subCatogryFragment, args);
        RecyclerView subs = list(a, R.id.rv_sub_cat);
        assertEquals(List.of("الإيمان", "التوحيد"), names(subs));
        assertEquals(1, list(a, R.id.rv_posts).getAdapter().getItemCount());
        // no_data stays gone while there are posts.
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());

        type(a, R.id.et_search, "التوحيد");
        assertEquals(List.of("التوحيد"), names(list(a, R.id.rv_sub_cat)));
        type(a, R.id.et_search, "");
        row(list(a, R.id.rv_sub_cat), 0).performClick();
        // A tapped subcategory passes its id as the int cat_id; the first subcategory of main_id 1
        // has 11.
        assertEquals(R.id.detailsFragment_1, destination(a));
        assertEquals(11, nav(a).getCurrentBackStackEntry().getArguments().getInt("cat_id"));

        // The same Bundle is reused; main_id 3 is expected to leave no_data visible.
        args.putString("main_id", "3");
        open(a, R.id.subCatogryFragment, args);
        waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);

        // posts of mixed states keep the layout of their own state while rows are rebound
        args.putString("main_id", "2");
        open(a, R.id.subCatogryFragment, args);
        // A 40-pixel window with no view cache, so scrolling rebinds holders that last showed
        // posts of another state.
        RecyclerView posts = window(list(a, R.id.rv_posts), 40);
        List<AllCategoryItemsResponse.AllItemModerseen> items = ((PostSubAdapter) posts.getAdapter()).getMylist();
        // Scrolls 40 pixels at a time to the end and checks every visible row at each step: state
        // 2 hides the text, state 1 hides img_31, and any other state shows both.
        while (true) {
            for (int i = 0; i < posts.getChildCount(); i++) {
                View item = posts.getChildAt(i);
                String state = items.get(posts.getChildAdapterPosition(item)).state;
                assertEquals(state.equals("2") ? View.GONE : View.VISIBLE, item.findViewById(R.id.tv_home).getVisibility());
                assertEquals(state.equals("1") ? View.GONE : View.VISIBLE, item.findViewById(R.id.img_31).getVisibility());
            }
            if (!posts.canScrollVertically(1)) {
                break;
            }
            posts.scrollBy(0, 40);
        }
    }

    @Test
    public void detailsShowEachPostInTheLayoutOfItsState() throws Exception {
        MainActivity a = main(2);
        Bundle args = new Bundle();
        args.putInt("cat_id", 11);
        open(a, R.id.detailsFragment_1, args);
        RecyclerView rv = list(a, R.id.rv_posts);
        PostsAdapter adapter = (PostsAdapter) rv.getAdapter();
        // Three posts, with view types 0, 1 and 2 in that order.
        assertEquals(3, adapter.getItemCount());
        // Visibilities of tv_home, img_31 and img_33 for each type: type 0 shows the text and one
        // image, type 1 only the text, type 2 both images and no text.
        int[][] shown = {{View.VISIBLE, View.VISIBLE, View.GONE}, {View.VISIBLE, View.GONE, View.GONE},
                {View.GONE, View.VISIBLE, View.VISIBLE}};
        for (int i = 0; i < 3; i++) {
            View item = row(rv, i);
            assertEquals(i, adapter.getItemViewType(i));
            assertEquals(shown[i][0], item.findViewById(R.id.tv_home).getVisibility());
            assertEquals(shown[i][1], item.findViewById(R.id.img_31).getVisibility());
            assertEquals(shown[i][2], item.findViewById(R.id.img_33).getVisibility());
        }
        assertEquals("أركان الإيمان ستة", ((TextView) row(rv, 0).findViewById(R.id.tv_home)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.no_data).getVisibility());

        // An unknown cat_id, 99, must end with no_data visible.
        args.putInt("cat_id", 99);
        open(a, R.id.detailsFragment_1, args);
        waitFor(() -> a.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void notificationsShowTitleBodyAndImage() throws Exception {
        MainActivity a = main(2);
        open(a, R.id.notificationFragment, null);
        RecyclerView rv = list(a, R.id.rv_notification);
        // getMylist gives the adapter's own list, two notifications.
        assertEquals(2, ((NotificationAdapter) rv.getAdapter()).getMylist().size());
        View item = row(rv, 1);
        assertEquals("درس جديد", ((TextView) item.findViewById(R.id.tv_notification_title)).getText().toString());
        assertEquals("أضيف درس في الفقه", ((TextView) item.findViewById(R.id.tv_notification_body)).getText().toString());
        // The second row's image must load as well as its texts.
        waitFor(() -> ((android.widget.ImageView) item.findViewById(R.id.img_notification)).getDrawable() != null);
    }

    @Test
    public void usersHideOneselfSearchByEitherNameAndOpenTheChat() throws Exception {
        // Registers a user without an image before the list is fetched, so the list ends with that
        // user.
        ApiCreater.getConnection().register(AccountTest.text("بلا"), AccountTest.text("صورة"), AccountTest.text("noimage@alhudan.example"),
                AccountTest.text("0500000010"), AccountTest.text("x"), AccountTest.text("t")).execute();
        MainActivity a = main(2);
        open(a, R.id.userListFragment, null);
        RecyclerView rv = list(a, R.id.rv_users_lisr);
        UserListAdapter adapter = (UserListAdapter) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The logged-in user's own row, id 2, is INVISIBLE, keeping its space; every other row
            // is VISIBLE.
            int expected = adapter.getMylist().get(i).id == 2 ? View.INVISIBLE : View.VISIBLE;
            assertEquals(expected, row(rv, i).getVisibility());
        }
        // scrolled one row at a time, the last user, who has no image, shows none on a reused row
        View top = row(rv, 0);
        // Waits for the first row's image so that its height is final before it is used as the
        // window size.
        waitFor(() -> ((ImageView) top.findViewById(R.id.img_notification)).getDrawable() != null);
        int height = top.getHeight();
        // A window exactly one row high, so each scrollBy moves one full row and binds the next
        // user into a recycled holder.
        window(rv, height);
        while (rv.canScrollVertically(1)) {
            rv.scrollBy(0, height);
        }
        // settle waits for running requests and runs their callbacks, so a late image load would
        // have landed before the null check.
        settle();
        assertNull(((ImageView) row(rv, adapter.getItemCount() - 1).findViewById(R.id.img_notification)).getDrawable());
        // Either word of the shown name finds the user; that user has id 1 and opens the chat with
        // receiver_id 1.
        type(a, R.id.et_search, "الفني");
        assertEquals(1, list(a, R.id.rv_users_lisr).getAdapter().getItemCount());
        type(a, R.id.et_search, "الدعم");
        rv = list(a, R.id.rv_users_lisr);
        assertEquals("الدعم الفني", ((TextView) row(rv, 0).findViewById(R.id.tv_chat_name)).getText().toString());
        row(rv, 0).performClick();
        assertEquals(R.id.chatFragment, destination(a));
        assertEquals(1, nav(a).getCurrentBackStackEntry().getArguments().getInt("receiver_id"));
    }

    /** Opens each screen, starts its sending, and closes the app before any answer is handled. */
    static void leaveEachBeforeItsAnswer(Bundle args, int... screens) throws InterruptedException {
        for (int screen : screens) {
            ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity a = c.get();
            nav(a).navigate(screen, args);
            // Runs the navigation now, so the fragment's views exist before looking for its send
            // fields.
            a.getSupportFragmentManager().findFragmentById(R.id.fragment).getChildFragmentManager().executePendingTransactions();
            // Pairs of text field and send button for the chat and problem screens; a screen
            // without them only starts its loading.
            for (int[] send : new int[][]{{R.id.et_chat, R.id.btn_send_chat}, {R.id.et_problem, R.id.btn_send_problem}}) {
                if (a.findViewById(send[0]) != null) {
                    type(a, send[0], "left");
                    a.findViewById(send[1]).performClick();
                }
            }
            // Destroying before settle means every callback runs against a destroyed screen, and
            // the test passes only if none of them throws.
            c.destroy();
            settle();
        }
    }

    @Test
    public void screensLeftBeforeTheirAnswerComeIgnoreIt() throws Exception {
        Bundle args = new Bundle();
        // One Bundle holds the arguments for every screen; each fragment reads only the ones it
        // needs.
        args.putString("main_id", "1");
        args.putInt("cat_id", 11);
        args.putInt("receiver_id", 1);
        int[] screens = {R.id.homeFragment, R.id.subCatogryFragment, R.id.detailsFragment_1, R.id.notificationFragment,
                R.id.userListFragment, R.id.chatFragment, R.id.sendProblemFragment, R.id.contactUsFragment};
        leaveEachBeforeItsAnswer(args, screens);
        // and with the server down, so that the requests fail
        server.stop();
        try {
            leaveEachBeforeItsAnswer(args, screens);
        } finally {
            // Restarted in finally so that later tests still reach the server.
            server.start();
        }
    }

    @Test
    public void chatSendsReloadsAndPlacesOwnMessagesRight() throws Exception {
        // Sent directly from user 1 to 2 first, so the chat holds at least one message from the
        // other side.
        ApiCreater.getConnection().sentMessage(1, 2, AccountTest.text("from support")).execute();
        MainActivity a = main(2);
        Bundle args = new Bundle();
        args.putInt("receiver_id", 1);
        args.putString("receiver_name", "الدعم");
        open(a, R.id.chatFragment, args);
        int count = list(a, R.id.rv_chat).getAdapter().getItemCount();

        // An empty message is tried first, and the button must stay enabled.
        a.findViewById(R.id.btn_send_chat).performClick();
        assertTrue(a.findViewById(R.id.btn_send_chat).isEnabled());
        type(a, R.id.et_chat, "from two");
        a.findViewById(R.id.btn_send_chat).performClick();
        // Sending adds exactly one message after the reload.
        waitFor(() -> ((RecyclerView) a.findViewById(R.id.rv_chat)).getAdapter().getItemCount() == count + 1);
        RecyclerView rv = list(a, R.id.rv_chat);
        // The mask compares only horizontal gravity: the message from user 1 sits left and the new
        // message from 2 sits right.
        assertEquals(Gravity.LEFT, ((LinearLayout) row(rv, count - 1)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals(Gravity.RIGHT, ((LinearLayout) row(rv, count)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        assertEquals("from two", ((TextView) row(rv, count).findViewById(R.id.tv_chat)).getText().toString());
        // The field is cleared after a send.
        assertEquals("", ((TextView) a.findViewById(R.id.et_chat)).getText().toString());
    }

    @Test
    public void sendProblemGoesToSupportAndReturnsHome() throws Exception {
        MainActivity a = main(2);
        open(a, R.id.sendProblemFragment, null);
        a.findViewById(R.id.btn_send_problem).performClick();
        waitForToast(R.string.plaese_write_problem);

        type(a, R.id.et_problem, "the app is slow");
        a.findViewById(R.id.btn_send_problem).performClick();
        // After the sended toast the fragment returns home by itself.
        waitForToast(R.string.sended);
        waitFor(() -> destination(a) == R.id.homeFragment);
        // Reads the problem back through showMessage(1, 2) as the last message, showing that it
        // went to user 1.
        ArrayList<ShowMessageResponse.Content> toSupport =
                ApiCreater.getConnection().showMessage(1, 2).execute().body().content;
        assertEquals("the app is slow", toSupport.get(toSupport.size() - 1).message);
    }

    @Test
    public void contactUsShowsTheTextAndEnablesTheLinksThatOpenTheirPages() throws Exception {
        MainActivity a = main(2);
        open(a, R.id.contactUsFragment, null);
        // twitter becomes enabled only once the answer has been applied, so waiting on it waits
        // for all the content.
        waitFor(() -> a.findViewById(R.id.twitter).isEnabled());
        assertTrue(((TextView) a.findViewById(R.id.tv)).getText().toString().startsWith("تطبيق الهدى"));
        assertTrue(a.findViewById(R.id.facebook).isEnabled() && a.findViewById(R.id.youtube).isEnabled());
        // Each link starts an ACTION_VIEW intent with the page address from the server.
        a.findViewById(R.id.youtube).performClick();
        Intent youtube = started(a);
        assertEquals(Intent.ACTION_VIEW, youtube.getAction());
        assertEquals("https://www.youtube.com/@alhudan.example", youtube.getDataString());
        a.findViewById(R.id.twitter).performClick();
        assertEquals("https://twitter.com/alhudan_example", started(a).getDataString());
        a.findViewById(R.id.facebook).performClick();
        // facebook is checked only by its ending, so anything placed in front of the address
        // passes.
        assertTrue(started(a).getDataString().endsWith("https://www.facebook.com/alhudan.example"));
    }
}
