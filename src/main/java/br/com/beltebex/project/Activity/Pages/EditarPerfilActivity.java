/*
 * Edits the signed-in user's profile: fields are prefilled from the stored user, spinners are
 * filled by asynchronous requests, and the save button sends the edited user to the server. A
 * boolean LOADED_* flag tracks each loader. A loader clears its flag while its request runs, sets
 * it when its callback finishes, and calls checkLoading, which hides the progress bar only once
 * all flags are set. Selecting a state loads its cities, and selecting an option in dropdown 1 or
 * 2 loads the next level filtered by that option's id. After a successful save, the returned user
 * is stored locally and written under a users node in a Firebase database.
 */
package br.com.beltebex.project.Activity.Pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import br.com.beltebex.project.API.Usuario_API;
import br.com.beltebex.project.Adapter.TeamSpinnerAdapter;
import br.com.beltebex.project.Classes.Usuario;
import br.com.beltebex.project.POJO.Authentication;
import br.com.beltebex.project.POJO.Team;
import br.com.beltebex.project.POJO.UserFirebase;
import br.com.beltebex.project.R;
import br.com.beltebex.project.Utils.ErrorUtils;
import br.com.beltebex.project.Utils.ImageUtils;
import br.com.beltebex.project.Utils.ServiceGenerator;

import com.firebase.client.Firebase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class EditarPerfilActivity extends BaseActivity {

    /**
     * Read by Salvar to choose between the spinners and "-" for city and UF; the country listener
     * sets it from the chosen country's name.
     */
    Boolean BRAZIL_SELECTED = true;
    /**
     * CITY starts true, but CarregarStates clears it, and it is set again only when a cities
     * request completes.
     */
    boolean LOADED_CLASSIFICATION = false;
    private boolean LOADED_STATE = false;
    private boolean LOADED_CITY = true;

    /**
     * The three dropdown levels start as loaded; fetchDynamicDropbox clears one level's flag only
     * while that level's request runs.
     */
    private boolean LOADED_DROPBOX_1 = true;
    private boolean LOADED_DROPBOX_2 = true;
    private boolean LOADED_DROPBOX_3 = true;

    boolean LOADED_COUNTRY = false;


    private ImageView iv_perfil;
    private EditText tb_cpf;
    private EditText tb_nome;
    private EditText tb_cargo;
    private EditText tb_empresa;
    private EditText tb_telefone;
    private EditText tb_site;
    private EditText tb_birthday;
    private EditText tb_descricao;
    private EditText tb_attribute_1;
    private EditText tb_attribute_2;
    private Spinner tb_cities;
    private Spinner tb_states;
    private Spinner tb_gender;

    private Spinner tb_dropbox_1;
    private Spinner tb_dropbox_2;
    private Spinner tb_dropbox_3;

    Spinner tb_countries;
    Spinner tb_classificacao;

    private Uri mImageUri;

    Usuario mUsuario;

    List<Team> mListCountries;
    private List<Team> mListStates;
    private List<Team> mListCities;
    List<Team> mListClassification;
    private List<Team> mListGender = new ArrayList<>();

    private List<Team> mDropbox1;
    private List<Team> mDropbox2;
    private List<Team> mDropbox3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any loader starts, so the progress bar shows at once; with classification,
        // state and country still false it cannot be hidden yet.
        checkLoading();

        // The stored user supplies the prefilled text below and the names the state, city and
        // dropdown spinners try to preselect.
        mUsuario = Authentication.getAuthenticated(this);

        iv_perfil = findViewById(R.id.iv_perfil);
        tb_cpf = findViewById(R.id.et_cpf);
        tb_nome = findViewById(R.id.et_nome);
        tb_cargo = findViewById(R.id.et_cargo);
        tb_empresa = findViewById(R.id.et_instituicao);
        tb_telefone = findViewById(R.id.et_telefone);
        tb_site = findViewById(R.id.et_site);
        tb_cities = findViewById(R.id.et_cities);
        tb_states = findViewById(R.id.et_states);
        tb_countries = findViewById(R.id.et_country);
        tb_descricao = findViewById(R.id.et_description);
        tb_classificacao = findViewById(R.id.et_classificacao);
        tb_gender = findViewById(R.id.et_gender);
        tb_birthday = findViewById(R.id.et_birthday);
        tb_attribute_1 = findViewById(R.id.et_attribute_1);
        tb_attribute_2 = findViewById(R.id.et_attribute_2);
        tb_dropbox_1 = findViewById(R.id.et_dropbox_1);
        tb_dropbox_2 = findViewById(R.id.et_dropbox_2);
        tb_dropbox_3 = findViewById(R.id.et_dropbox_3);

        tb_countries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // With no country list, team stays null and countryName is "", which is not
                // "Brazil", so the state and city rows are hidden and the save uses "-" for both.
                Team team = mListCountries != null && !mListCountries.isEmpty() ? mListCountries.get(position) : null;
                String countryName = "";

                if (team != null)
                    countryName = team.name;

                if (!countryName.equals("Brazil")) {
                    BRAZIL_SELECTED = false;
                    findViewById(R.id.ll_state).setVisibility(View.GONE);
                    findViewById(R.id.ll_city).setVisibility(View.GONE);
                } else {
                    BRAZIL_SELECTED = true;
                    findViewById(R.id.ll_state).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_city).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        tb_states.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mListStates, which the states callback assigns right after
                // setting the adapter that produced this position.
                Team team = mListStates.get(position);

                CarregarCities(String.valueOf(team.id));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tb_dropbox_1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each level-1 choice reloads level 2, using the chosen option's id as the parent.
                Team team = mDropbox1.get(position);

                fetchDynamicDropbox(2, team.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tb_dropbox_2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Team team = mDropbox2.get(position);

                // Picking a level-2 option loads level 3, filtered by the chosen option's id.
                fetchDynamicDropbox(3, team.id);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        tb_cpf.setText(mUsuario.Cpf);
        tb_nome.setText(mUsuario.Nome);
        tb_cargo.setText(mUsuario.Cargo);
        tb_empresa.setText(mUsuario.Empresa);
        tb_telefone.setText(mUsuario.Telefone);
        tb_site.setText(mUsuario.Site);
        tb_descricao.setText(mUsuario.Descricao);
        tb_attribute_1.setText(mUsuario.Attribute_1);
        tb_attribute_2.setText(mUsuario.Attribute_2);
        // The thumbnail is requested first and the full avatar second, into the same view.
        ImageUtils.LoadImageByUrl(this, mUsuario.AvatarThumb, iv_perfil);

        ImageUtils.LoadImageByUrl(this, mUsuario.Avatar, iv_perfil);

        findViewById(R.id.bt_editar_foto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks for a 1000 by 1000 result with a minimum crop of the same size; the result
                // comes back in onActivityResult.
                CropImage.activity()
                        .setRequestedSize(1000, 1000)
                        .setMinCropResultSize(1000, 1000)
                        .setGuidelines(CropImageView.Guidelines.ON).start(EditarPerfilActivity.this);
            }
        });

        findViewById(R.id.bt_salvar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Salvar();
            }
        });

        // These loaders start before configure() hides rows; their callbacks run later on the main
        // thread, so a dropdown row hidden by configure is shown again if its response has data.
        fetchCountries();
        CarregarClassification();
        CarregarStates();
        loadGenders();
        fetchDynamicDropbox(1, 0);

        configure();
    }

    /**
     * Hides the rows this screen does not edit; hidden EditText views keep their text, and Salvar
     * still sends it. Levels 2 and 3 stay hidden until handleDropboxVisibility shows them.
     */
    private void configure() {
        tb_site.setVisibility(View.GONE);

        tb_birthday.setVisibility(View.GONE);

        findViewById(R.id.ll_country).setVisibility(View.GONE);

        tb_descricao.setVisibility(View.GONE);

        findViewById(R.id.ll_classificacao).setVisibility(View.GONE);

        findViewById(R.id.ll_gender).setVisibility(View.GONE);
        findViewById(R.id.et_birthday).setVisibility(View.GONE);

        findViewById(R.id.ll_question).setVisibility(View.GONE);
        findViewById(R.id.et_attribute_1).setVisibility(View.GONE);
        findViewById(R.id.et_attribute_2).setVisibility(View.GONE);

        findViewById(R.id.ll_dropbox_2).setVisibility(View.GONE);
        findViewById(R.id.ll_dropbox_3).setVisibility(View.GONE);
    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_editar_perfil;
    }

    /**
     * The loop does not stop at a match, so when several names equal value, the last one stays
     * selected; with no match, the spinner keeps its current selection.
     */
    void selectByName(List<Team> list, Spinner spinner, String value) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).name.equals(value))
                spinner.setSelection(i, true);
        }
    }

    private void loadGenders() {
        mListGender.add(ServiceGenerator.male);
        mListGender.add(ServiceGenerator.female);

        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(mListGender, this);
        tb_gender.setAdapter(adapter);
    }

    /**
     * Sets the country flag without any request, so that flag does not hold back the progress bar.
     */
    void fetchCountries() {
        LOADED_COUNTRY = true;
        checkLoading();
    }

    /**
     * Any positionId other than 1, 2 or 3 changes no flag.
     */
    void handleDynamicLoaders(int positionId, Boolean loaded) {
        switch (positionId) {
            case 1:
                LOADED_DROPBOX_1 = loaded;
                break;
            case 2:
                LOADED_DROPBOX_2 = loaded;
                break;
            case 3:
                LOADED_DROPBOX_3 = loaded;
                break;
        }
    }

    /**
     * Storing dataset lets the selection listeners and Salvar turn a spinner position back into a
     * Team; each level preselects the option whose name equals the user's saved attribute of the
     * same number.
     */
    void fillDropBox(int positionId, List<Team> dataset) {
        TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(dataset, this);

        switch (positionId) {
            case 1:
                tb_dropbox_1.setAdapter(adapter);
                mDropbox1 = dataset;
                selectByName(dataset, tb_dropbox_1, mUsuario.Attribute_1);
                break;
            case 2:
                tb_dropbox_2.setAdapter(adapter);
                mDropbox2 = dataset;
                selectByName(dataset, tb_dropbox_2, mUsuario.Attribute_2);
                break;
            case 3:
                tb_dropbox_3.setAdapter(adapter);
                mDropbox3 = dataset;
                selectByName(dataset, tb_dropbox_3, mUsuario.Attribute_3);
                break;
        }
    }

    /**
     * Shows or hides the row around the given level's spinner; other positions are ignored.
     */
    void handleDropboxVisibility(int positionId, Boolean visible) {
        switch (positionId) {
            case 1:
                if (visible)
                    findViewById(R.id.ll_dropbox_1).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.ll_dropbox_1).setVisibility(View.GONE);
                break;
            case 2:
                if (visible)
                    findViewById(R.id.ll_dropbox_2).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.ll_dropbox_2).setVisibility(View.GONE);
                break;
            case 3:
                if (visible)
                    findViewById(R.id.ll_dropbox_3).setVisibility(View.VISIBLE);
                else
                    findViewById(R.id.ll_dropbox_3).setVisibility(View.GONE);
                break;
        }
    }

    /**
     * parentId 0 picks the request with no parent, which is how level 1 is loaded; levels 2 and 3
     * pass the id of the option chosen one level up, so an option whose id is 0 would load the
     * next level unfiltered.
     */
    void fetchDynamicDropbox(final int positionId, int parentId) {
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // Clearing this level's flag before enqueuing keeps checkLoading from hiding the progress
        // bar while the request runs.
        handleDynamicLoaders(positionId, false);

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call;

        if (parentId != 0)
            call = api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), positionId, parentId);
        else
            call = api.fetchDynamicDropbox(ServiceGenerator.getHeaders(this), positionId);

        call.enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                // A missing or empty list hides the level's row but leaves its adapter and stored
                // list as an earlier response set them, if any; Salvar still reads that list.
                if (response.body() == null || response.body().isEmpty()) {
                    handleDropboxVisibility(positionId, false);
                } else {
                    handleDropboxVisibility(positionId, true);
                    fillDropBox(positionId, response.body());
                }

                // Success and failure both set the flag again, so a finished request never holds
                // back the progress bar.
                handleDynamicLoaders(positionId, true);
                checkLoading();

                // Hides the bar directly, even when other loaders are still pending, instead of
                // going through checkLoading.
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                handleDynamicLoaders(positionId, true);
                checkLoading();
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }
        });
    }

    // Shows the progress bar and hides it only once every loader has finished
    final void checkLoading() {
        // The bar is shown on every call, and each check below returns on the first flag still
        // false; for example, after the states response sets STATE while CITY is false, the bar
        // stays until the cities callback sets CITY.
        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);


        if (!LOADED_CLASSIFICATION)
            return;

        if (!LOADED_CITY)
            return;

        if (!LOADED_STATE)
            return;

        if (!LOADED_COUNTRY)
            return;

        if (!LOADED_DROPBOX_1)
            return;

        if (!LOADED_DROPBOX_2)
            return;

        if (!LOADED_DROPBOX_3)
            return;

        findViewById(R.id.progress_bar).setVisibility(View.GONE);
    }

    /**
     * Like fetchCountries, sets its flag with no request.
     */
    private void CarregarClassification() {
        LOADED_CLASSIFICATION = true;
        checkLoading();
    }

    private void CarregarStates() { //PARA-O-BRASIL
        // Clearing CITY here too makes the progress bar wait for the cities request that a state
        // selection triggers.
        LOADED_STATE = false;
        LOADED_CITY = false;

        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call = api.getStates(ServiceGenerator.getHeaders(this));

        call.enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                // On an unsuccessful response, the adapter and mListStates stay as they were, but
                // the flag is still set so loading can finish.
                if (response.isSuccessful()) {
                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_states.setAdapter(adapter);
                    mListStates = response.body();

                    int index = 0;

                    // Stops at the first state whose name equals the saved UF; changing the
                    // selection reaches the states listener, which loads that state's cities.
                    for (Team team : mListStates) {
                        if (team.name.equals(mUsuario.UF)) {
                            tb_states.setSelection(index, true);
                            break;
                        }

                        index++;
                    }
                }

                LOADED_STATE = true;
                checkLoading();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                LOADED_STATE = true;
                checkLoading();
            }
        });
    }

    private void CarregarCities(String stateId) { //PARA-O-BRASIL
        // Cleared again on each state change, so switching states keeps the progress bar until
        // that state's cities arrive.
        LOADED_CITY = false;
        Usuario_API api = ServiceGenerator.retrofit().create(Usuario_API.class);
        Call<List<Team>> call = api.getCities(ServiceGenerator.getHeaders(this), stateId);
        call.enqueue(new Callback<List<Team>>() {
            @Override
            public void onResponse(Call<List<Team>> call, Response<List<Team>> response) {
                if (response.isSuccessful()) {
                    TeamSpinnerAdapter adapter = new TeamSpinnerAdapter(response.body(), EditarPerfilActivity.this);
                    tb_cities.setAdapter(adapter);
                    mListCities = response.body();

                    int index = 0;

                    // Same first-match rule as the states loop, matched against the saved city.
                    for (Team team : mListCities) {
                        if (team.name.equals(mUsuario.Cidade)) {
                            tb_cities.setSelection(index, true);
                            break;
                        }

                        index++;
                    }
                }

                LOADED_CITY = true;
                checkLoading();
            }

            @Override
            public void onFailure(Call<List<Team>> call, Throwable t) {
                LOADED_CITY = true;
                checkLoading();
            }
        });
    }

    /**
     * Both checks run before returning, so the CPF and name errors can show together; CPF is
     * required only while its field is visible.
     */
    private boolean ValidarCampos() {
        boolean blnRetorno = true;

        if (tb_cpf.getVisibility() == View.VISIBLE && tb_cpf.getText().toString().isEmpty()) {
            tb_cpf.setError("Informe seu CPF completo.");
            blnRetorno = false;
        }

        if (tb_nome.getText().toString().isEmpty()) {
            tb_nome.setError("Informe seu nome completo.");
            blnRetorno = false;
        }

        return blnRetorno;
    }

    private void Salvar() {
        // Failed validation returns before the progress bar is shown or any request is built.
        if (!ValidarCampos())
            return;

        findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);

        // The text fields feed the constructor; city, UF, dropdown attributes, avatar and token
        // are set on the object below.
        final Usuario usuario = new Usuario(tb_cpf.getText().toString(),
                tb_nome.getText().toString(),
                tb_empresa.getText().toString(),
                tb_cargo.getText().toString(),
                tb_telefone.getText().toString(),
                null,
                null,
                tb_site.getText().toString(),
                tb_descricao.getText().toString(),
                null,
                tb_birthday.getText().toString(),
                null,
                tb_attribute_1.getText().toString(),
                tb_attribute_2.getText().toString());

        // Outside Brazil, "-" is saved for both city and UF. With Brazil, the selected positions
        // index mListCities and mListStates; a list that never loaded keeps the user's saved value.
        if (BRAZIL_SELECTED && mListCities != null)
            usuario.Cidade = mListCities.get(tb_cities.getSelectedItemPosition()).name;
        else if (BRAZIL_SELECTED)
            usuario.Cidade = mUsuario.Cidade;
        else
            usuario.Cidade = "-";

        // Same rule as the city above, applied to the state name.
        if (BRAZIL_SELECTED && mListStates != null)
            usuario.UF = mListStates.get(tb_states.getSelectedItemPosition()).name;
        else if (BRAZIL_SELECTED)
            usuario.UF = mUsuario.UF;
        else
            usuario.UF = "-";

        // A level that loaded sends its choice as its attribute; else the constructor's text stays.
        if (mDropbox1 != null && mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name != null)
            usuario.Attribute_1 = mDropbox1.get(tb_dropbox_1.getSelectedItemPosition()).name;
        else if (mDropbox1 != null)
            usuario.Attribute_1 = null;

        // Levels 2 and 3 take the chosen option's name whenever their list has loaded, even when
        // that name is null.
        if (mDropbox2 != null)
            usuario.Attribute_2 = mDropbox2.get(tb_dropbox_2.getSelectedItemPosition()).name;

        if (mDropbox3 != null)
            usuario.Attribute_3 = mDropbox3.get(tb_dropbox_3.getSelectedItemPosition()).name;

        // Only a newly cropped image is encoded from its file path and sent; without one, Avatar
        // is not set here.
        if (mImageUri != null)
            usuario.Avatar = ImageUtils.ConvertBitmapTo64(mImageUri.getPath());

        // The device's current Firebase instance ID token is sent with the profile.
        usuario.FirebaseToken = FirebaseInstanceId.getInstance().getToken();

        Retrofit retrofit = ServiceGenerator.retrofit(Usuario.class);
        Usuario_API api = retrofit.create(Usuario_API.class);

        Call<Usuario> call = api.RegisterComplete(ServiceGenerator.getHeaders(this), usuario);
        call.enqueue(new Callback<Usuario>() {
            @Override
            public void onResponse(Call<Usuario> call, Response<Usuario> response) {
                if (response.isSuccessful()) {
                    // The server's returned user, not the local object, goes to Firebase and to
                    // local storage, so its Id names the Firebase node.
                    SalvarUserFirebase(response.body());
                    Authentication.setAuthenticated(EditarPerfilActivity.this, response.body());
                    Toast.makeText(EditarPerfilActivity.this, "Seus dados foram atualizados!", Toast.LENGTH_SHORT).show();
                } else {
                    // A non-success response is parsed into error messages that are shown; the
                    // progress bar is hidden on both paths.
                    ErrorUtils.parseError(response).ShowErrors(EditarPerfilActivity.this);
                }

                findViewById(R.id.progress_bar).setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<Usuario> call, Throwable t) {
                findViewById(R.id.progress_bar).setVisibility(View.GONE);
                Toast.makeText(getApplicationContext(), "N\u00e3o foi possivel conectar-se ao servidor \n tente novamente.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Writes a credentials object, built from the user and the current instance token, at child
     * "1", then users, then the user's Id, replacing any value already there.
     */
    private void SalvarUserFirebase(Usuario usuario) {
        Firebase ref = new Firebase("https://app-database.example/");

        UserFirebase userFirebase = UserFirebase.Create(usuario, FirebaseInstanceId.getInstance().getToken());
        Firebase user = ref.child(String.valueOf(1)).child("users").child(String.valueOf(usuario.Id));
        user.child("credentials").setValue(userFirebase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the crop request is handled; a cancelled or failed crop leaves the shown image and
        // mImageUri unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                iv_perfil.setImageURI(resultUri);
                mImageUri = resultUri;
            }
        }
    }
}
