package br.gov.miterio.receita.agendamento.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.exception.ExibirCaptchaException;
import br.gov.miterio.receita.agendamento.exception.NenhumaUAEncontradaException;
import br.gov.miterio.receita.agendamento.model.Agrupamento;
import br.gov.miterio.receita.agendamento.model.Captcha;
import br.gov.miterio.receita.agendamento.model.Servico;
import br.gov.miterio.receita.agendamento.model.SituacaoCadastralNI;
import br.gov.miterio.receita.agendamento.model.TipoContribuinte;
import br.gov.miterio.receita.agendamento.model.UA;
import br.gov.miterio.receita.agendamento.model.parametros.NovoAgendamentoDeepLinkParam;
import br.gov.miterio.receita.agendamento.model.parametros.NovoAgendamentoTransporteParam;
import br.gov.miterio.receita.agendamento.model.resultado.ObterServico;
import br.gov.miterio.receita.agendamento.model.resultado.ObterUA;
import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.agendamento.ui.task.ConsultaSituacaoNITask;
import br.gov.miterio.receita.agendamento.ui.task.ObterListaServicosTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterTokenTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUAEnderecoTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUAPorULTask;
import br.gov.miterio.receita.agendamento.ui.task.ObterUAServicoTask;
import br.gov.miterio.receita.agendamento.util.Constantes;
import br.gov.miterio.receita.captcha.ui.task.CaptchaTask;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.util.PermissionUtil;
import br.gov.miterio.receita.unidadesrfb.util.GpsUtils;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;

public class NovoAgendamentoDeepLinkActivity extends AppCompatActivity {
    private static final String TAG = NovoAgendamentoDeepLinkActivity.class.getSimpleName();

    /**
     * Created in onCreate and hidden at once, so it is already set when onDestroy dismisses it.
     */
    public ProgressDialog dialog;

    private NovoAgendamentoDeepLinkParam deepLinkParam;
    /**
     * Flags chosen from the deep link's parameters in onCreate; they steer obterListaServicos and
     * are passed on to the next screen by showTela.
     */
    private boolean startServico = false;
    private boolean startUnidade = false;
    private boolean pulaUnidade = false;
    /**
     * Updated by the callback handed to GpsUtils.turnGPSOn.
     */
    private boolean isGPS = false;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Taken from an ExibirCaptchaException and sent to CaptchaActivity as JSON.
     */
    private Captcha captcha;

    /**
     * Results of each step, copied into NovoAgendamentoTransporteParam by showTela; any step that
     * did not run leaves its field null there.
     */
    public SituacaoCadastralNI objCadastralNI;
    public ObterServico objObterServico;
    public Servico servicoSelecionado;
    public ObterUA objObterUA;
    public UA uaSelecionada;

    /**
     * Stays null when location permission or GPS is refused, or on routes that skip the location
     * search.
     */
    public Location lastLocation = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen in the application, so getString calls on
        // this screen use that language.
        super.attachBaseContext(AgendamentoApplication.localeManager.setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The splash layout serves as this screen's view; its loading panel is hidden because
        // progress is shown through dialogs.
        findViewById(R.id.layout_carregando).setVisibility(View.GONE);

        dialog = ProgressDialog.show(this,
                getString(R.string.alertDialogTitle),
                getString(R.string.textview_processando),
                true);
        dialog.hide();

        Uri data = this.getIntent().getData();
        if (data != null && data.getScheme().equals("agendamento")) {
            if (data.getHost().equals("novo")) {
                // ex.: agendamento://novo?ni=20240428150001
                // ex.: agendamento://novo?ni=20240428150001&ua=0201
                // ex.: agendamento://novo?ni=20240428150001&servico=103
                // ex.: agendamento://novo?ua=0201
                deepLinkParam = new NovoAgendamentoDeepLinkParam();

                // Each parameter is null when absent from the query.
                deepLinkParam.ni = data.getQueryParameter("ni");
                deepLinkParam.servico = data.getQueryParameter("servico");
                deepLinkParam.ua = data.getQueryParameter("ua");

                // Four combinations are accepted: ni alone shows the service list, ni with servico
                // goes to the unit search for that service, ni with ua shows services but skips
                // choosing a unit, and ua alone resolves the unit with no token or status check.
                // Any other combination, such as all three or servico without ni, starts nothing.
                if (deepLinkParam.ni != null && deepLinkParam.servico == null && deepLinkParam.ua == null) {
                    startServico = true;
                    obterToken();

                } else if (deepLinkParam.ni != null && deepLinkParam.servico != null && deepLinkParam.ua == null) {
                    startUnidade = true;
                    obterToken();

                } else if (deepLinkParam.ni != null && deepLinkParam.servico == null && deepLinkParam.ua != null) {
                    startServico = true;
                    pulaUnidade = true;
                    obterToken();

                } else if (deepLinkParam.ni == null && deepLinkParam.servico == null && deepLinkParam.ua != null) {
                    pulaUnidade = true;
                    // With a null dialog, the unit tasks are created with false as their second
                    // argument.
                    obterUA(null);
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is only hidden along the way; it is released with the screen.
        dialog.dismiss();
        super.onDestroy();
    }

    private void obterToken() {
        new ObterTokenTask(this, false) {
            // inicio and fim measure how long the token request took.
            long inicio, fim;
            final NovoAgendamentoDeepLinkActivity context = (NovoAgendamentoDeepLinkActivity)activity;
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                inicio = Calendar.getInstance().getTimeInMillis();
                fim = 0;
            }

            @Override
            protected void onPostExecute(Void unused) {
                if(exception != null) {
                    getDialog().dismiss();
                    context.tratarExcecao(exception);
                } else {
                    // The next step is held until at least 2000 ms after onPreExecute. A request
                    // that took 500 ms waits 1500 ms more, and one that took 2500 ms gets delay 0.
                    // fim is reset in onPreExecute, so this branch always runs.
                    long delay = 2000;
                    if(fim == 0){
                        fim = Calendar.getInstance().getTimeInMillis();
                        if((fim-inicio) < 2000){
                            delay = 2000 - (fim-inicio);
                        } else {
                            delay = 0;
                        }
                    }
                    Handler handler = new Handler();
                    // The first status query goes without a captcha token or answer; if a captcha
                    // is required, it comes back as ExibirCaptchaException.
                    handler.postDelayed(() -> NovoAgendamentoDeepLinkActivity.this.consultaSituacaoTask(null, null), delay);
                }
            }
        }.execute();
    }

    private void showTela() {
        // Bundles the route flags and every collected result into one extra; lastLocation is sent
        // as well, even when null.
        NovoAgendamentoTransporteParam param = new NovoAgendamentoTransporteParam();
        param.startServico = startServico;
        param.startUnidade = startUnidade;
        param.pulaUnidade = pulaUnidade;
        param.objCadastralNI = objCadastralNI;
        param.objObterServico = objObterServico;
        param.servicoSelecionado = servicoSelecionado;
        param.objObterUA = objObterUA;
        param.uaSelecionada = uaSelecionada;

        Intent intent = new Intent(this, NovoAgendamentoActivity.class);
        intent.putExtra("param", param);
        intent.putExtra("lastLocation", lastLocation);
        startActivity(intent);

        // Finishing removes this screen from the back stack, so going back from the next screen
        // does not return here.
        finish();
    }

    /**
     * Trata a excecoes.
     * @param exception exception.
     */
    public void tratarExcecao(Exception exception) {
        // The single button finishes the activity and setCancelable(false) blocks dismissing the
        // alert any other way, so every error shown here ends the flow. Exception types not listed
        // get the same message as AmbienteIndisponivelException.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(getString(R.string.alertDialogTitle));
        alert.setPositiveButton(getString(R.string.alertDialogButtonPositive), (dialogInterface, i) -> finish());
        alert.setCancelable(false);
        if (exception instanceof AmbienteIndisponivelException) {
            alert.setMessage(getString(R.string.Erro99));
        } else if (exception instanceof NenhumRegistroEncontradoException) {
            alert.setMessage(getString(R.string.Erro03));
        } else if (exception instanceof ParametrosInformadosNaoInformadosException) {
            alert.setMessage(getString(R.string.Erro01));
        } else if (exception instanceof UsuarioSemPermissaoDeAcessoException) {
            alert.setMessage(getString(R.string.Erro02));
        } else if (exception instanceof NoNetworkException) {
            alert.setMessage(getString(R.string.erroSemConexao));
        } else if (exception instanceof TimeoutException) {
            alert.setMessage(getString(R.string.erroTimeout));
        } else if (exception instanceof NenhumaUAEncontradaException) {
            alert.setMessage(getString(R.string.mensagem_nenhuma_ua_encontrada));
        } else if (exception instanceof ErroGenericoServidorException) {
            // Server errors show the server's own message text.
            alert.setMessage(exception.getMessage());
        } else {
            alert.setMessage(getString(R.string.Erro99));
        }
        alert.create().show();
    }

    /**
     * token and resposta are null on the first try; on a retry they carry the captcha answer
     * returned by CaptchaActivity.
     */
    private void consultaSituacaoTask(String token, String resposta) {
        ConsultaSituacaoNITask consultaSituacaoNITask = new ConsultaSituacaoNITask(this, false) {

            @Override
            protected void onPostExecute(SituacaoCadastralNI situacaoCadastralNI) {
                if (exception != null) {
                    super.onPostExecute(situacaoCadastralNI);
                    if (exception instanceof ExibirCaptchaException) {
                        captcha = ((ExibirCaptchaException) exception).captcha;
                        // CaptchaActivity answers through onActivityResult under
                        // REQUEST_CODE_CAPTCHA_DEEP_LINK.
                        openCaptcha(new Gson().toJson(captcha));
                    } else {
                        tratarExcecao(exception);
                    }
                } else {
                    objCadastralNI = situacaoCadastralNI;
                    // The task's dialog is passed along so a later step can close it when the
                    // chain ends.
                    obterListaServicos(getDialog());
                }
            }
        };
        consultaSituacaoNITask.setNiContribuinte(deepLinkParam.ni);
        // The same ni is sent as both taxpayer and representative CPF, with the type fixed to
        // natural person.
        consultaSituacaoNITask.setCpfRepresentante(deepLinkParam.ni);
        consultaSituacaoNITask.setTipoContribuinte(TipoContribuinte.PESSOA_FISICA);
        consultaSituacaoNITask.setResposta(resposta);
        consultaSituacaoNITask.setToken(token);
        consultaSituacaoNITask.execute();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_RELOAD_CAPTCHA fetches a fresh captcha and reopens the captcha screen, RESULT_OK
        // retries the status query with the token and answer from the extras, and a cancel ends
        // the flow.
        if (requestCode == Constantes.REQUEST_CODE_CAPTCHA_DEEP_LINK) {
            if (resultCode == CaptchaActivity.RESULT_RELOAD_CAPTCHA) {
                exibirCaptcha();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else if (resultCode == Activity.RESULT_OK) {
                consultaSituacaoTask(Objects.requireNonNull(data).getStringExtra("token"),
                        Objects.requireNonNull(data).getStringExtra("resposta"));
            }
        } else if (requestCode == Constantes.REQUEST_CODE_SELECIONA_UA) {
            if (resultCode == Activity.RESULT_OK) {
                // A choice from SelecionaUAActivity completes the flow; backing out of it finishes
                // this screen too.
                uaSelecionada = (UA) Objects.requireNonNull(data).getSerializableExtra("uaSelecionada");
                showTela();
            } else if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            }
        } else if (requestCode == GpsUtils.GPS_REQUEST) {
            // 1001 is the GPS prompt of setupLocation: with the GPS turned on the location is
            // fetched; otherwise the next screen opens without units or location.
            if (resultCode == Activity.RESULT_OK) {
                setupLocation(null);
            } else {
                showTela();
            }
        }
    }

    private void obterListaServicos(final ProgressDialog progressDialog) {
        ObterListaServicosTask obterListaServicosTask = new ObterListaServicosTask(this) {
            @Override
            protected void onPostExecute(final ObterServico obterServico) {
                if (exception == null) {
                    objObterServico = obterServico;

                    if (startServico) {
                        if (pulaUnidade) { // passar direto para a tela de agendamento
                            obterUA(progressDialog);
                        } else { // exibir servicos para o cliente
                            dismissProgresDialog(progressDialog);
                            showTela();
                        }
                    } else if (startUnidade) { // exibir unidades para o cliente

                        // passar sem analise o servico ja que ele foi passado como parametro
                        for (Agrupamento orgao : objObterServico.gruposServico) {
                            for (Servico servico : orgao.servicos) {
                                // A servico that is no service code matches none.
                                if (String.valueOf(servico.codigoServico).equals(deepLinkParam.servico)) {
                                    servicoSelecionado = servico;
                                    // break leaves only the inner loop, so later groups are still
                                    // scanned and the last match is kept. With no match,
                                    // servicoSelecionado stays null and the unit search still
                                    // runs.
                                    break;
                                }
                            }
                        }
                        obterListaUA(progressDialog);
                    }

                } else {
                    dismissProgresDialog(progressDialog);
                    tratarExcecao(exception);
                }
            }
        };
        // The contributor type is derived from the ni itself.
        obterListaServicosTask.setTipoContribuinte(TipoContribuinte.getTipoContribuinte(deepLinkParam.ni));
        obterListaServicosTask.execute();
    }

    private void obterUA(final ProgressDialog progressDialog) {
        // A four-character ua is treated as a CAC number and resolved to one unit; any other
        // length is searched as a UL, which may return several units. ua is non-null on both
        // routes that reach here, since pulaUnidade is only set when ua was given.
        if (deepLinkParam.ua.length() == 4) {
            obterUAEnderecoTask(progressDialog);
        } else {
            obterUAPorULTask(progressDialog);
        }
    }

    private void obterListaUA(ProgressDialog progressDialog) {
        // Before Android 6.0, location permissions are granted at install, so the location setup
        // starts directly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setupLocation(progressDialog);
        } else {
            checkPermissions(progressDialog);
        }
    }

    private void dismissProgresDialog(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void exibirCaptcha() {
        CaptchaTask captchaTask = new CaptchaTask(this, false) {
            @Override
            protected void onPostExecute(String jsonCaptcha) {
                super.onPostExecute(jsonCaptcha);
                if (exception != null) {
                    tratarExcecao(exception);
                } else if (jsonCaptcha == null) {
                    tratarExcecao(new AmbienteIndisponivelException());
                } else {
                    openCaptcha(jsonCaptcha);
                }
            }
        };
        captchaTask.execute();
    }

    private void openCaptcha(String jsonCaptcha) {
        Intent intent = new Intent(this, CaptchaActivity.class);
        intent.putExtra("result", jsonCaptcha);
        startActivityForResult(intent, Constantes.REQUEST_CODE_CAPTCHA_DEEP_LINK);
    }

    private void checkPermissions(ProgressDialog progressDialog) {
        List<String> permissionsList = new ArrayList<>();
        // The list ends up holding whichever location permissions PermissionUtil.addPermission
        // adds to it.
        String[] permissions = NovoAgendamentoDeepLinkActivity.getLocationPermissions();
        for (String permissao : permissions) {
            PermissionUtil.addPermission(this, permissionsList, permissao);
        }

        // Request code 195 ties this prompt to the check in onRequestPermissionsResult.
        if (permissionsList.size() > 0) {
            // The prompt takes over the screen, so the earlier step's dialog is closed first.
            dismissProgresDialog(progressDialog);
            requestPermissions(
                    permissionsList.toArray(new String[0]),
                    195);
        } else {
            setupLocation(progressDialog);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 195) {
            // The earlier dialog was closed before the prompt, so setupLocation gets null. Without
            // permission, the next screen opens with no location or unit list.
            if (PermissionUtil.hasPermissions(this , NovoAgendamentoDeepLinkActivity.getLocationPermissions())) {
                setupLocation(null);
            } else {
                showTela();
            }
        }
    }

    public static String[] getLocationPermissions() {
        // Coarse and fine location are checked together, both when asking and when reading the
        // answer.
        return new String[] {
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
    }

    private void setupLocation(final ProgressDialog progressDialog) {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Handles live updates: it stores the first non-null fix, stops updates so the unit search
        // runs only once, and starts the search.
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                if (locationResult == null) {
                    return;
                }

                for (final Location location : locationResult.getLocations()) {
                    if (location != null) {
                        lastLocation = location;
                        mFusedLocationClient.removeLocationUpdates(locationCallback);
                        obterUAServicoTask(location.getLatitude(), location.getLongitude(), progressDialog);
                        break;
                    }
                }
            }
        };

        GpsUtils gpsUtils = new GpsUtils(this);
        gpsUtils.turnGPSOn(isGPS -> this.isGPS = isGPS);

        // isGPS is read right after turnGPSOn returns. With the GPS off, the prompt answers in
        // onActivityResult (1001), and the earlier step's dialog is closed meanwhile.
        if(this.isGPS){
            // A cached last location is used when there is one; otherwise high-accuracy updates
            // are requested and handled by locationCallback.
            mFusedLocationClient.getLastLocation().addOnSuccessListener(location -> {
                Log.i(TAG, "location: " + location);
                if (location != null) {
                    lastLocation = location;
                    obterUAServicoTask(location.getLatitude(),
                            location.getLongitude(),
                            progressDialog);
                } else {
                    mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
                }
            });
        } else {
            dismissProgresDialog(progressDialog);
        }
    }

    private void obterUAServicoTask(double latitude, double longitude, final ProgressDialog progressDialog) {
        ObterUAServicoTask obterUAServicoTask = new ObterUAServicoTask(this) {
            @Override
            protected void onPostExecute(ObterUA result) {
                // NenhumRegistroEncontradoException counts as an empty search rather than an
                // error, so the next screen opens with whatever result came back, possibly null.
                if(exception == null || exception instanceof NenhumRegistroEncontradoException) {
                    objObterUA = result;
                    dismissProgresDialog(progressDialog);
                    showTela();
                } else {
                    dismissProgresDialog(progressDialog);
                    tratarExcecao(exception);
                }
            }
        };

        obterUAServicoTask.setLatitude(latitude);
        obterUAServicoTask.setLongitude(longitude);
        // servicoSelecionado may be null when the deep link's code matched no service.
        obterUAServicoTask.setServico(servicoSelecionado);
        obterUAServicoTask.setLastLocation(lastLocation);
        obterUAServicoTask.execute();
    }

    private void obterUAEnderecoTask(final ProgressDialog progressDialog) {
        // true is passed only when an earlier step supplied a dialog, which happens on the ni
        // route; the ua-only route passes false.
        ObterUAEnderecoTask obterUAEnderecoTask = new ObterUAEnderecoTask(this, progressDialog != null) {
            @Override
            protected void onPostExecute(UA ua) {
                super.onPostExecute(ua);

                // The earlier dialog is closed whatever the outcome.
                dismissProgresDialog(progressDialog);
                if(exception != null) {
                    tratarExcecao(exception);
                } else {
                    uaSelecionada = ua;
                    NovoAgendamentoDeepLinkActivity.this.showTela();
                }
            }
        };
        // The four-character ua is sent as the CAC number.
        obterUAEnderecoTask.setNumeroCAC(deepLinkParam.ua);
        obterUAEnderecoTask.execute();
    }

    private void obterUAPorULTask(final ProgressDialog progressDialog) {
        ObterUAPorULTask obterUAPorULTask = new ObterUAPorULTask(this, progressDialog != null) {
            @Override
            protected void onPostExecute(ObterUA objObterUA) {
                super.onPostExecute(objObterUA);

                dismissProgresDialog(progressDialog);
                if(exception != null) {
                    tratarExcecao(exception);
                } else if (objObterUA != null && objObterUA.uas != null && objObterUA.uas.size() > 0) {
                    // com mais de uma unidade, o usuario escolhe qual usar
                    if (objObterUA.uas.size() == 1) {
                        // A single unit is taken without asking the user.
                        uaSelecionada = objObterUA.uas.get(0);
                        showTela();
                    } else {
                        // The choice returns through onActivityResult under
                        // REQUEST_CODE_SELECIONA_UA.
                        selecionaUA(objObterUA);
                    }
                } else {
                    tratarExcecao(new NenhumaUAEncontradaException());
                }
            }
        };
        // Any ua that is not four characters long is sent as the UL.
        obterUAPorULTask.setUl(deepLinkParam.ua);
        obterUAPorULTask.execute();
    }

    private void selecionaUA(ObterUA objObterUA) {
        // The whole result is passed; SelecionaUAActivity returns the chosen UA in the
        // uaSelecionada extra.
        Intent intent = new Intent(this, SelecionaUAActivity.class);
        intent.putExtra("objObterUA", objObterUA);
        startActivityForResult(intent, Constantes.REQUEST_CODE_SELECIONA_UA);
    }

}
