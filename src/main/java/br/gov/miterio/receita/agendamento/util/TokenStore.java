/*
 * Stores the server-issued JWT in the application's shared preferences under "tokenJWT" and
 * fetches a new one from the token endpoint. obterTokenNuvem posts the cloud user ID and, when the
 * server answers, saves the reply through storeTokenId. getTokenId then returns that token, or ""
 * when nothing has been stored.
 */
package br.gov.miterio.receita.agendamento.util;

import android.content.SharedPreferences;
import android.util.Log;

import br.gov.miterio.receita.agendamento.ui.AgendamentoApplication;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;
import br.gov.miterio.receita.rfb.util.URLConnectionUtil;

public class TokenStore {

    private static final String TAG = TokenStore.class.getSimpleName();

    public static final String PROPERTY_TOKEN_ID = "tokenJWT";

    public static String getTokenId() {
        SharedPreferences prefs = AgendamentoApplication.getPreferences();
        String tokenJWT = prefs.getString(PROPERTY_TOKEN_ID, "");
        // Both a missing key and a stored empty string give "".
        if (tokenJWT.isEmpty()) {
            return "";
        }
        return tokenJWT;
    }

    public static void storeTokenId(String tokenJWT) {
        SharedPreferences.Editor editor = AgendamentoApplication.getPreferences().edit();
        editor.putString(PROPERTY_TOKEN_ID, tokenJWT);
        editor.apply();
    }

    /**
     * Posts the cloud user ID together with the app name, platform and FCM flag, and stores the
     * token the server answers. Any exception is printed and not rethrown.
     */
    public static void obterTokenNuvem(String codUsuario) {
        // Stays null if doPost throws, so a failed request leaves any previously stored token in
        // place.
        String tokenJWT = null;
        try {
            JsonParam jsonParam = new JsonParam();
            jsonParam.idNuvem = codUsuario;
            jsonParam.aplicativo = Constantes.NOME_APP;
            // Fixed values sent with every request; only idNuvem varies between calls.
            jsonParam.so = "Android";
            jsonParam.fcm = true;
            tokenJWT = URLConnectionUtil.doPost(Constantes.SERVICOS_RFB_REST_BASE_URL+Constantes.SERVICO_OBTER_TOKEN_JSON_REST, new HeaderPadrao(Constantes.NOME_APP, Constantes.VERSAO, Constantes.DISPOSITIVO, "1.0"), jsonParam);
        } catch(Exception e) {
            e.printStackTrace();
        }
        if (tokenJWT != null) {
            Log.i(TAG, "Retorno recebido");
            storeTokenId(tokenJWT);
        }
    }

}
