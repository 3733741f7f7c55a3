package br.gov.miterio.receita.agendamento.model;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import br.gov.miterio.receita.agendamento.R;
import br.gov.miterio.receita.agendamento.ui.activity.UnidadesRFBMapActivity;
import br.gov.miterio.receita.agendamento.util.Analytics;
import br.gov.miterio.receita.agendamento.util.DownloadFileFromURL;
import br.gov.miterio.receita.agendamento.util.WebUtil;
import br.gov.miterio.receita.rfb.util.PlayStoreUtil;
import br.gov.miterio.receita.rfb.util.Strings;
import br.gov.miterio.receita.rfb.util.Utils;

import java.io.File;
import java.io.Serializable;

public class ServicoApp implements Serializable {

    /**
     * Tipos de erro: 
     * 1 -> PERMISSION_DENIED.
     * 2 -> NOT_INSTALLED_APP.
     */
    private static final int TYPE_ERROR_PERMISSION_DENIED = 1;

    private static final int TYPE_ERROR_NOT_INSTALLED_APP = 2;

    private static final String TAG = "ServicoApp";

    public int ordem = 100;

    public String nome;

    public String descricao;

    public String packageAndroid;

    public String deeplinkAndroid;

    public String url;

    public boolean ativo;

    public String modulo;

    public String icone;

    public String analytics;

    public int prioridade;

    public ServicoApp() {
    }

    public void selecionaServico(Activity activity) {

        new Analytics(activity).setScreenHint("Acessou " + analytics);

        // Routing priority: an external app (package or deeplink) first, then a web URL, then an
        // internal module. The alert is shown only when none of these is set.
        if (Strings.isEmpty(packageAndroid) && Strings.isEmpty(deeplinkAndroid)) {
            if (!Strings.isEmpty(url)) {
                chamaServicoWeb(activity);
            } else if (!Strings.isEmpty(modulo)) {
                chamaServicoApp(activity);
            } else {
                nenhumLink(activity);
            }
        } else {
            chamaServicoOutroApp(activity);
        }
    }

    /**
     * Abre o deeplink do serviço, se houver; caso contrário, abre o aplicativo pelo pacote.
     * 
     * @param activity
     */
    private void chamaServicoOutroApp(Activity activity) {

        try {
            // The deeplink is preferred. The package is used only when there is no deeplink.
            if (!Strings.isEmpty(deeplinkAndroid)) {
                openIntentView(activity, deeplinkAndroid);
            } else {
                chamarAppPeloPackage(activity, packageAndroid, TYPE_ERROR_NOT_INSTALLED_APP);
            }
        } catch (SecurityException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            chamarAppPeloPackage(activity, packageAndroid, TYPE_ERROR_PERMISSION_DENIED);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            chamarAppPeloPackage(activity, packageAndroid, TYPE_ERROR_NOT_INSTALLED_APP);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            erroGenerico(activity);
        }
    }

    /**
     * Abre a página web para o serviço, ou baixa o arquivo epub; se não houver URL, chama nenhumLink.
     * 
     * @param activity
     */
    private void chamaServicoWeb(Activity activity) {
        // selecionaServico only gets here with a non-empty url, but direct callers may still reach
        // nenhumLink.
        if (url != null) {
            // The suffix check is case-sensitive and ignores surrounding spaces. A URL ending in
            // ".EPUB" is opened as a web link.
            if (url.trim().endsWith(".epub")) {
                chamaServicoEpub(activity);
            } else {
                WebUtil.openLink(activity, url);
            }
        } else {
            nenhumLink(activity);
        }
    }

    /**
     * Abre a página interna do aplicativo para o serviço.
     * 
     * @param activity
     */
    private void chamaServicoApp(Activity activity) {
        // Only "unidades_rfb" is handled. Any other modulo silently does nothing, with no alert.
        if ("unidades_rfb".equals(modulo)) {
            Intent intent = new Intent(activity, UnidadesRFBMapActivity.class);
            activity.startActivity(intent);
        }
    }

    private static void openIntentView(Activity activity, String deeplinkAndroid) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deeplinkAndroid));
        activity.startActivity(intent);
    }

    /**
     * 
     * Abre o aplicativo pelo pacote; se não estiver instalado, lança o PlayStore para baixá-lo.
     * 
     * @param activity
     * @param packageServico
     * @param tipoErro
     */
    private void chamarAppPeloPackage(Activity activity, String packageServico, int tipoErro) {

        // A service with only a deeplink has no package to launch or to look up in the store.
        if (Strings.isEmpty(packageServico)) {
            erroGenerico(activity);
            return;
        }

        try {

            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageServico);

            if (launchIntent != null) {
                activity.startActivity(launchIntent);
            } else {
                // A null launch intent means the package has no launcher entry. It is turned into
                // ActivityNotFoundException so it takes the Play Store branch below.
                throw new ActivityNotFoundException();
            }

        } catch (SecurityException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            permissaoNegada(activity);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            // Not installed or not launchable, so the app's Play Store page for packageServico is
            // opened.
            PlayStoreUtil.chamarPlayStore(activity, packageServico);
        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            // tipoErro is used only here, for exceptions other than the two above.
            erroGenerico(activity, packageServico, tipoErro);
        }
    }

    /**
     * Realiza o download do arquivo epub.
     * 
     * @param activity
     */
    private void chamaServicoEpub(final Activity activity) {

        new DownloadFileFromURL(activity, url) {

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);

                // A null file is treated as a failed download.
                if (file == null) {
                    erroGenerico(activity);
                } else {
                    abrirEpub(activity, file);
                }
            }
        }.execute();
    }

    /**
     * Captura o epub no formato Uri e se possível abre o leitor de epub. Caso contrário, chama o PlayStore para baixar um aplicativo para ler 
     * o arquivo epub.
     * 
     * @param activity
     * @param file
     */
    private void abrirEpub(Activity activity, File file) {

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri = getUriFromFile(activity, file);
        intent.setDataAndType(uri, "application/epub+zip");

        // The grants let the receiving reader open the content URI for this file.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        // When no installed app accepts an epub, a Play Store search is offered instead of letting
        // startActivity throw.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            PlayStoreUtil.chamarPlayStore(activity, null, activity.getString(R.string.leitorEpubNaoInstalado), "epub reader");
        }
    }

    private Uri getUriFromFile(Activity activity, File file) {
        // This authority must match the FileProvider declared for the app. A mismatch makes
        // getUriForFile throw IllegalArgumentException.
        return FileProvider.getUriForFile(
                activity.getApplicationContext(),
                "br.gov.miterio.receita.agendamento.fileprovider",
                file);
    }

    /**
     * Indicar que o serviço não tem link.
     * 
     * @param activity
     */
    private static void nenhumLink(Activity activity) {
        Utils.mensagemDeAlerta(activity.getString(R.string.alertDialogTitle),
                activity.getString(R.string.alertDialogButtonPositive), activity, activity.getString(R.string.nenhumLink));
    }

    /**
     * Indicar que permissão foi negada.
     * 
     * @param activity
     */
    private static void permissaoNegada(Activity activity) {
        Utils.mensagemDeAlerta(activity.getString(R.string.permissaoNegada),
                activity.getString(R.string.alertDialogButtonPositive), activity, activity.getString(R.string.aplicativoSemPermissao));
    }

    /**
     * Indicar que houve um erro desconhecido.
     * 
     * @param activity
     * @param packageServico
     * @param tipoErro
     */
    private void erroGenerico(Activity activity, String packageServico, int tipoErro) {

        // Any tipoErro other than the two constants results in no visible feedback.
        if (tipoErro == TYPE_ERROR_PERMISSION_DENIED) {
            permissaoNegada(activity);
        } else if (tipoErro == TYPE_ERROR_NOT_INSTALLED_APP) {
            PlayStoreUtil.chamarPlayStore(activity, packageServico);
        }
    }

    private static void erroGenerico(Activity activity) {
        Utils.mensagemDeAlerta(activity.getString(R.string.alertDialogTitle),
                activity.getString(R.string.alertDialogButtonPositive), activity, activity.getString(R.string.erroInesperado));
    }
}
