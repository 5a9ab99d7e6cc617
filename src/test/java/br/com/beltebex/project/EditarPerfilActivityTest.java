/*
 * Robolectric tests of the profile editing screen, run against ApiServer with the first user
 * signed in by StandInTest. open builds EditarPerfilActivity and runs the main looper until the
 * form and its chained spinners are filled, and save clicks the save button and waits for the
 * toast that a finished save shows. The tests then cover the form contents, how each spinner
 * reloads the one after it, picking and cropping a photo, field validation, what a save writes to
 * the server, to shared preferences and to Firebase, and the messages shown for rejected or failed
 * saves.
 */
package br.com.beltebex.project;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import br.com.beltebex.project.Activity.Pages.EditarPerfilActivity;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.google.firebase.iid.FirebaseInstanceId;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditarPerfilActivityTest extends StandInTest {

    private EditarPerfilActivity activity;

    private View view(int id) {
        return activity.findViewById(id);
    }

    /**
     * Returns the spinner's selected item as text through Team.toString, or null when nothing is
     * selected, as happens before its options arrive.
     */
    private String selected(int spinnerId) {
        Object item = ((Spinner) view(spinnerId)).getSelectedItem();
        return item == null ? null : item.toString();
    }

    private void open() throws InterruptedException {
        activity = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        // The progress bar alone is not enough to wait on: the cities and the third dropbox level
        // load only after their parent spinner has a selection, so open also waits for the stored
        // city and third-level option to be selected.
        await(() -> view(R.id.progress_bar).getVisibility() == View.GONE
                && "Niterói".equals(selected(R.id.et_cities)) && "Pediatria".equals(selected(R.id.et_dropbox_3)));
    }

    private void save() throws InterruptedException {
        // Clearing the toasts first makes the wait below react only to a toast caused by this
        // click, not to one left over from an earlier save.
        ShadowToast.reset();
        view(R.id.bt_salvar).performClick();
        await(() -> ShadowToast.getLatestToast() != null);
    }

    @Test
    public void opensWithTheSignedInUser() throws InterruptedException {
        open();
        assertEquals("Maria Silva", ((EditText) view(R.id.et_nome)).getText().toString());
        assertEquals("Sobre mim", ((EditText) view(R.id.et_description)).getText().toString());
        // The description is filled from the user even though its field is hidden.
        assertEquals(View.GONE, view(R.id.et_description).getVisibility());
        assertEquals(View.GONE, view(R.id.ll_country).getVisibility());
        assertEquals(2, ((Spinner) view(R.id.et_gender)).getCount());
        // The avatar URL points at the server's avatars path for user 1, where the served image is
        // 16 pixels wide; the download runs on a background thread, so the test has to wait for
        // it.
        await(() -> ((ImageView) view(R.id.iv_perfil)).getDrawable().getIntrinsicWidth() == 16);
    }

    @Test
    public void statesAndCitiesFollowTheUsersUf() throws InterruptedException {
        open();
        // The stored UF selects RJ; selecting state index 0 must send a new cities request, after
        // which São Paulo is the selected city.
        assertEquals("RJ", selected(R.id.et_states));

        ((Spinner) view(R.id.et_states)).setSelection(0);
        await(() -> "São Paulo".equals(selected(R.id.et_cities)));
    }

    @Test
    public void dropboxLevelsFollowEachOther() throws InterruptedException {
        open();
        // The stored attributes select the first two levels, and the selected second-level option
        // has third-level options, so the third row is shown.
        assertEquals("Saúde", selected(R.id.et_dropbox_1));
        assertEquals("Clínica", selected(R.id.et_dropbox_2));
        assertEquals(View.VISIBLE, view(R.id.ll_dropbox_3).getVisibility());

        ((Spinner) view(R.id.et_dropbox_2)).setSelection(0);
        // Second-level index 0 has no third-level options, so the third row hides; changing the
        // first level reloads the second, whose first option is then Escola.
        await(() -> view(R.id.ll_dropbox_3).getVisibility() == View.GONE);

        ((Spinner) view(R.id.et_dropbox_1)).setSelection(1);
        await(() -> "Escola".equals(selected(R.id.et_dropbox_2)));
    }

    @Test
    public void croppedPhotoShowsAndIsSentOnSave() throws Exception {
        open();
        view(R.id.bt_editar_foto).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The photo button asks the system for content and expects a result back.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());

        File picked = new File(activity.getCacheDir(), "picked.jpg");
        ImageIO.write(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB), "jpg", picked);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Drawable cropped = ((ImageView) view(R.id.iv_perfil)).getDrawable();
        // A 1200 by 800 picked image comes back 1000 wide: CropImage cuts the centred 800 by 800
        // square and scales it to the requested size, so the screen must ask for 1000 by 1000.
        assertEquals(1000, cropped.getIntrinsicWidth());

        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        // A cancelled result has no data, so the crop already on the view stays.
        assertEquals(cropped, ((ImageView) view(R.id.iv_perfil)).getDrawable());

        save();
        // After the save the stored Avatar is a URL again, because ApiServer keeps the base64
        // image it receives and replaces it with the address that serves it; reading that address
        // shows that the 1000 by 1000 crop is what was sent.
        BufferedImage sent = ImageIO.read(new URL(Authentication.getAuthenticated(activity).Avatar));
        assertEquals(1000, sent.getWidth());
        assertEquals(1000, sent.getHeight());
    }

    @Test
    public void emptyCpfAndNameShowErrorsAndSendNothing() throws InterruptedException {
        open();
        // With the server stopped, any request would end in a connection-error toast, so the
        // null-toast check below proves that validation stopped the save before a request was
        // sent.
        server.stop();
        ((EditText) view(R.id.et_cpf)).setText("");
        ((EditText) view(R.id.et_nome)).setText("");
        view(R.id.bt_salvar).performClick();
        // No toast is expected, so there is nothing for await to wait on; a fixed sleep and one
        // looper idle give a wrongly sent request time to report.
        Thread.sleep(300);
        shadowOf(activity.getMainLooper()).idle();

        assertEquals("Informe seu CPF completo.", ((EditText) view(R.id.et_cpf)).getError().toString());
        assertEquals("Informe seu nome completo.", ((EditText) view(R.id.et_nome)).getError().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void saveUpdatesTheServerTheStoredUserAndFirebase() throws InterruptedException {
        open();
        ((EditText) view(R.id.et_nome)).setText("Maria Souza");
        ((Spinner) view(R.id.et_dropbox_3)).setSelection(1);
        save();
        assertEquals("Seus dados foram atualizados!", ShadowToast.getTextOfLatestToast());
        Usuario saved = Authentication.getAuthenticated(activity);
        assertEquals("Maria Souza", saved.Nome);
        assertEquals("Niterói", saved.Cidade);
        assertEquals("Cardiologia", saved.Attribute_3);
        // The saved FirebaseToken is the device token from FirebaseInstanceId.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), saved.FirebaseToken);

        final AtomicReference<Object> name = new AtomicReference<>();
        // Reads the user's node at users/1/credentials that the save writes in Firebase; the
        // listener fires asynchronously, so the test waits for the new name to appear.
        new Firebase("https://app-database.example/1/users/1/credentials").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                name.set(snapshot.child("Nome").getValue());
            }

            @Override
            public void onCancelled(FirebaseError error) {
            }
        });
        await(() -> "Maria Souza".equals(name.get()));

        ((Spinner) view(R.id.et_dropbox_2)).setSelection(0);
        // A second save must also persist, and must send the current value of the changed second
        // level.
        save();
        assertEquals("Hospital", Authentication.getAuthenticated(activity).Attribute_2);
    }

    @Test
    public void rejectedOrFailedSaveTellsTheUser() throws InterruptedException {
        // Id 99 matches no server user, so the initial loads are rejected too, and the first
        // dropbox row is hidden when its options do not arrive.
        usuario.Id = 99;
        Authentication.setAuthenticated(RuntimeEnvironment.getApplication(), usuario);
        activity = Robolectric.buildActivity(EditarPerfilActivity.class).setup().get();
        await(() -> view(R.id.ll_dropbox_1).getVisibility() == View.GONE);
        save();
        // The toast is the message from the 401 body's Errors array.
        assertEquals("Usuário não encontrado.", ShadowToast.getTextOfLatestToast());

        server.stop();
        // Once the server has stopped, the save cannot connect and the screen's fixed connection
        // message is shown instead.
        save();
        assertEquals("Não foi possivel conectar-se ao servidor \n tente novamente.", ShadowToast.getTextOfLatestToast());
    }
}
