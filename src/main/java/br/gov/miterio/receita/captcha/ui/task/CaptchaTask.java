package br.gov.miterio.receita.captcha.ui.task;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.JsonObject;

import br.gov.miterio.receita.captcha.R;
import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.ParametroPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.Constantes;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

/**
 * Fetches a new captcha. The result is the captcha JSON {letras, token, captcha}, or null with
 * the failure in {@link #exception}.
 */
public class CaptchaTask extends AsyncTask<Void, Void, String> {

    private static final String URL = "https://api.servicos.example:443/servicos-rfb/v2/Util/obterCaptcha";

    /**
     * Caso ocorra alguma exceção durante a execução, este será preenchido
     */
    public Exception exception;

    private final Activity origem;
    private final boolean silent;
    private ProgressDialog progresso;

    public CaptchaTask(Activity activity, boolean silent) {
        this.origem = activity;
        this.silent = silent;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!silent) {
            progresso = ProgressDialog.show(origem, null, origem.getString(R.string.captcha_processando), true);
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            if (!HttpUtil.isOnline(origem)) {
                throw new NoNetworkException();
            }
            // The system header names the app that uses the library, from its label.
            String sistema = origem.getApplicationInfo().loadLabel(origem.getPackageManager()).toString();
            HeaderPadrao header = new HeaderPadrao(sistema, Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
            RetornoCaptcha retorno = URLConnectionUtil.doPost(URL, header, new ParametroPadrao(), RetornoCaptcha.class);
            if (retorno == null || !CodigoRetorno.OK.getValue().equals(retorno.codigoRetorno)) {
                throw new AmbienteIndisponivelException();
            }
            JsonObject captcha = new JsonObject();
            captcha.addProperty("letras", retorno.letras);
            captcha.addProperty("token", retorno.token);
            captcha.addProperty("captcha", retorno.captcha);
            return captcha.toString();
        } catch (Exception e) {
            // Timeouts and no network are kept; any other failure is an unavailable environment.
            exception = e instanceof TimeoutException || e instanceof NoNetworkException
                    ? e : new AmbienteIndisponivelException();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String resultado) {
        super.onPostExecute(resultado);
        if (progresso != null && progresso.isShowing()) {
            progresso.dismiss();
        }
    }

    /**
     * The server's answer: the return code plus the captcha.
     */
    static class RetornoCaptcha extends RetornoPadrao {
        String letras;
        String token;
        String captcha;
    }
}
