/*
 * Shows the details of one appointment received through the launching intent, and offers a
 * floating action menu to open a map, add a calendar event, share a screenshot, cancel, or view
 * notifications. onCreate reads the serialized appointment and flags from the intent, fills the
 * views through setDadosAgendamento, then wires the menu in configFabButton. The isFABOpen flag is
 * shared by showFABMenu, closeFABMenu, controlFAB and onBackPressed, and each wired menu action
 * closes the menu itself. Cancelling goes through a confirmation dialog and then an asynchronous
 * task, whose result or exception refreshes the status card or shows a message. When the intent
 * asks to conclude the appointment, a store rating prompt may appear; its last date is kept in
 * shared preferences so that it repeats only after about 90 days.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.exception.CanceladoException;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.SituacaoAgendamento;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.task.CancelarAgendamentoTask;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.agendamento.util.WebUtil;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.CNPJ;
import br.gov.miterio.receita.rfb.util.CPF;
import br.gov.miterio.receita.rfb.util.DataUtil;
import br.gov.miterio.receita.rfb.util.ImageUtil;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;
import br.gov.miterio.receita.rfb.util.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Objects;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public class DetalheAgendamentoActivity extends AppCompatActivity
{

    /**
     * Preferences key holding the date of the last rating prompt, written by showRateThisApp and
     * parsed by avaliarAplicativo as the text "year|dayOfYear".
     */
    private static final String PROPERTY_CHECK_DATE_RATEAPP = "check_date_rateapp";
    /**
     * Taken from the "usou_deep_link" intent extra and defaults to false when that extra is
     * absent.
     */
    public boolean usouDeepLink = false;
    /**
     * Set from the "notification" extra. When true, back navigation opens DashboardActivity
     * instead of returning to the previous screen.
     */
    public boolean notification = false;
    public FloatingActionButton fabMenu, fabMapa, fabCalendario, fabCompartilhar, fabCancelar, fabNotificacao;
    public TextView tvSenha, tvSituacao, tvData, tvHora, tvNiContribuinte, tvNomeContribuinte, tvNomeRepresentante,
            tvServico, tvUANome, tvUAEndereco;
    public ImageView imgLibras;
    public Toolbar toolBar;
    public RelativeLayout labelMapa, labelCalendario, labelCompartilhar, labelCancelar, labelNotificacao, labelDocumentos;
    public CardView cardSituacao, cardPesquisa;
    public TextView titlePesquisa, linkPesquisa;
    public ImageView qrcodePesquisa;
    /**
     * Deserialized from the "agendamento" extra. setDadosAgendamento fills the views only when it
     * is non-null.
     */
    public Agendamento agendamento;
    /**
     * True while the action menu is expanded. showFABMenu and closeFABMenu set it; controlFAB and
     * onBackPressed read it to choose between opening, closing or leaving.
     */
    public boolean isFABOpen;
    public FloatingActionButton fabDocumentos;
    /**
     * Overlay view that showFABMenu makes visible behind the expanded menu and closeFABMenu hides
     * again.
     */
    private View mViewBg;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // The base context is replaced with one carrying the application's locale before super
        // receives it, so the resources this activity loads resolve in that locale.
        Context newContext = AgendamentoApplication.localeManager.setLocale(newBase);
        super.attachBaseContext(newContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolBar and the findViewById calls below, because they
        // all look up views in it.
        setContentView(R.layout.activity_detalhe_agendamento);
        initToolBar();

        tvSenha = findViewById(R.id.textview_senha);
        tvSituacao = findViewById(R.id.textview_situacao);
        tvData = findViewById(R.id.textview_data);
        tvHora = findViewById(R.id.textview_hora);
        tvNiContribuinte = findViewById(R.id.textview_cpf);
        tvNomeContribuinte = findViewById(R.id.textview_nome);
        tvNomeRepresentante = findViewById(R.id.textview_nome_representante);
        tvServico = findViewById(R.id.textview_servico);
        tvUANome = findViewById(R.id.textview_ua_nome);
        tvUAEndereco = findViewById(R.id.textview_ua_endereco);
        cardSituacao = findViewById(R.id.card_situacao);
        imgLibras = findViewById(R.id.libras);
        cardPesquisa = findViewById(R.id.card_pesquisa_satisfacao);
        titlePesquisa = findViewById(R.id.title_pesquisa_satisfacao);
        linkPesquisa = findViewById(R.id.link_pesquisa_satisfacao);
        qrcodePesquisa = findViewById(R.id.qrcode_pesquisa_satisfacao);

        if(getIntent().getExtras() != null)
        {
            // The object's own _id is overwritten with the separate "id_agendamento" int extra.
            // Bundle.getInt gives 0 when that extra is missing.
            agendamento = (Agendamento) getIntent().getSerializableExtra("agendamento");
            if(agendamento != null)
                agendamento._id = getIntent().getExtras().getInt("id_agendamento");

            usouDeepLink = getIntent().getBooleanExtra("usou_deep_link", false);

            notification = getIntent().getBooleanExtra("notification", false);

            // The rating check runs only when the caller passes "concluir_agendamento" as true.
            if(getIntent().getBooleanExtra("concluir_agendamento", false))
            {
                avaliarAplicativo();
            }
        }
        // Views are filled only after the extras have been read, so agendamento is already set
        // when setDadosAgendamento runs. The menu is wired afterwards.
        setDadosAgendamento();
        configFabButton();
    }

    @Override
    public void onBackPressed()
    {
        // An open menu consumes the back press and is only closed. With the menu closed, an
        // activity opened from a notification starts DashboardActivity and finishes itself instead
        // of popping the back stack.
        if(!isFABOpen)
        {
            if(notification)
            {
                startActivity(new Intent(this, DashboardActivity.class));
                finish();
            }
            else
            {
                super.onBackPressed();
            }
        }
        else
        {
            closeFABMenu();
        }
    }



    protected void initToolBar()
    {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);

        toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        toolBar.setNavigationIcon(R.drawable.ic_action_back);

        // The toolbar arrow goes through onBackPressed, so it gets the same menu-closing and
        // notification handling as the system back button.
        toolBar.setNavigationOnClickListener(view -> onBackPressed());
    }

    private void setDadosAgendamento()
    {
        if(agendamento != null)
        {
            String label = getString(R.string.label_senha);
            String sigla = agendamento.siglaSenha;
            String numero = agendamento.numeroSenha;
            // The prefix and number are joined with no space between them. For example, prefix
            // "AB" and number "123" give the label, a space, then "AB123".
            tvSenha.setText(label + " " + sigla + numero);

            tvData.setText(agendamento.dataVaga);

            tvHora.setText(agendamento.horaVaga);

            StringBuilder formatServico = new StringBuilder();
            // The service name is trimmed. A non-empty hint follows a colon and a "<br/>", so
            // Html.fromHtml shows it on its own line. The hint text is itself parsed as HTML.
            formatServico.append(agendamento.nomeServico.trim());

            if(agendamento.descricaoHint != null && !agendamento.descricaoHint.isEmpty())
            {
                formatServico.append(String.format(":<br/>%s", agendamento.descricaoHint));
            }
            tvServico.setText(Html.fromHtml(formatServico.toString()));


            // PESSOA_FISICA numbers are formatted as CPF. Every other contributor type is
            // formatted as CNPJ.
            String niContribuinte = agendamento.tipoContribuinte == TipoContribuinte.PESSOA_FISICA ? CPF.formatar(agendamento.niContribuinte) : CNPJ.formatar(agendamento.niContribuinte);
            tvNiContribuinte.setText(niContribuinte);

            tvNomeContribuinte.setText(agendamento.nomeContribuinte);

            // The representative line is hidden when the contributor number equals the
            // representative's CPF. Otherwise it is shown with the representative's name.
            if(agendamento.niContribuinte.equals(agendamento.cpfRepresentante))
            {
                tvNomeRepresentante.setVisibility(View.GONE);
            }
            else
            {
                tvNomeRepresentante.setText(agendamento.nomeRepresentante);
                tvNomeRepresentante.setVisibility(View.VISIBLE);
            }

            // libras is an Integer. The sign-language icon shows only for the value 1; null or any
            // other value hides it.
            imgLibras.setVisibility(agendamento.libras != null && agendamento.libras == 1 ? View.VISIBLE : View.GONE);

            tvUANome.setText(agendamento.nomeCAC);
            tvUAEndereco.setText(agendamento.endereco);

            // Without a survey the card keeps the visibility set in the layout. With one, the
            // whole URL is underlined, a tap on it opens the URL through WebUtil, and the Base64
            // QR code is decoded into the image view.
            if(agendamento.possuiPesquisaSatisfacao())
            {
                titlePesquisa.setText(agendamento.textoPesqSatisfacao);
                SpannableString formatLinkPesqSatisfacao = new SpannableString(agendamento.urlPesqSatisfacao);
                formatLinkPesqSatisfacao.setSpan(new UnderlineSpan(), 0, formatLinkPesqSatisfacao.length(), 0);
                linkPesquisa.setText(formatLinkPesqSatisfacao);
                linkPesquisa.setOnClickListener(view -> WebUtil.openLink(this, agendamento.urlPesqSatisfacao));
                qrcodePesquisa.setImageBitmap(getQrCode());
                cardPesquisa.setVisibility(View.VISIBLE);
            }
            // Runs last so the status card reflects the same object the other fields were filled
            // from.
            atualizaSituacao();
        }
    }

    private Bitmap getQrCode()
    {
        // The scaled copy below keeps the decoded width and height, with filtering off.
        byte[] imagemAsBytes = Base64.decode(agendamento.qrCodePesqSatisfacao, Base64.DEFAULT);
        // The Base64 text is decoded into bytes, and those bytes into a bitmap.
        Bitmap bmp = BitmapFactory.decodeByteArray(imagemAsBytes, 0, imagemAsBytes.length);
        return Bitmap.createScaledBitmap(bmp, bmp.getWidth(), bmp.getHeight(), false);
    }

    private void atualizaSituacao()
    {
        // Text and background are both keyed by agendamento.situacao. This method runs again after
        // a cancel succeeds and when a CanceladoException arrives, so the card follows any change
        // to that field.
        tvSituacao.setText(SituacaoAgendamento.getDescricao(agendamento.situacao));
        cardSituacao.setBackgroundResource(getBackgroundColor(agendamento.situacao));
    }


    private void configFabButton()
    {
        // Menu views are bound here rather than in onCreate. This method therefore must run after
        // setContentView.
        fabMenu = findViewById(R.id.fab_menu);
        fabCancelar = findViewById(R.id.fab_cancelar);
        labelCancelar = findViewById(R.id.label_cancelar);
        fabCompartilhar = findViewById(R.id.fab_compartilhar);
        labelCompartilhar = findViewById(R.id.label_compartilhar);
        fabCalendario = findViewById(R.id.fab_calendario);
        labelCalendario = findViewById(R.id.label_calendario);
        fabMapa = findViewById(R.id.fab_mapa);
        labelMapa = findViewById(R.id.label_mapa);
        fabDocumentos = findViewById(R.id.fab_documentos);
        labelDocumentos = findViewById(R.id.label_documentos);
        fabNotificacao = findViewById(R.id.fab_notificacao);
        labelNotificacao = findViewById(R.id.label_notificacao);
        mViewBg = findViewById(R.id.bg);

        // Only the main button and five action buttons get listeners here, and each action handler
        // calls closeFABMenu before doing its work.
        fabMenu.setOnClickListener(view -> controlFAB());
        fabMapa.setOnClickListener(v -> abrirMapa());
        fabCalendario.setOnClickListener(view -> adicionarCalendario());
        fabCompartilhar.setOnClickListener(view -> compartilharAgendamento());
        fabCancelar.setOnClickListener(view -> cancelarAgendamento());
        fabNotificacao.setOnClickListener(view -> verNotificacoes());
    }

    /**
     * Toggles the menu according to isFABOpen.
     */
    private void controlFAB()
    {
        if (!isFABOpen)
        {
            showFABMenu();
        }
        else
        {
            closeFABMenu();
        }
    }

    private void showFABMenu()
    {
        isFABOpen = true;
        // The notification button always takes the lowest slot, standard_65. Each label is made
        // visible when its button's animation starts.
        fabNotificacao.animate().translationY(-getResources().getDimension(R.dimen.standard_65)).withStartAction(() -> labelNotificacao.setVisibility(View.VISIBLE));

        // For a scheduled appointment, cancel, calendar, share and map stack upward at 120, 175,
        // 230 and 285. In any other situation only share and map appear, moving down into the 120
        // and 175 slots so no gap is left.
        if (agendamento.situacao.equals(Agendamento.SITUACAO_AGENDADO))
        {
            fabCancelar.animate().translationY(-getResources().getDimension(R.dimen.standard_120)).withStartAction(() -> labelCancelar.setVisibility(View.VISIBLE));
            fabCalendario.animate().translationY(-getResources().getDimension(R.dimen.standard_175)).withStartAction(() -> labelCalendario.setVisibility(View.VISIBLE));
            fabCompartilhar.animate().translationY(-getResources().getDimension(R.dimen.standard_230)).withStartAction(() -> labelCompartilhar.setVisibility(View.VISIBLE));
            fabMapa.animate().translationY(-getResources().getDimension(R.dimen.standard_285)).withStartAction(() -> labelMapa.setVisibility(View.VISIBLE));
        }
        else
        {
            fabCompartilhar.animate().translationY(-getResources().getDimension(R.dimen.standard_120)).withStartAction(() -> labelCompartilhar.setVisibility(View.VISIBLE));
            fabMapa.animate().translationY(-getResources().getDimension(R.dimen.standard_175)).withStartAction(() -> labelMapa.setVisibility(View.VISIBLE));
        }

        // The main button's icon changes to its open-state animation, and the overlay is shown
        // behind the menu.
        startAnimate(R.drawable.avd_vertical_to_horizontal);
        mViewBg.setVisibility(View.VISIBLE);
    }

    private void closeFABMenu()
    {
        isFABOpen = false;
        // Every button returns to translation 0, and its label is hidden as the animation starts.
        fabNotificacao.animate().translationY(0).withStartAction(() -> labelNotificacao.setVisibility(View.GONE));

        // Cancel and calendar are reset only in the scheduled case, which matches the buttons
        // showFABMenu moved for that situation.
        if (agendamento.situacao.equals(Agendamento.SITUACAO_AGENDADO))
        {
            fabCancelar.animate().translationY(0).withStartAction(() -> labelCancelar.setVisibility(View.GONE));
            fabCalendario.animate().translationY(0).withStartAction(() -> labelCalendario.setVisibility(View.GONE));
        }
        fabCompartilhar.animate().translationY(0).withStartAction(() -> labelCompartilhar.setVisibility(View.GONE));
        fabMapa.animate().translationY(0).withStartAction(() -> labelMapa.setVisibility(View.GONE));

        startAnimate(R.drawable.avd_horizontal_to_vertical);
        mViewBg.setVisibility(View.GONE);
    }

    private void startAnimate(int avdResId)
    {
        // The icon resource is set first. If the resulting drawable is Animatable it is played;
        // otherwise the new icon simply stays static.
        fabMenu.setImageResource(avdResId);
        Drawable drawable = fabMenu.getDrawable();
        if (drawable instanceof Animatable)
        {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Maps a situation code to its card background drawable.
     */
    private int getBackgroundColor(Integer situacao)
    {
        // The Integer is unboxed by the switch, so a null situacao throws NullPointerException.
        // Codes 1 to 10 each map to a card drawable, and any other code returns -1.
        switch(situacao)
        {
            case 1:
                return R.drawable.card_agendado;

            case 2:
                return R.drawable.card_concluido_sem_avaliacao;

            case 3:
                return R.drawable.card_concluido;

            case 4:
                return R.drawable.card_cancelado;

            case 5:
                return R.drawable.card_nao_compareceu;

            case 6:
                return R.drawable.card_aguardando;

            case 7:
                return R.drawable.card_sem_situacao;

            case 8:
                return R.drawable.card_atendido_parcial;

            case 9:
                return R.drawable.card_excluido;

            case 10:
                return R.drawable.card_bloquedo;

            default:
                return -1;
        }
    }

    /**
     * Opens the service unit location in Google Maps.
     */
    public void abrirMapa()
    {
        Analytics.setScreenHint(this, "Acionou ver no mapa");
        Uri uri;
        closeFABMenu();
        // With both coordinates present, the map is centred on them and a pin is labelled with the
        // unit name at zoom 17. For example, latitude "-15.8", longitude "-47.9" and name "X" give
        // "geo:-15.8,-47.9?q=-15.8,-47.9(X)&z=17". Otherwise the URI-encoded address is searched
        // instead.
        if(!agendamento.latitude.isEmpty() && !agendamento.longitude.isEmpty())
        {
            uri = Uri.parse("geo:" + agendamento.latitude + "," + agendamento.longitude
                    + "?q=" + agendamento.latitude + "," + agendamento.longitude + "("
                    + agendamento.nomeCAC + ")" + "&z=17");
        }
        else
        {
            uri = Uri.parse("geo:0.0,0.0?q=" + Uri.encode(agendamento.endereco) + "&z=17");
        }
        chamarMaps(uri);
    }

    /**
     * Calls the GoogleMaps app installed in the device, or its Play Store page if missing.
     *
     * @param uri the geo URI to open
     */
    private void chamarMaps(Uri uri)
    {
        Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, uri);
        // The intent is limited to the Google Maps package. If no activity in that package can
        // resolve it, the Play Store page for Maps opens instead.
        mapIntent.setPackage("com.google.android.apps.maps");

        if (mapIntent.resolveActivity(getPackageManager()) != null)
        {
            startActivity(mapIntent);
        }
        else
        {
            PlayStoreUtil.chamarPlayStore(this, "com.google.android.apps.maps");
        }
    }

    /**
     * Adds an appointment event in device calendar.
     */
    private void adicionarCalendario()
    {
        Analytics.setScreenHint(this, "Acionou incluir calendário");
        closeFABMenu();
        final Calendar calendar = Calendar.getInstance();
        // The ":00" supplies the seconds, so a time such as "14:30" becomes "14:30:00".
        // requireNonNull throws if DataUtil cannot parse the combined text.
        calendar.setTime(Objects.requireNonNull(DataUtil.parseDateTime(agendamento.dataVaga + " " + agendamento.horaVaga + ":00")));

        Intent intent;

        // ACTION_EDIT with the event item MIME type opens the calendar app's event editor
        // prefilled with these extras; the user saves the event there.
        intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("beginTime", calendar.getTimeInMillis());
        // The event lasts one hour: 60 * 60 * 1000 = 3,600,000 ms after the start.
        intent.putExtra("endTime", calendar.getTimeInMillis() + 60 * 60 * 1000);
        intent.putExtra("eventLocation", agendamento.endereco);
        intent.putExtra("title", "Agendamento RFB na " + agendamento.nomeCAC);

        startActivity(intent);
    }

    /**
     * Shares an image of the appointment details with another app.
     */
    private void compartilharAgendamento()
    {
        Analytics.setScreenHint(this, "Compartilhou agendamento");
        closeFABMenu();
        ScrollView scrollView = findViewById(R.id.agendamento_scrollview);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/png");

        // ImageUtil renders the appointment scroll view to a file. That file is then shared as a
        // content URI from FileProvider, not as a file path.
        File imageFile = ImageUtil.gerarImagemParaCompatilhamento(scrollView);
        Uri uri = getUriFromFile(imageFile);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

        startActivity(Intent.createChooser(shareIntent, getText(R.string.actionmenu_share_with)));
    }

    private Uri getUriFromFile(File file)
    {
        // FileProvider.getUriForFile needs this authority to match a provider declared in the
        // manifest, and it throws IllegalArgumentException for files outside the provider's
        // configured paths.
        return FileProvider.getUriForFile(this, "br.gov.miterio.receita.agendamento.provider", file);
    }

    /**
     * Requests the user confirmation to cancel the appointment.
     */
    private void cancelarAgendamento()
    {
        closeFABMenu();
        final AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.alertDialogConfirmacaoTitle));
        dialog.setPositiveButton(getString(R.string.alertDialogSimButton), (dialog1, which) -> cancelarAgendamentoTask());
        // A null listener on "no" just dismisses the dialog without doing anything.
        dialog.setNegativeButton(getString(R.string.alertDialogNaoButton), null);
        dialog.setMessage(getString(R.string.alertDialogCancelarMessage));

        dialog.create().show();
    }

    /**
     * Calls the task to cancel the appointment.
     */
    private void cancelarAgendamentoTask()
    {
        Analytics.setScreenHint(this, "Solicitou cancelar agendamento");
        // The anonymous subclass handles the outcome on the UI thread. The task's exception field
        // is checked first, then the Boolean result.
        CancelarAgendamentoTask cancelarTask = new CancelarAgendamentoTask(this, false)
        {
            @Override
            protected void onPostExecute(Boolean result)
            {
                super.onPostExecute(result);
                if(exception != null)
                {
                    tratarExcecao(exception);
                }
                else if(result)
                {
                    showMessage(getString(R.string.mensagem_agendamento_cancelado_sucesso));
                    // Re-reads agendamento.situacao, so the card shows whatever value the shared
                    // object holds once the task completes.
                    atualizaSituacao();
                }
                else
                {
                    showMessage(getString(R.string.mensagem_agendamento_erro_cancelamento));
                }
            }
        };
        // The appointment must be handed to the task before execute starts it.
        cancelarTask.setAgendamento(agendamento);
        cancelarTask.execute();
    }

    /**
     * Shows a dialog with the provided message.
     *
     * @param message A message to be displayed.
     */
    private void showMessage(String message)
    {
        // Uses the shared alert helper with the standard title and positive button text.
        Utils.mensagemDeAlerta(getString(R.string.alertDialogTitle),
                getString(R.string.alertDialogButtonPositive), this, message);
    }

    /**
     * Opens the Receita Federal site in a custom tab.
     */
    private void verDocumentos()
    {
        Analytics.setScreenHint(this, "Acionou ver documentos");
        closeFABMenu();
        String url = "http://rfb.gov.br";

        // The builder gives the tab the app's primary colours and shows the page title.
        final CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();

        // toolbar colors
        builder.setToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimary));
        builder.setSecondaryToolbarColor(ContextCompat.getColor(this, R.color.ColorPrimaryDark));

        // show tab title
        builder.setShowTitle(true);

        // The helper uses WebviewFallback when no browser that supports Custom Tabs is available.
        final WebviewFallback webviewFallback = new WebviewFallback();
        CustomTabActivityHelper.openCustomTab(this, builder.build(), url, webviewFallback);
    }

    private void verNotificacoes()
    {
        closeFABMenu();
        // Passes the object and its id under the same extra keys that onCreate reads, because
        // onCreate takes the id from its own extra.
        Intent intent = new Intent(this, NotificacaoActivity.class);
        intent.putExtra("agendamento", agendamento);
        intent.putExtra("id_agendamento", agendamento._id);
        startActivity(intent);
    }

    /**
     * Shows an exception message.
     *
     * @param ex the error to report
     */
    public void tratarExcecao(Exception ex)
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        dialog.setTitle(getString(R.string.alertDialogTitle));
        dialog.setPositiveButton(getString(R.string.alertDialogButtonPositive), null);

        // The instanceof checks run in order and the first match sets the message. Generic server
        // errors and CanceladoException show the exception's own text. Any unlisted type falls
        // back to the same message as an unavailable environment.
        if(ex instanceof AmbienteIndisponivelException)
        {
            dialog.setMessage(getString(R.string.Erro99));
        }
        else if(ex instanceof NenhumRegistroEncontradoException)
        {
            dialog.setMessage(getString(R.string.Erro03));
        }
        else if(ex instanceof ParametrosInformadosNaoInformadosException)
        {
            dialog.setMessage(getString(R.string.Erro01));
        }
        else if(ex instanceof UsuarioSemPermissaoDeAcessoException)
        {
            dialog.setMessage(getString(R.string.Erro02));
        }
        else if(ex instanceof NoNetworkException)
        {
            dialog.setMessage(getString(R.string.erroSemConexao));
        }
        else if(ex instanceof TimeoutException)
        {
            dialog.setMessage(getString(R.string.erroTimeout));
        }
        else if(ex instanceof ErroGenericoServidorException)
        {
            dialog.setMessage(ex.getMessage());
        }
        else if(ex instanceof CanceladoException)
        {
            dialog.setMessage(ex.getMessage());
            // A CanceladoException also marks the local object as cancelled and refreshes the
            // status card to match.
            agendamento.situacao = Agendamento.SITUACAO_CANCELADO;
            atualizaSituacao();
        }
        else
        {
            dialog.setMessage(getString(R.string.Erro99));
        }

        dialog.create().show();
    }

    private void avaliarAplicativo()
    {
        SharedPreferences settings = AgendamentoApplication.getPreferences();
        // null means no prompt has ever been recorded, which leads to an immediate prompt below.
        String dateRateApp = settings.getString(PROPERTY_CHECK_DATE_RATEAPP, null);

        SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", DataUtil.LOC_PtBr);
        // The "D" pattern gives the day of the year, 1 to 366, which is compared with the stored
        // value.
        SimpleDateFormat dayOfYearFormat = new SimpleDateFormat("D", DataUtil.LOC_PtBr);

        String year = null;
        String dayOfYear = null;

        try
        {
            Date data = new Date();
            year = yearFormat.format(data);
            dayOfYear = dayOfYearFormat.format(data);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

        if(dateRateApp == null)
        {
            showRateThisApp(year, dayOfYear);
        }
        else
        {
            // stored as "year|dayOfYear"
            String[] dateArray = dateRateApp.split("\\|");
            int yearOld = Integer.parseInt(dateArray[0]);
            int dayOfYearOld = Integer.parseInt(dateArray[1]);

            // Nothing happens when the current year is earlier than the stored one.
            if(Integer.parseInt(year) >= yearOld)
            {
                // The prompt repeats once more than 90 days have passed, each year between counted
                // as 365 days. For example, stored day 10 prompts again from day 101 of that same
                // year, and stored day 300 from day 26 of the next.
                if(Integer.parseInt(dayOfYear) + 365 * (Integer.parseInt(year) - yearOld) > (dayOfYearOld + 90))
                    showRateThisApp(year, dayOfYear);
            }
        }
    }

    private void showRateThisApp(String year, String dayOfYear)
    {
        // The current date is stored right after the prompt is shown, whatever the user chooses.
        // apply() writes it asynchronously.
        PlayStoreUtil.rateThisApp(this);

        SharedPreferences settings = AgendamentoApplication.getPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(PROPERTY_CHECK_DATE_RATEAPP, year + "|" + dayOfYear);
        editor.apply();
    }
}
