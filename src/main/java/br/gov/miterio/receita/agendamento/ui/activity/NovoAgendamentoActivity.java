/*
 * Hosts a five-step scheduling wizard (start, service, unit, date/time, conclusion) in which each
 * step is a fragment placed in content_frame. A matching breadcrumb image is painted for each
 * step. The fragments share state through the public fields: service results, the user's
 * selections, the location and the transport parameter. onCreate starts at step 1, or, when the
 * intent has extras, tratarTransporte seeds those fields from a NovoAgendamentoTransporteParam,
 * jumps to a later step and hides the breadcrumbs it skips. onBackPressed keeps selectedPosition
 * and the breadcrumbs in line with the fragment back stack, and tratarExcecao turns service
 * exceptions into an alert.
 */
package br.gov.miterio.receita.agendamento.ui.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.model.Agendamento;
import br.gov.miterio.receita.agendamento.model.DataVaga;
import br.gov.miterio.receita.agendamento.model.HoraVaga;
import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.SituacaoCadastralNI;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.parametros.NovoAgendamentoTransporteParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterDataVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterHoraVaga;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.model.resultado.ValidarServico;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.fragment.ConcluirAgendamentoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.NovoAgendamentoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaHorarioFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaServicoFragment;
import br.gov.miterio.receita.agendamento.ui.fragment.SelecionaUAFragment;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.List;

public class NovoAgendamentoActivity extends AppCompatActivity {

    //posição do fragment atual, usada na navegação entre as etapas
    private int selectedPosition = -1;
    public List<Servico> listaDemandaReprimida = new ArrayList<>();

    /**
     * Set to true for any intent that carries extras, whether or not a step was chosen from them.
     */
    public boolean usouDeepLink = false;

    //Objetos dos serviços
    public ObterServico objObterServico;
    public ValidarServico objValidarServico;
    public SituacaoCadastralNI objCadastralNI;
    public ObterUA objObterUA;
    public ObterDataVaga objObterDataVaga;
    public ObterHoraVaga objObterHoraVaga;

    //resultados da escolha do cara
    public Servico servicoSelecionado;
    public UA uaSelecionada;
    public DataVaga dataVagaSelecionada;
    public HoraVaga horaVagaSelecionada;

    public Agendamento agendamento;

    /**
     * Filled only on the unit deep-link path, from its own parcelable extra.
     */
    public Location lastLocation = null;

    //toolbar global
    public Toolbar toolBar;

    public ProgressDialog dialog;

    public boolean usarLibras = false;

    /** True while onCreate runs for a recreated screen. */
    private boolean recriada;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_agendamento);

        initToolBar();

        // ProgressDialog.show builds and displays the dialog, and hiding it at once leaves one
        // ready instance that the steps can show and hide.
        dialog = ProgressDialog.show(NovoAgendamentoActivity.this, getString(R.string.alertDialogTitle), getString(R.string.textview_processando), true);
        dialog.hide();

        breadcrumb1 = findViewById(R.id.breadcrumb1);
        breadcrumb2 = findViewById(R.id.breadcrumb2);
        breadcrumb3 = findViewById(R.id.breadcrumb3);
        breadcrumb4 = findViewById(R.id.breadcrumb4);
        breadcrumb5 = findViewById(R.id.breadcrumb5);

        // get the bottom sheet view
        bottomSheet = findViewById(R.id.bottom_sheet);

        // init the bottom sheet behavior
        behavior = BottomSheetBehavior.from(bottomSheet);
        // The sheet starts hidden; on the unit step, back collapses it before leaving the step.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);


        // Any extras at all route to the deep-link path, even if "param" is absent. Only an intent
        // with no extras starts at step 1. A recreated screen (e.g. after rotation) gets its step
        // back from the fragment manager, so setFragment adds none then.
        recriada = savedInstanceState != null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            tratarTransporte(bundle);

        } else {
            setFragment(FRAGMENT_NOVO_AGENDAMENTO);
        }
        // Cleared after the first step is picked, so that later setFragment calls made by the
        // fragments commit their transactions.
        recriada = false;

    }

    @Override
    protected void onDestroy() {
        // The progress dialog is only hidden between steps; it is released with the screen.
        dialog.dismiss();
        super.onDestroy();
    }

    /**
     * The three flags select one of four entry points. Any other combination, or a null param,
     * adds no fragment and leaves selectedPosition at -1.
     */
    private void tratarTransporte(Bundle bundle) {
        usouDeepLink = true;

        transporteParam = (NovoAgendamentoTransporteParam) bundle.getSerializable("param");

        if (transporteParam != null) {

            // Example: startServico=true, startUnidade=false, pulaUnidade=false opens step 2 with
            // the step-1 card hidden, and services come from the param.
            if (transporteParam.startServico && !transporteParam.startUnidade && !transporteParam.pulaUnidade) {//normal caso de deep link de serviço.
                //Inicia a tela selecao de serviço, pula para a etapa 2 do agendamento
                ((CardView) breadcrumb1.getParent()).setVisibility(View.GONE);

                objCadastralNI = transporteParam.objCadastralNI;
                objObterServico = transporteParam.objObterServico;

                setFragment(FRAGMENT_SELECIONA_SERVICO);
            } else if (!transporteParam.startServico && transporteParam.startUnidade && !transporteParam.pulaUnidade) {//normal caso de deep link de unidade.
                //Inicia a tela selecao de unidades, pula para a etapa 3 do agendamento
                ((CardView) breadcrumb1.getParent()).setVisibility(View.GONE);
                ((CardView) breadcrumb2.getParent()).setVisibility(View.GONE);

                objCadastralNI = transporteParam.objCadastralNI;
                objObterServico = transporteParam.objObterServico;
                objObterUA = transporteParam.objObterUA;
                servicoSelecionado = transporteParam.servicoSelecionado;
                // The location is not part of the param; it travels as a separate "lastLocation"
                // extra.
                lastLocation = bundle.getParcelable("lastLocation");

                setFragment(FRAGMENT_SELECIONA_UA);
            } else if (transporteParam.startServico && !transporteParam.startUnidade && transporteParam.pulaUnidade) {
                //Inicia a tela selecao de serviço, pula para a etapa 2 do agendamento, sem a etapa de unidade
                ((CardView) breadcrumb1.getParent()).setVisibility(View.GONE);
                ((CardView) breadcrumb3.getParent()).setVisibility(View.GONE);

                objCadastralNI = transporteParam.objCadastralNI;
                objObterServico = transporteParam.objObterServico;
                objObterUA = transporteParam.objObterUA;
                uaSelecionada = transporteParam.uaSelecionada;

                setFragment(FRAGMENT_SELECIONA_SERVICO);
            } else if (!transporteParam.startServico && !transporteParam.startUnidade && transporteParam.pulaUnidade) {
                //Inicia na etapa 1 do agendamento, sem a etapa de unidade
                ((CardView) breadcrumb3.getParent()).setVisibility(View.GONE);

                uaSelecionada = transporteParam.uaSelecionada;

                setFragment(FRAGMENT_NOVO_AGENDAMENTO);
            }

        }
    }

    protected void initToolBar() {
        toolBar = findViewById(R.id.myToolBar);
        setSupportActionBar(toolBar);
        toolBar.setTitleTextColor(getResources().getColor(R.color.toolbar_icone_tint));
        toolBar.setNavigationIcon(R.drawable.ic_action_back);

        toolBar.setNavigationOnClickListener(v -> onBackPressed());
    }

    ////////////////////////////// DECLARAÇÕES PARA TELAS DE AGENDAMENTO  //////////////////////////////
    //Views dos breadcrumbs
    public ImageView breadcrumb1, breadcrumb2, breadcrumb3, breadcrumb4, breadcrumb5;

    //float panel do rodapé
    public BottomSheetBehavior behavior;
    // The bottom sheet
    public LinearLayout bottomSheet;

    //Constantes de transação dos fragments
    public final int FRAGMENT_NOVO_AGENDAMENTO = 0;
    /**
     * Step indices 0 to 4 line up with breadcrumb1 to breadcrumb5 and are the values stored in
     * selectedPosition.
     */
    public final int FRAGMENT_SELECIONA_SERVICO = 1;
    public final int FRAGMENT_SELECIONA_UA = 2;
    public final int FRAGMENT_SELECIONA_DATA_HORA = 3;
    public final int FRAGMENT_CONCLUIR_AGENDAMENTO = 4;

    public String telefone;

    /**
     * Null when the screen is opened without extras; onBackPressed checks it before reading any
     * flag.
     */
    public NovoAgendamentoTransporteParam transporteParam;

    //Seleciona o fragment de acordo com a etapa do agendamento
    public void setFragment(int position) {


        Fragment fragment = null;
        selectedPosition = position;

        if (position == FRAGMENT_NOVO_AGENDAMENTO) {
            fragment = new NovoAgendamentoFragment();
            changeBreadcrumb(breadcrumb1, true);
        } else if (position == FRAGMENT_SELECIONA_SERVICO) {
            fragment = new SelecionaServicoFragment();
            changeBreadcrumb(breadcrumb2, true);
        } else if (position == FRAGMENT_SELECIONA_UA) {
            fragment = new SelecionaUAFragment();
            changeBreadcrumb(breadcrumb3, true);
        } else if (position == FRAGMENT_SELECIONA_DATA_HORA) {
            fragment = new SelecionaHorarioFragment();
            changeBreadcrumb(breadcrumb4, true);
        } else if (position == FRAGMENT_CONCLUIR_AGENDAMENTO) {
            fragment = new ConcluirAgendamentoFragment();
            changeBreadcrumb(breadcrumb5, true);
        }

        if (fragment != null && !recriada) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Step 1 is added without a back-stack entry so it stays at the bottom; popping step 2
            // reveals it again.
            if (position == FRAGMENT_NOVO_AGENDAMENTO) {
                fragmentTransaction.add(R.id.content_frame, fragment);
            } else {
                // Every later step replaces the current one and is pushed on the back stack, so
                // one super.onBackPressed returns to the previous fragment.
                fragmentTransaction.replace(R.id.content_frame, fragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fragmentTransaction.addToBackStack(null);
            }

            fragmentTransaction.commit();
        }

    }

    @Override
    public void onBackPressed() {
        if (selectedPosition != -1) {
            if (selectedPosition == FRAGMENT_NOVO_AGENDAMENTO && transporteParam != null && transporteParam.pulaUnidade) {
                super.onBackPressed();
            } else if (selectedPosition == FRAGMENT_SELECIONA_SERVICO) {
                if (transporteParam != null && transporteParam.startServico) {
                    super.onBackPressed();
                } else {
                    selectedPosition = FRAGMENT_NOVO_AGENDAMENTO;
                    changeBreadcrumb(breadcrumb2, false);
                }
            } else if (selectedPosition == FRAGMENT_SELECIONA_UA) {
                // With the sheet expanded, back only collapses it and returns, so the unit step
                // stays on screen.
                if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                    return;
                }

                if (transporteParam != null && transporteParam.startUnidade) {
                    super.onBackPressed();
                } else {
                    selectedPosition = FRAGMENT_SELECIONA_SERVICO;
                    changeBreadcrumb(breadcrumb3, false);
                    // The unit results are dropped when leaving the unit step, so the unit list is
                    // not reused after another service is chosen.
                    objObterUA = null;
                }
            } else if (selectedPosition == FRAGMENT_SELECIONA_DATA_HORA) {
                // Example: with pulaUnidade=true the date/time step was reached from service, so
                // selectedPosition goes from 3 to 1 rather than 2.
                if (transporteParam != null && transporteParam.pulaUnidade) {
                    selectedPosition = FRAGMENT_SELECIONA_SERVICO;
                    changeBreadcrumb(breadcrumb4, false);
                } else {
                    selectedPosition = FRAGMENT_SELECIONA_UA;
                    changeBreadcrumb(breadcrumb4, false);
                }
            } else if (selectedPosition == FRAGMENT_CONCLUIR_AGENDAMENTO) {
                selectedPosition = FRAGMENT_SELECIONA_DATA_HORA;
                changeBreadcrumb(breadcrumb5, false);
            }
            super.onBackPressed();
        } else {
            // Reached only while no step is set; opens the dashboard as a new task and finishes
            // this screen.
            backToDashboard();
        }
    }

    private void backToDashboard() {
        Intent intent = new Intent(this, DashboardActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    //metodo para trocar a cor do breadcrumb
    public void changeBreadcrumb(ImageView chosenBreadcrumb, boolean next) {
        if (next) {
            chosenBreadcrumb.setImageResource(R.color.ColorPrimary);
        } else {
            chosenBreadcrumb.setImageResource(R.color.background_gray);
        }

    }

    //Método para auxílio aos fragments
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content_frame);
        if (fragment != null)
            fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void tratarExcecao(Exception e) {
        // The alert closes without leaving the current step.
        tratarExcecao(e, false);
    }

    /**
     * With closeOnActivity true, pressing OK runs onBackPressed, which steps back or leaves the
     * screen exactly as the back key would.
     */
    public void tratarExcecao(Exception e, boolean closeOnActivity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(NovoAgendamentoActivity.this);
        builder.setTitle(getString(R.string.alertDialogTitle));
        builder.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialog, which) -> {
            if (closeOnActivity) {
                onBackPressed();
            }
        });

        // The instanceof checks run top-down and the first match wins, so a subclass of an earlier
        // type gets that earlier message.
        if (e instanceof AmbienteIndisponivelException) {
            builder.setMessage(getString(R.string.Erro99));
        } else if (e instanceof NenhumRegistroEncontradoException) {
            builder.setMessage(getString(R.string.Erro03));
        } else if (e instanceof ParametrosInformadosNaoInformadosException) {
            builder.setMessage(getString(R.string.Erro01));
        } else if (e instanceof UsuarioSemPermissaoDeAcessoException) {
            builder.setMessage(getString(R.string.Erro02));
        } else if (e instanceof NoNetworkException) {
            builder.setMessage(getString(R.string.erroSemConexao));
        } else if (e instanceof TimeoutException) {
            builder.setMessage(getString(R.string.erroTimeout));
        } else if (e instanceof ErroGenericoServidorException) {
            // Only this type shows the exception's own text; every other case uses a localized
            // string, and unknown types fall back to the Erro99 message.
            builder.setMessage(e.getMessage());
        } else {
            builder.setMessage(getString(R.string.Erro99));
        }

        builder.create().show();

    }

}
