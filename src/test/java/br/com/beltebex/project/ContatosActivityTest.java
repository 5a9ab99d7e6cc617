/*
 * Robolectric tests of the contacts screen, run against the ApiServer that StandInTest starts with
 * the first user signed in. Each test builds ContatosActivity, runs the main looper until the
 * server's reply has been bound or the progress bar is gone, and then checks the rows, the bar, or
 * the intent the screen started. Clicks are simulated with performClick, and started activities
 * are read from the shadow activity rather than actually launched.
 */
package br.com.beltebex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import br.com.beltebex.project.Activity.Pages.ChatActivity;
import br.com.beltebex.project.Activity.Pages.ContatosActivity;
import br.com.beltebex.project.Adapter.NovoChatActivity;
import br.com.beltebex.project.POJO.Authentication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContatosActivityTest extends StandInTest {

    /**
     * Waits until an adapter is set and the number of child views equals the item count, meaning
     * every row is bound and laid out, so that tests can reach rows by index with getChildAt.
     */
    private ContatosActivity openWithRooms() throws InterruptedException {
        final ContatosActivity activity = Robolectric.buildActivity(ContatosActivity.class).setup().get();
        final RecyclerView rv = activity.findViewById(R.id.rv_users);
        await(() -> rv.getAdapter() != null && rv.getChildCount() == rv.getAdapter().getItemCount());
        return activity;
    }

    @Test
    public void listsOnlyRoomsWithALastMessage() throws InterruptedException {
        ContatosActivity activity = openWithRooms();
        RecyclerView rv = activity.findViewById(R.id.rv_users);

        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("Ana Souza", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_nome)).getText().toString());
        assertEquals("Oi, tudo bem?", ((TextView) rv.getChildAt(0).findViewById(R.id.tv_mensagem)).getText().toString());
        assertEquals("Pedro Alves", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_nome)).getText().toString());
        // The progress bar has to be hidden once the rooms are listed.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void rowClickOpensTheRoomsChat() throws InterruptedException {
        ContatosActivity activity = openWithRooms();
        ((RecyclerView) activity.findViewById(R.id.rv_users)).getChildAt(1).performClick();

        // The click on row 1 must start ChatActivity with the signed-in user's id and the room's
        // token as extras; building ChatActivity from that same intent and finding the guest's
        // name as its title shows that the intent also carries the name in chat_name.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("4", intent.getStringExtra("UsuarioId"));
        assertEquals("g7h8i9", intent.getStringExtra("chat_token"));
        assertEquals("Pedro Alves", Robolectric.buildActivity(ChatActivity.class, intent).setup().get().getTitle());
    }

    @Test
    public void addButtonOpensNewChat() {
        ContatosActivity activity = Robolectric.buildActivity(ContatosActivity.class).setup().get();
        activity.findViewById(R.id.add_chat).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(NovoChatActivity.class.getName(), intent.getComponent().getClassName());
        // Building NovoChatActivity from the intent only checks that it starts without throwing.
        Robolectric.buildActivity(NovoChatActivity.class, intent).setup();
    }

    @Test
    public void rejectedOrFailedFetchHidesTheBarAndListsNothing() throws InterruptedException {
        // No user on the server has Id 99, so ApiServer answers every request with 401 and an
        // error message.
        usuario.Id = 99;
        Authentication.setAuthenticated(RuntimeEnvironment.getApplication(), usuario);
        // Two passes: the first reaches the running server and is rejected, and after server.stop
        // the second cannot connect at all; both must end with the bar hidden and no adapter set.
        for (int i = 0; i < 2; i++) {
            ContatosActivity activity = Robolectric.buildActivity(ContatosActivity.class).setup().get();
            final View bar = activity.findViewById(R.id.progress_bar);

            await(() -> bar.getVisibility() == View.GONE);
            assertNull(((RecyclerView) activity.findViewById(R.id.rv_users)).getAdapter());
            server.stop();
        }
    }
}
