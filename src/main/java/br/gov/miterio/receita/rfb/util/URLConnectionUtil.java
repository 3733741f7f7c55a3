/*
 * Sends POST requests to the services and returns the response. One doPost form-encodes an
 * object's public fields and converts the JSON answer to a type. The other sends a JsonParam as
 * JSON and returns the raw body. Both go through post, which rewrites the URL with redirecionar,
 * sets timeouts and headers, writes the body and reads the whole response as UTF-8. A socket
 * timeout becomes TimeoutException, and the connection is disconnected whether the call succeeds
 * or fails.
 */
package br.gov.miterio.receita.rfb.util;

import br.gov.miterio.receita.rfb.exception.TimeoutException;
import br.gov.miterio.receita.rfb.model.HeaderPadrao;
import br.gov.miterio.receita.rfb.model.JsonParam;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Chamadas POST aos servicos. Quando a propriedade de sistema servicos.rfb.url esta definida, ela
 * substitui o esquema, o host e a porta de toda URL recebida (caminho e consulta sao mantidos).
 */
public class URLConnectionUtil {

    public static final String PROPRIEDADE_URL = "servicos.rfb.url";
    /**
     * In milliseconds. It is applied separately to connecting and to each read, so one call can
     * wait longer than 30 s in total.
     */
    private static final int TIMEOUT = 30000;

    /**
     * Envia os campos publicos de params como formulario e converte a resposta JSON em type.
     */
    public static <T> T doPost(String url, HeaderPadrao header, Object params, Class<T> type) throws Exception {
        StringBuilder corpo = new StringBuilder();
        // getFields returns public fields including inherited ones, so a subclass of
        // ParametroPadrao also sends tokenAuth. Static fields and null values are skipped. For
        // example, tokenAuth null and a public field cpf set to "123" give the body cpf=123. The
        // order of pairs follows getFields, which Java does not guarantee.
        for (Field campo : params.getClass().getFields()) {
            Object valor = Modifier.isStatic(campo.getModifiers()) ? null : campo.get(params);
            if (valor != null) {
                // The '&' goes only between pairs, so an object with no non-null field sends an
                // empty body.
                if (corpo.length() > 0) {
                    corpo.append('&');
                }
                corpo.append(URLEncoder.encode(campo.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(valor), "UTF-8"));
            }
        }
        String resposta = post(url, header, corpo.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
        // Fields of type absent from the JSON keep their defaults. An empty response body makes
        // Gson return null, which callers such as CaptchaTask check for.
        return new Gson().fromJson(resposta, type);
    }

    /**
     * Envia params como JSON e devolve o corpo da resposta.
     */
    public static String doPost(String url, HeaderPadrao header, JsonParam params) throws Exception {
        return post(url, header, new Gson().toJson(params), "application/json; charset=UTF-8");
    }

    private static String post(String url, HeaderPadrao header, String corpo, String contentType) throws Exception {
        // The URL is rewritten before the connection opens, so the override property applies to
        // every request.
        HttpURLConnection conexao = (HttpURLConnection) new URL(redirecionar(url)).openConnection();
        try {
            conexao.setConnectTimeout(TIMEOUT);
            conexao.setReadTimeout(TIMEOUT);
            conexao.setRequestMethod("POST");
            conexao.setDoOutput(true);
            conexao.setRequestProperty("Content-Type", contentType);
            conexao.setRequestProperty("Accept", "application/json");
            // Only non-null header fields are sent, each under its field name.
            if (header != null) {
                cabecalho(conexao, "sistema", header.sistema);
                cabecalho(conexao, "versao", header.versao);
                cabecalho(conexao, "dispositivo", header.dispositivo);
                cabecalho(conexao, "versaoApi", header.versaoApi);
                cabecalho(conexao, "codigoServico", header.codigoServico);
            }
            try (OutputStream out = conexao.getOutputStream()) {
                out.write(corpo.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream sends the request and waits for the status. An error status such as
            // 404 makes it throw an IOException, which reaches the caller unchanged.
            try (InputStream in = conexao.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (SocketTimeoutException e) {
            // Only socket timeouts are converted; any other failure propagates as it was thrown.
            throw new TimeoutException();
        } finally {
            conexao.disconnect();
        }
    }

    private static void cabecalho(HttpURLConnection conexao, String nome, String valor) {
        if (valor != null) {
            conexao.setRequestProperty(nome, valor);
        }
    }

    /**
     * Troca esquema, host e porta pela URL da propriedade servicos.rfb.url, quando definida.
     */
    static String redirecionar(String url) throws Exception {
        // The property is read on every call, so setting it at run time takes effect on the next
        // request.
        String base = System.getProperty(PROPRIEDADE_URL);
        if (base == null || base.isEmpty()) {
            return url;
        }
        URL original = new URL(url);
        URL destino = new URL(base);
        return new URL(destino.getProtocol(), destino.getHost(), destino.getPort(), original.getFile()).toString();
    }
}
