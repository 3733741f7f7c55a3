/*
 * Downloads the unit sectors off the main thread. doInBackground checks connectivity, posts
 * through obter and maps the server's return code to either a list or an exception. On success it
 * writes the list to setorUa.json in the activity's cache dir, the file the map activity reads,
 * before returning it. No failure escapes: it is stored in exception and the result is null, so
 * code in onPostExecute must check exception before using the list.
 */
package br.gov.miterio.receita.unidadesrfb.ui.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.Gson;

import br.gov.miterio.receita.rfb.exception.AmbienteIndisponivelException;
import br.gov.miterio.receita.rfb.exception.ErroGenericoServidorException;
import br.gov.miterio.receita.rfb.exception.NenhumRegistroEncontradoException;
import br.gov.miterio.receita.rfb.exception.NoNetworkException;
import br.gov.miterio.receita.rfb.exception.ParametrosInformadosNaoInformadosException;
import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.exception.UsuarioSemPermissaoDeAcessoException;
import br.gov.miterio.receita.rfb.model.CodigoRetorno;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.RetornoPadrao;
import br.gov.miterio.receita.rfb.util.Constantes;
import br.gov.miterio.receita.rfb.util.HttpUtil;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;
import br.gov.miterio.receita.unidadesrfb.model.SetorUA;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Fetches the unit sectors and caches them as a JSON array in getCacheDir()/setorUa.json. The
 * result is the list, or null with the failure in {@link #exception}.
 */
public class ObterSetorUATask extends AsyncTask<Void, Void, List<SetorUA>> {

    private static final String URL = "https://api.servicos.example:443/servicos-rfb/v2/Util/obterSetorUA";

    /**
     * Caso ocorra alguma exceção durante a execução, este será preenchido
     */
    public Exception exception;

    private final Activity origem;
    /**
     * Set once by the constructor and posted as the request's parameters by obter.
     */
    private final Parametros parametros = new Parametros();

    public ObterSetorUATask(Activity activity, String ambiente, String sistema) {
        this.origem = activity;
        parametros.ambiente = ambiente;
        parametros.sistema = sistema;
    }

    @Override
    protected List<SetorUA> doInBackground(Void... params) {
        try {
            // Checked before any request, so being offline fails at once with NoNetworkException,
            // which the map reports with its own message.
            if (!HttpUtil.isOnline(origem)) {
                throw new NoNetworkException();
            }
            RetornoSetorUA retorno = obter();
            String codigo = retorno.codigoRetorno;
            if (CodigoRetorno.OK.getValue().equals(codigo)) {
                // An OK reply with no list becomes an empty list, which is cached and returned. A
                // null result therefore always means failure.
                List<SetorUA> setores = retorno.setores != null ? retorno.setores : new ArrayList<>();
                gravarCache(setores);
                return setores;
            } else if (CodigoRetorno.ERRO_01.getValue().equals(codigo)) {
                throw new ParametrosInformadosNaoInformadosException();
            } else if (CodigoRetorno.ERRO_02.getValue().equals(codigo)) {
                throw new UsuarioSemPermissaoDeAcessoException();
            } else if (CodigoRetorno.ERRO_03.getValue().equals(codigo)) {
                throw new NenhumRegistroEncontradoException();
            } else if (CodigoRetorno.ERRO_99.getValue().equals(codigo) || retorno.mensagemRetorno == null) {
                throw new AmbienteIndisponivelException();
            }
            throw new ErroGenericoServidorException(retorno.mensagemRetorno);
        } catch (Exception e) {
            // This catch also receives the exceptions thrown just above, so every outcome other
            // than OK ends here.
            exception = e;
        }
        return null;
    }

    /**
     * Posts the request. Timeouts are kept; any other failure, or no answer, becomes
     * AmbienteIndisponivelException.
     */
    private RetornoSetorUA obter() throws Exception {
        RetornoSetorUA retorno;
        try {
            HeaderPadrao header = new HeaderPadrao(parametros.sistema, Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0");
            retorno = URLConnectionUtil.doPost(URL, header, parametros, RetornoSetorUA.class);
        } catch (Exception e) {
            // Timeouts keep their own type so they stay distinguishable; every other transport or
            // parse failure is reported as the service being unavailable.
            throw e instanceof TimeoutException ? e : new AmbienteIndisponivelException();
        }
        if (retorno == null) {
            throw new AmbienteIndisponivelException();
        }
        return retorno;
    }

    /**
     * A failed write only loses the cache: the list is still returned.
     */
    private void gravarCache(List<SetorUA> setores) {
        // Replaces the whole file on each successful download.
        try (OutputStream out = new FileOutputStream(new File(origem.getCacheDir(), "setorUa.json"))) {
            out.write(new Gson().toJson(setores).getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Form fields of the request.
     */
    public static class Parametros {
        public String ambiente;
        public String sistema;
    }

    /**
     * codigoRetorno and mensagemRetorno come from RetornoPadrao; setores is the payload this
     * endpoint adds.
     */
    static class RetornoSetorUA extends RetornoPadrao {
        List<SetorUA> setores;
    }
}
