/*
 * Walks FolderActivity through one session: an empty-name error, creating a folder, opening it
 * from its row, uploading an image into it, and deleting it with a long press. Every check is made
 * relative to the count taken first, so the test holds whatever items the top folder already had
 * on the server.
 */
package com.renvivex.alhudan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.renvivex.alhudan.activites.FolderActivity;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Folders are created, opened, filled with an uploaded image and deleted. */
public class FolderTest extends AppTest {

    /**
     * Reads the tv_home text that FolderAdapter binds for that row.
     */
    static String name(RecyclerView rv, int position) {
        return ((TextView) row(rv, position).findViewById(R.id.tv_home)).getText().toString();
    }

    /**
     * Reads the adapter's count without waiting, for use inside waitFor.
     */
    static int count(Activity a) {
        return ((RecyclerView) a.findViewById(R.id.rv_folder)).getAdapter().getItemCount();
    }

    @Test
    public void foldersAreCreatedOpenedFilledAndDeleted() throws Exception {
        FolderActivity top = Robolectric.buildActivity(FolderActivity.class).setup().get();
        int before = list(top, R.id.rv_folder).getAdapter().getItemCount();
        top.findViewById(R.id.btn_create_folder).performClick();
        assertEquals(string(R.string.write_your_name),
                ((TextInputLayout) top.findViewById(R.id.til_folder_name)).getError().toString());

        type(top, R.id.et_folder_name, "lessons");
        top.findViewById(R.id.btn_create_folder).performClick();
        // The count changes only after insertCallback's new listing arrives, so waitFor polls; the
        // new folder is expected last, at index before.
        waitFor(() -> count(top) == before + 1);
        RecyclerView rv = list(top, R.id.rv_folder);
        assertEquals("lessons", name(rv, before));
        row(rv, before).performClick();
        // The intent FolderAdapter built carries the folder's id as "inside" and is reused to
        // build the nested activity.
        Intent open = started(top);
        assertEquals(FolderActivity.class.getName(), open.getComponent().getClassName());

        FolderActivity inside = Robolectric.buildActivity(FolderActivity.class, open).setup().get();
        // A newly created folder lists no items.
        assertEquals(0, list(inside, R.id.rv_folder).getAdapter().getItemCount());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        inside.findViewById(R.id.btn_upload).performClick();
        Intent chooser = shadowOf(inside).getNextStartedActivity();
        File image = File.createTempFile("page", ".png");
        // One byte is enough, because only the file name is checked afterwards.
        Files.write(image.toPath(), new byte[]{7});
        shadowOf(inside).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        waitFor(() -> count(inside) == 1);
        assertEquals(image.getName(), name(list(inside, R.id.rv_folder), 0));

        // The long press is on the top activity's row, whose delete answer refreshes that list
        // back to the first count.
        row(list(top, R.id.rv_folder), before).performLongClick();
        waitFor(() -> count(top) == before);
    }
}
